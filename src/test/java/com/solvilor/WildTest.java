/*
 * The wild (jobs D4, D5): wild dragons summoned from the console roll alpha or legendary once, are
 * noted in the journal, gather at night and migrate in the morning, and fly with RoamGoal in place
 * of the dragon mod's circling: taking off, flying and landing over the ticks.
 */
package com.solvilor;

import static com.solvilor.DragonLifeTest.dragon;
import static com.solvilor.DragonLifeTest.tame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import com.solvilor.world.HiddenWorld;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WildTest {

    @AfterEach
    void defaults() {
        TestGame.resetConfig();
    }

    @Test
    void aWildDragonRollsAlphaOrLegendaryOnce() {
        TestGame.newWorld();
        // Alpha chance 1.0 and legendary 0.0 make the first wild dragon an alpha.
        TestGame.config("alphaChance", "1.0", "legendaryChance", "0.0");
        Mob leader = dragon("night_fury", 3);
        // The roll happens within these ticks and is announced on the action bar.
        String out = TestGame.run("tick 20");
        assertTrue(out.contains("[action bar] An alpha Night Fury leads its flock."), out);
        assertTrue(Wild.isAlpha(leader));
        // Followers are the other mobs of the leader's type in its box grown by 12 blocks, leaving
        // out the leader itself.
        List<Mob> flock = TestGame.level().m_6443_(Mob.class, leader.m_142469_().m_82400_(12),
                m -> m != leader && m.m_6095_() == leader.m_6095_());
        // Between two and four followers come with an alpha.
        assertTrue(flock.size() >= 2 && flock.size() <= 4, "followers: " + flock.size());

        // Rolled once: a later chance changes nobody, nor does it reach a tamed dragon.
        TestGame.config("alphaChance", "0.0", "legendaryChance", "1.0");
        // The tamed one is summoned after the chances flip, so it would roll legendary if taming
        // did not keep it out.
        Mob tamed = tame((net.minecraft.world.entity.TamableAnimal) dragon("night_fury", -3));
        TestGame.run("tick 40");
        // The leader keeps its alpha roll and gains nothing, even though legendary is now certain.
        assertTrue(Wild.isAlpha(leader) && !Wild.isLegendary(leader));
        flock.forEach(f -> assertFalse(Wild.isAlpha(f) || Wild.isLegendary(f)));
        assertFalse(Wild.isLegendary(tamed));

        Mob legend = dragon("night_fury", 6);
        out = TestGame.run("tick 20");
        // A legendary dragon is given a name, which the sighting message repeats.
        assertTrue(Wild.isLegendary(legend) && legend.m_8077_(), "named");
        assertTrue(out.contains("A legendary Night Fury, " + legend.m_7770_().getString() + ", was seen near"), out);
    }

    @Test
    void wildDragonsAreSightedGatherAtNightAndMigrateInTheMorning() {
        // Set before the world opens so that every morning in it brings a migration.
        TestGame.config("migrationDayChance", "1.0");
        ServerPlayer player = TestGame.newWorld();
        Mob wild = dragon("night_fury", 10);
        TestGame.run("tick 20");
        // The sighting lands in the player's lineage journal under the dragon mod's species key.
        assertTrue(LineageData.get(TestGame.server()).collected(player.m_142081_()).contains("species_isleofberk:night_fury"));

        // Time 13000 falls in the night.
        TestGame.level().m_8615_(13000);
        assertTrue(TestGame.run("tick 200").contains("[action bar] Dragons are gathering under the night sky."));
        assertNotNull(Wild.gathering(wild), "a night fury glows, so it goes");

        Mob near = dragon("night_fury", -10);
        // 25000 is 1000 into the next day of 24000 ticks, so it is morning.
        TestGame.level().m_8615_(25000);
        assertTrue(TestGame.run("tick 200").contains("[action bar] A flock of Night Fury is migrating."));
        // The flock may form around either dragon, so either one migrating passes.
        assertTrue(Wild.migration(near) != null || Wild.migration(wild) != null);

        // The Hidden World keeps the world's one clock: morning there too, so no gathering.
        TestGame.run("give solvilor:hidden_world_map", "use");
        // Using the map moves the player into the Hidden World.
        assertEquals(HiddenWorld.KEY, TestGame.level().m_46472_());
        assertFalse(Wild.isNight(TestGame.level()));
    }

    private static GoalSelector goals(Mob mob) throws ReflectiveOperationException {
        // Reads the mob's private goal selector by reflection, since the test needs the goal list.
        Field field = Mob.class.getDeclaredField("f_21345_");
        field.setAccessible(true);
        return (GoalSelector) field.get(mob);
    }

    private static WrappedGoal goal(Mob mob, String name) throws ReflectiveOperationException {
        // Matches on the goal's simple class name, so the dragon mod's goal class needs no import;
        // this gives null when no goal matches.
        return goals(mob).m_148105_().stream().filter(w -> w.m_26015_().getClass().getSimpleName().equals(name))
                .findFirst().orElse(null);
    }

    @Test
    void theRoamGoalTakesThePlaceOfCirclingAndFliesOffAndLands() throws Exception {
        // Migrations and gatherings are off so that only roaming moves the dragon.
        TestGame.config("migrations", "false", "nightGatherings", "false");
        TestGame.newWorld();
        Mob wild = dragon("night_fury", 5);
        // The dragon mod's circling goal is gone and RoamGoal is there in its place.
        assertEquals(null, goal(wild, "UntamedDragonCircleFlightGoal"));
        assertEquals(1, goal(wild, "RoamGoal").m_26012_());

        boolean flew = false;
        // Steps 20 ticks at a time, for at most 4000 ticks, and stops once the dragon has flown
        // and is back down on the ground.
        for (int t = 0; t < 4000 && !(flew && !IobBridge.isFlying(wild) && wild.m_20096_()); t += 20) {
            TestGame.run("tick 20");
            flew |= IobBridge.isFlying(wild);
        }
        assertTrue(flew, "took off");
        assertFalse(IobBridge.isFlying(wild), "landed");
        assertTrue(wild.m_20096_());

        // Without roaming flight, the dragon mod's circling stays.
        TestGame.config("roamingFlight", "false");
        // Summoned after roaming flight is turned off, so its goals are built without RoamGoal.
        Mob circler = dragon("night_fury", -5);
        assertNotNull(goal(circler, "UntamedDragonCircleFlightGoal"));
        assertEquals(null, goal(circler, "RoamGoal"));
    }
}
