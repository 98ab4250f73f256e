/*
 * Maiming (job D3): heavy hits from the console take a tail fin at the configured health and
 * chance, with a cooldown, never another limb; a finless dragon can't fly (what GroundedMixin asks
 * of Maiming.canFly) until a prosthetic is fitted, which needs a rider unless it is automatic.
 */
package com.solvilor;

import static com.solvilor.DragonLifeTest.dragon;
import static com.solvilor.DragonLifeTest.tame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.GACMD.isleofberk.entity.base.dragon.ADragonBaseFlyingRideable;

import net.minecraft.world.entity.TamableAnimal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MaimingTest {

    @AfterEach
    void defaults() {
        TestGame.resetConfig();
    }

    /** Hurts it from full health down to what is left, through the console. */
    private static String hurtTo(TamableAnimal dragon, float left) {
        dragon.m_21153_(dragon.m_21233_());
        // The damage sent is the maximum minus what should be left, and health is first put back
        // to full, so repeated calls in one test never stack on earlier hits.
        return TestGame.run("hurt " + dragon.m_142081_() + " " + (dragon.m_21233_() - left));
    }

    @Test
    void aHeavyHitTakesATailFinAndGroundsTheDragon() {
        TestGame.newWorld();
        // Chance 1.0 makes the maim certain, so the test does not depend on a random roll.
        TestGame.config("maimChance", "1.0");
        TamableAnimal dragon = tame(dragon("night_fury", 3));
        TestGame.run("tick 20");
        ((ADragonBaseFlyingRideable) dragon).setIsFlying(true); // in the air

        String out = hurtTo(dragon, 10);
        // The side is chosen by the mod, so either left or right is accepted in the printed line.
        assertTrue(out.matches("(?s).*Night Fury lost its (left|right) tail fin\\..*"), out);
        // Exactly one fin bit is set after one maim, whichever side the message named.
        assertEquals(1, Integer.bitCount(DragonData.limbsLost(dragon) & Limbs.FIN_BITS));
        // Masking with the complement of the fin bits leaves any other lost limb, and that must be
        // zero.
        assertEquals(0, DragonData.limbsLost(dragon) & ~Limbs.FIN_BITS, "only a fin");
        assertFalse(Maiming.canFly(dragon));
        // One more tick lets the grounding act on the dragon that was set flying above.
        TestGame.run("tick 1");
        assertFalse(IobBridge.isFlying(dragon), "brought down");
        assertFalse(dragon.m_20068_(), "falls");
    }

    @Test
    void onlyAtItsHealthAndChanceOnlyFinsAndNotWithinTheCooldown() {
        TestGame.newWorld();
        TestGame.config("maimChance", "0.0", "maimAtHealth", "10.0");
        TamableAnimal dragon = tame(dragon("night_fury", 3));
        TestGame.run("tick 20");
        // With chance 0.0, even 5 health left, well under the threshold of 10, gives no maim.
        assertFalse(hurtTo(dragon, 5).contains("lost its"), "no chance");

        TestGame.config("maimChance", "1.0", "maimAtHealth", "10.0");
        // 15 left is above the threshold of 10, so nothing is taken.
        assertFalse(hurtTo(dragon, 15).contains("lost its"), "left above maimAtHealth");
        // Exactly 10 left maims, so reaching the threshold counts.
        assertTrue(hurtTo(dragon, 10).contains("tail fin"), "left at maimAtHealth");
        // A second heavy hit right after the first is refused because the cooldown has not run
        // out.
        assertFalse(hurtTo(dragon, 5).contains("lost its"), "within the cooldown");
        long now = TestGame.level().m_46467_();
        // Moving the last maim back by exactly one cooldown puts the dragon on the boundary, and
        // the next assertion shows that boundary already counts as expired.
        dragon.getPersistentData().m_128356_(DragonData.LAST_MAIM, now - Config.maimCooldownTicks());
        assertTrue(hurtTo(dragon, 5).contains("tail fin"), "after the cooldown");
        // Both fins are now gone, so the lost mask equals the whole fin mask.
        assertEquals(Limbs.FIN_BITS, DragonData.limbsLost(dragon));
        // Clearing the cooldown leaves no fin to take as the only reason the next hit must do
        // nothing.
        dragon.getPersistentData().m_128356_(DragonData.LAST_MAIM, 0);
        assertFalse(hurtTo(dragon, 5).contains("lost its"), "no fin left");

        // A species without tail fins keeps its limbs; a lost leg or wing grows back.
        TamableAnimal gronckle = tame(dragon("gronckle", -3));
        TestGame.run("tick 20");
        assertFalse(hurtTo(gronckle, 5).contains("lost its"));
        // The lost wing and leg are written straight into the data, not taken by a hit.
        DragonData.setNumber(gronckle, DragonData.LIMBS_LOST, Limbs.Limb.LEFT_WING.bit() | Limbs.Limb.LEFT_FRONT_LEG.bit());
        TestGame.run("tick 1");
        // One tick is enough for both to grow back to a mask of zero.
        assertEquals(0, DragonData.limbsLost(gronckle));

        // Only tamed ones, when so configured.
        TestGame.config("maimChance", "1.0", "maimAtHealth", "10.0", "tamedOnly", "true");
        // Never tamed, so the tamedOnly setting keeps it whole.
        TamableAnimal wild = dragon("night_fury", 6);
        TestGame.run("tick 20");
        assertFalse(hurtTo(wild, 5).contains("lost its"));
    }

    @Test
    void aProstheticFinFliesWithARiderAndAnAutoFinAlone() {
        TestGame.newWorld();
        TamableAnimal dragon = tame(dragon("night_fury", 3));
        String id = dragon.m_142081_().toString();
        // Maims the left fin, then gives the prosthetic and uses it on the dragon to fit it.
        TestGame.run("tick 20", "solvilor maim " + id + " left_tail_fin", "give solvilor:prosthetic_tail_fin", "use " + id);
        // The prosthetics mask holds the left fin bit and nothing else.
        assertEquals(Limbs.Limb.LEFT_TAIL_FIN.bit(), DragonData.prosthetics(dragon));
        assertFalse(Maiming.canFly(dragon), "unridden");
        TestGame.run("ride " + id);
        assertTrue(Maiming.canFly(dragon), "ridden");
        // Gets off again so that the checks below see an unridden dragon.
        TestGame.player().m_8127_();

        // With the rider rule off, the plain prosthetic flies alone.
        TestGame.config("prostheticFinNeedsRider", "false");
        assertTrue(Maiming.canFly(dragon), "a fin that needs no rider");
        // The rule is put back on so that the last check proves the automatic fin itself lets an
        // unridden dragon fly.
        TestGame.config("prostheticFinNeedsRider", "true");
        TestGame.run("give solvilor:auto_tail_fin", "use " + id);
        assertTrue(Maiming.canFly(dragon), "an automatic fin, unridden");
    }
}
