/*
 * Items (jobs I1-I6): each of the seven items used from the console as the game main does, so the
 * clicks reach ItemClicks through the stand-in's interaction events and Item.use, with their
 * refusals and the whistle's call in each of its cases.
 */
package com.solvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvilor.client.LineageScreen;
import com.solvilor.world.HiddenWorld;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

/**
 * Each test drives the game through TestGame's console: "give" puts an item in hand, and "use"
 * with an entity id uses that item on the entity, while "use" alone uses the item by itself. The
 * printed reply carries the interaction result (SUCCESS, or PASS for a refusal) and any chat
 * message, and the assertions search that text.
 */
class ItemsTest {

    /** Feeds fish from the console until the dragon is the player's. */
    private static TamableAnimal tame(TamableAnimal dragon) {
        // The loop gives and uses one cod three times, and the check below fails the test if the
        // dragon is still not the player's after those feedings.
        for (int i = 0; i < 3; i++) TestGame.run("give minecraft:cod", "use " + dragon.m_142081_());
        assertTrue(dragon.m_21830_(TestGame.player()), "tamed");
        return dragon;
    }

    private static TamableAnimal dragon(double x, double z) {
        // The summoned entity is cast, so the type id must name a TamableAnimal or the cast
        // throws.
        return (TamableAnimal) TestGame.summon("isleofberk:night_fury", x, 64, z);
    }

    /** Two pigs fed carrots breed; returns {parent, baby}. */
    private static AgeableMob[] bredPigs() {
        AgeableMob a = (AgeableMob) TestGame.summon("minecraft:pig", 2, 64, 2);
        AgeableMob b = (AgeableMob) TestGame.summon("minecraft:pig", 3, 64, 2);
        // One carrot is used on each pig, and 65 ticks then pass so the breeding finishes before
        // the baby is looked for.
        TestGame.run("give minecraft:carrot 2", "use " + a.m_142081_(), "use " + b.m_142081_(), "tick 65");
        // Searches ageable mobs in the first parent's box grown by 8, keeps the first whose baby
        // check is true, and fails the test through orElseThrow if none was born.
        AgeableMob baby = TestGame.level().m_45976_(AgeableMob.class, a.m_142469_().m_82400_(8))
                .stream().filter(AgeableMob::m_6162_).findFirst().orElseThrow();
        // Index 0 is a parent, which now has a breeding wait, and index 1 is the baby.
        return new AgeableMob[] {a, baby};
    }

    @Test
    void growthTreatGrowsBabiesAndJuvenilesButNotTheGrown() {
        ServerPlayer player = TestGame.newWorld();
        AgeableMob baby = bredPigs()[1];
        // Survival makes a used treat leave the stack, and the finally block restores creative for
        // the rest of the test.
        player.m_143403_(GameType.SURVIVAL);
        try {
            // Three treats are given so that one eaten leaves a count of 2 to compare.
            TestGame.run("give solvilor:growth_treat 3");
            assertTrue(TestGame.run("use " + baby.m_142081_()).contains("SUCCESS"));
            assertFalse(baby.m_6162_());
            assertEquals(2, player.m_21205_().m_41613_(), "one treat eaten");

            // Grown: refused, nothing eaten.
            assertTrue(TestGame.run("use " + baby.m_142081_()).contains("PASS"));
            // The count is still 2, so the refusal ate nothing.
            assertEquals(2, player.m_21205_().m_41613_());
        } finally {
            player.m_143403_(GameType.CREATIVE);
        }

        // A dragon past its baby days is a juvenile until the treat finishes it.
        Mob young = dragon(0, 0);
        ((AgeableMob) young).m_6863_(true);
        ((AgeableMob) young).m_146762_(-20);
        // Sixty ticks after the age is set to -20, the dragon has left its baby state, which
        // DragonLife then reports as juvenile.
        TestGame.run("tick 60");
        assertTrue(DragonLife.isJuvenile(young));
        TestGame.run("give solvilor:growth_treat", "use " + young.m_142081_());
        assertFalse(DragonLife.isJuvenile(young));
    }

    @Test
    void breedingCookieEndsTheWaitOfTheGrownOnly() {
        TestGame.newWorld();
        AgeableMob[] pigs = bredPigs();
        // The cookie needs a positive wait on the parent to end.
        assertTrue(pigs[0].m_146764_() > 0);
        TestGame.run("give solvilor:breeding_cookie");
        // The baby is refused before the grown parent is tried.
        assertTrue(TestGame.run("use " + pigs[1].m_142081_()).contains("PASS"), "a baby is refused");
        assertTrue(TestGame.run("use " + pigs[0].m_142081_()).contains("SUCCESS"));
        assertEquals(0, pigs[0].m_146764_());
        // With the wait already at 0, another cookie is refused.
        assertTrue(TestGame.run("use " + pigs[0].m_142081_()).contains("PASS"), "no wait left");
    }

    @Test
    void whistleBindsOnlyYourDragonAndShowsItInItsTooltip() {
        TestGame.newWorld();
        TamableAnimal other = dragon(3, 3);
        // A random owner makes this dragon belong to no player in this world.
        other.m_21816_(java.util.UUID.randomUUID());
        other.m_7105_(true);
        TestGame.run("give solvilor:dragon_whistle");
        // An unbound whistle used by itself only prints the unbound message.
        assertTrue(TestGame.run("use").contains("This whistle is not bound to a dragon."));
        assertTrue(TestGame.run("use " + other.m_142081_()).contains("The whistle binds only your own dragon."));

        TamableAnimal mine = tame(dragon(4, 4));
        TestGame.run("give solvilor:dragon_whistle");
        String name = mine.m_5446_().getString();
        assertTrue(TestGame.run("use " + mine.m_142081_()).contains("The whistle is bound to " + name + "."));
        // Binding stores the dragon's id in the held stack's tag under "BerkDragon".
        assertEquals(mine.m_142081_(), TestGame.player().m_21205_().m_41783_().m_128342_("BerkDragon"));
        // The tooltip, as the inventory draws it on the client.
        String tip = TestGame.run("tick 1", "key e", "screen", "key escape");
        assertTrue(tip.contains("Bound to " + name), tip);
        assertTrue(tip.contains("Use on your dragon to bind it; use to call it."), tip);
    }

    @Test
    void whistleCallsItsDragonWhereverItCan() {
        ServerPlayer player = TestGame.newWorld();
        // Far away: bound before it unloads, then its chunk is force-loaded and it is fetched.
        TamableAnimal far = tame(dragon(player.m_20185_() + 2000, player.m_20189_()));
        TestGame.run("give solvilor:dragon_whistle", "use " + far.m_142081_(), "tick 1");
        assertEquals(null, TestGame.level().m_8791_(far.m_142081_()), "unloaded with its chunk");
        assertTrue(TestGame.run("use").contains("Your dragon is coming."));
        // An immediate second call is refused because of the cooldown.
        assertTrue(TestGame.run("use").contains("PASS"), "the whistle cools down");
        TestGame.run("tick 1");
        Entity back = TestGame.level().m_8791_(far.m_142081_());
        // One tick later the dragon is within 2 blocks of the player.
        assertTrue(back.m_20270_(player) < 2, "fetched to the player");
        // Shifting right by 4 turns block coordinates into chunk coordinates (x 2000 is chunk
        // 125), and the check shows the forced load was released after the fetch.
        assertFalse(TestGame.level().m_8602_(far.m_146903_() >> 4, far.m_146907_() >> 4, false), "its chunk is no longer held");

        // Loaded: fetched at once.
        TestGame.run("tick 100");
        // Waiting 100 ticks lets the next use go through, and the dragon is moved 30 blocks away
        // while still loaded, so it comes at once without the "coming" message.
        back.m_6021_(player.m_20185_() + 30, player.m_20186_(), player.m_20189_());
        assertFalse(TestGame.run("use").contains("coming"));
        assertTrue(back.m_20270_(player) < 2);

        // Ridden.
        TestGame.run("tick 100", "ride " + back.m_142081_());
        // While the player rides the dragon, the call is refused with this message.
        assertTrue(TestGame.run("use").contains("Your dragon is being ridden."));

        // In another dimension than the player (who gets off onto a pig, which stays behind).
        Entity pig = TestGame.summon("minecraft:pig", player.m_20185_(), player.m_20186_(), player.m_20189_());
        // The player moves onto the pig and uses the map to cross into the Hidden World, while the
        // dragon stays in the first dimension.
        TestGame.run("ride " + pig.m_142081_(), "tick 100", "key f", "give solvilor:hidden_world_map", "use", "key f");
        assertEquals(HiddenWorld.KEY, TestGame.player().f_19853_.m_46472_());
        assertTrue(TestGame.run("use").contains("Your dragon is in another dimension."));
    }

    @Test
    void prostheticsFitALostFinOfYourDragonAndAutoUpgradesAPlainOne() {
        ServerPlayer player = TestGame.newWorld();
        TamableAnimal dragon = tame(dragon(3, 3));
        String id = dragon.m_142081_().toString();
        TestGame.run("give solvilor:prosthetic_tail_fin 2");
        // Before any fin is lost, the prosthetic is refused.
        assertTrue(TestGame.run("use " + id).contains("has lost no fin."));

        // The console's maim command removes the left tail fin, so the next use has a fin to
        // replace.
        TestGame.run("solvilor maim " + id + " left_tail_fin");
        String fitted = TestGame.run("use " + id);
        assertTrue(fitted.contains("now wears a prosthetic left tail fin."), fitted);
        assertEquals(Limbs.Limb.LEFT_TAIL_FIN.bit(), DragonData.prosthetics(dragon));
        // A fitted fin no longer counts as lost, so a second one is refused.
        assertTrue(TestGame.run("use " + id).contains("has lost no fin."), "already fitted");

        // The auto fin replaces the plain one.
        TestGame.run("give solvilor:auto_tail_fin");
        assertTrue(TestGame.run("use " + id).contains("now wears an automatic left tail fin."));
        // The automatic fin is recorded in autoFins under the same limb bit.
        assertEquals(Limbs.Limb.LEFT_TAIL_FIN.bit(), DragonData.autoFins(dragon));

        // Another's dragon, for a player who isn't in creative.
        dragon.m_21816_(java.util.UUID.randomUUID());
        TestGame.run("solvilor maim " + id + " right_tail_fin", "give solvilor:prosthetic_tail_fin");
        player.m_143403_(GameType.SURVIVAL);
        try {
            assertTrue(TestGame.run("use " + id).contains("That dragon is not yours."));
            // The prosthetics mask still holds only the left fin, so the refused use fitted
            // nothing on the right.
            assertEquals(Limbs.Limb.LEFT_TAIL_FIN.bit(), DragonData.prosthetics(dragon));
            // A held count of 1 shows that the refused fin was not used up.
            assertEquals(1, player.m_21205_().m_41613_());
        } finally {
            player.m_143403_(GameType.CREATIVE);
        }
    }

    @Test
    void lineageBookOpensTheTreeOnTheClient() {
        TestGame.newWorld();
        Mob dragon = dragon(3, 3);
        assertTrue(TestGame.run("give solvilor:lineage_book", "use " + dragon.m_142081_()).contains("SUCCESS"));
        // One tick lets the client open LineageScreen after the server's SUCCESS.
        TestGame.run("tick 1");
        assertInstanceOf(LineageScreen.class, TestGame.game().f_91080_);
        String screen = TestGame.run("screen", "key escape");
        // The dump names the dragon, so the tree was drawn for it.
        assertTrue(screen.contains(dragon.m_5446_().getString()), screen);
    }

    @Test
    void hiddenWorldMapTravelsInAndOutAfterItsCooldown() {
        ServerPlayer player = TestGame.newWorld();
        TestGame.run("give solvilor:hidden_world_map");
        assertTrue(TestGame.run("use").contains("You enter the Hidden World."));
        // The player is fetched again after the trip, and that reference is used for the checks
        // below.
        player = TestGame.player();
        assertEquals(HiddenWorld.KEY, player.f_19853_.m_46472_());
        // An immediate second use is PASS and leaves the player where they are.
        assertTrue(TestGame.run("use").contains("PASS"), "still cooling down");
        assertEquals(HiddenWorld.KEY, player.f_19853_.m_46472_());
        // After 100 ticks the cooldown is over, and the same map takes the player back out.
        TestGame.run("tick 100", "use");
        assertNotEquals(HiddenWorld.KEY, player.f_19853_.m_46472_());
    }
}
