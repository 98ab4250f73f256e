/*
 * Borrowed wings (job D6): a speed stinger (a species that walks) whose genes give it a night
 * fury's wings glides down when unridden, and ridden by the player it climbs and flies where the
 * rider's keys and view send it, steered on the client.
 */
package com.solvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Options;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class WingedFlightTest {

    /** A speed stinger 20 blocks up beside the player, with or without a night fury's wings in its genes. */
    private static Mob stinger(double dx, boolean wings) {
        ServerPlayer p = TestGame.player();
        Mob mob = (Mob) TestGame.summon("isleofberk:speed_stinger", p.m_20185_() + dx, p.m_20186_() + 20, p.m_20189_());
        if (wings) wears(mob, "wings", "night_fury");
        return mob;
    }

    /** Gives the mob another species' part in its genes, as a hybrid egg would have hatched it. */
    static void wears(Mob mob, String region, String species) {
        CompoundTag genes = new CompoundTag();
        CompoundTag parts = new CompoundTag();
        parts.m_128359_(region, species);
        genes.m_128365_(Hybrid.PARTS, parts);
        CompoundTag record = new CompoundTag();
        record.m_128365_(Genes.KEY, genes);
        Parents.set(mob, record);
    }

    @Test
    void borrowedWingsGlideUnriddenAndFlyUnderTheRider() {
        TestGame.newWorld();
        Mob plain = stinger(4, false);
        Mob winged = stinger(-4, true);
        double start = winged.m_20186_();
        TestGame.run("tick 20");
        assertTrue(start - plain.m_20186_() > 10, "falls");
        assertTrue(start - winged.m_20186_() < 5, "glides: " + (start - winged.m_20186_()));

        // Ridden: jump climbs, forward flies along the rider's view (yaw 0 looks along +z).
        TestGame.run("ride " + winged.m_142081_(), "tick 2");
        Options keys = TestGame.game().f_91066_;
        double y = winged.m_20186_(), z = winged.m_20189_();
        try {
            keys.f_92089_.m_7249_(true);
            TestGame.run("tick 20");
            assertTrue(winged.m_20186_() > y + 2, "climbed from " + y + " to " + winged.m_20186_());
            keys.f_92089_.m_7249_(false);
            keys.f_92085_.m_7249_(true);
            TestGame.run("tick 20");
            assertTrue(winged.m_20189_() > z + 4, "flew forward from " + z + " to " + winged.m_20189_());
            assertEquals(true, winged.m_20068_(), "held up while flown");
        } finally {
            keys.f_92089_.m_7249_(false);
            keys.f_92085_.m_7249_(false);
            TestGame.player().m_8127_();
        }
    }
}
