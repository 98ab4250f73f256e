/*
 * The /solvilor commands (jobs C1-C7), typed at the console and run through the dispatcher the game
 * main builds, with the dragons, eggs and deaths the stand-in game makes.
 */
package com.solvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;

import org.junit.jupiter.api.Test;

/**
 * Each test starts a fresh world through TestGame.newWorld and reads a command's outcome either as
 * the console text TestGame.run returns or, through result, as the integer the dispatcher hands
 * back, where a refusal shows as 0.
 */
class CommandsTest {

    /** A wild grown dragon, kept from the first-tick roll that may make it an alpha or a legendary. */
    private static Mob wild(String species, double x) {
        Mob dragon = (Mob) TestGame.summon("isleofberk:" + species, x, 64, 0);
        // Marking the wild roll as already done before the dragon's first tick keeps it an
        // ordinary wild dragon, so the alpha and legendary tests start from a known state.
        dragon.getPersistentData().m_128379_("BerkWildRolled", true);
        return dragon;
    }

    private static String id(Entity entity) {
        return entity.m_142081_().toString();
    }

    private static List<Entity> entities() {
        // A list copy of the level's entities, taken at one moment, lets a test count entities
        // before a command and compare the count afterwards.
        List<Entity> all = new java.util.ArrayList<>();
        TestGame.level().m_8583_().forEach(all::add);
        return all;
    }

    private static int result(String line) {
        // Runs the line as the player's own command source and returns the dispatcher's integer
        // rather than the printed text; tests use it where a refusal shows only as 0.
        return TestGame.server().m_129892_().m_82117_(TestGame.player().m_20203_(), line);
    }

    @Test
    void theTreeNeedsOperatorLevelTwo() {
        ServerPlayer player = TestGame.newWorld();
        Entity pig = TestGame.summon("minecraft:pig", 2, 64, 0);
        // This source has permission level 1, one short of the 2 the tree needs, so it stands for
        // a player without operator rights.
        CommandSourceStack guest = new CommandSourceStack(player, player.m_20182_(), player.m_183503_(), 1,
                TestGame.server());
        assertEquals(0, TestGame.server().m_129892_().m_82117_(guest, "solvilor restore " + id(pig)));
        // Checking the record count as well as the result shows that the refused restore left
        // nothing behind; the same line run as the player then returns 1 and adds one record.
        assertEquals(0, LineageData.get(TestGame.server()).size());
        assertEquals(1, result("solvilor restore " + id(pig)));
        assertEquals(1, LineageData.get(TestGame.server()).size());
    }

    @Test
    void inspectPrintsEveryBlockItHasDataFor() {
        TestGame.newWorld();
        Mob dragon = wild("night_fury", 0);
        // Forty ticks let the dragon's first ticks decide its genes, so inspect has gene values to
        // print.
        TestGame.run("tick 40");
        String out = TestGame.run("solvilor inspect " + id(dragon));
        assertTrue(out.contains("Night Fury (isleofberk:night_fury)"), out);
        assertTrue(out.contains("Species: "), out);
        assertTrue(out.contains("Not in the records yet"), out);
        for (String gene : Genome.GENES) {
            // Each gene line holds the gene's name, a percentage, a one-word label in brackets,
            // two spaces, then the two gene copies as percentages split by a slash.
            assertTrue(out.matches("(?s).*\n" + gene + " \\d+% \\(\\w+\\)  genes \\d+% / \\d+%\n.*"), gene);
        }
        // The body shape line must list exactly five word-and-percentage pairs.
        assertTrue(out.matches("(?s).*Body shape:( \\w+ \\d+%){5}\n.*"), out);
        assertTrue(out.contains("Eye genes: "), out);
        assertTrue(out.contains("Age 0 days loaded, XP 0, scars 0"), out);

        // Once on record, the record line names the generation and the parents.
        TestGame.run("solvilor restore " + id(dragon));
        // Restore puts the dragon on record with no known parents, which makes it generation 1.
        assertTrue(TestGame.run("solvilor inspect " + id(dragon))
                .contains("Generation 1, parents: unknown and unknown, children: 0"));

        // A plain mob shows the header, the records line and the age line only.
        Entity pig = TestGame.summon("minecraft:pig", 2, 64, 0);
        List<String> lines = TestGame.run("solvilor inspect " + id(pig)).lines().toList();
        // A pig carries no genes, so its report stops after three lines, with the age line last.
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(2).startsWith("Age "), lines.toString());
    }

    @Test
    void alphaAndLegendaryPromoteOnlyUntamedGrownDragons() {
        TestGame.newWorld();
        Mob alpha = wild("night_fury", 0);
        // Counting before the command lets the check below see the followers that promotion
        // spawns.
        int before = entities().size();
        String out = TestGame.run("solvilor alpha " + id(alpha));
        assertTrue(out.contains("is now an alpha."), out);
        assertTrue(out.contains("[action bar] An alpha Night Fury leads its flock."), out);
        assertTrue(Wild.isAlpha(alpha));
        assertTrue(entities().size() > before, "followers spawn around her");
        // No tick has run since this dragon was summoned, so the Health allele exists only because
        // the alpha command decided its genes.
        assertTrue(Genes.allelesOf(alpha).m_128441_("Health"), "its genes were decided");

        Mob legend = wild("deadly_nadder", 20);
        out = TestGame.run("solvilor legendary " + id(legend));
        assertTrue(out.contains(legend.m_5446_().getString() + " is now legendary."), out);
        assertTrue(out.matches("(?s).*A legendary .+, \\w+, was seen near -?\\d+, -?\\d+!.*"), out);
        assertTrue(Wild.isLegendary(legend));

        // Refusals: twice, an ordinary mob, a tamed dragon, a baby.
        assertTrue(TestGame.run("solvilor legendary " + id(alpha)).contains("It already is an alpha or a legendary."));
        assertEquals(0, result("solvilor alpha " + id(legend)));
        Entity pig = TestGame.summon("minecraft:pig", 2, 64, 0);
        assertTrue(TestGame.run("solvilor alpha " + id(pig)).contains("That has to be an untamed, grown-up dragon."));
        TamableAnimal tame = (TamableAnimal) wild("gronckle", 40);
        // Once it is the player's, it no longer counts as untamed and must be refused.
        tame.m_21828_(TestGame.player());
        assertEquals(0, result("solvilor alpha " + id(tame)));
        AgeableMob baby = (AgeableMob) wild("gronckle", 44);
        baby.m_6863_(true);
        assertEquals(0, result("solvilor legendary " + id(baby)));
        // Neither refused target ended up promoted.
        assertFalse(Wild.isAlpha(tame) || Wild.isLegendary(baby));
    }

    @Test
    void growMakesABredHatchlingFullyGrownAndInspectShowsItsLineage() {
        TestGame.newWorld();
        Entity[] parents = new Entity[2];
        for (int i = 0; i < 2; i++) {
            // Tamed with three fish and put in love with a fourth.
            parents[i] = TestGame.summon("isleofberk:night_fury", 2 * i, 64, 0);
            TestGame.run("give minecraft:cod 64");
            for (int feed = 0; feed < 4; feed++) TestGame.run("use " + id(parents[i]));
        }
        TestGame.run("tick 65");
        // An egg counts as something that can't grow up, so grow refuses it by name.
        Entity egg = entities().stream().filter(Kinds::isEggEntity).findFirst().orElseThrow();
        assertTrue(TestGame.run("solvilor grow " + id(egg)).contains("That can't grow up."));
        // 2400 ticks is long enough for the laid egg to hatch.
        TestGame.run("tick 2400");
        AgeableMob hatchling = (AgeableMob) entities().stream()
                .filter(e -> Genes.isDragon(e) && e != parents[0] && e != parents[1]).findFirst().orElseThrow();
        assertTrue(hatchling.m_6162_());

        String out = TestGame.run("solvilor inspect " + id(hatchling));
        // The parents are named by their species' display name, and the new hatchling has no
        // children yet.
        assertTrue(out.contains("Generation 2, parents: Night Fury and Night Fury, children: 0"), out);
        assertTrue(out.matches("(?s).*\\nColours:( \\S+ \\d+%)+\\n.*"), out);

        out = TestGame.run("solvilor grow " + id(hatchling));
        assertTrue(out.contains(hatchling.m_5446_().getString() + " is fully grown."), out);
        assertFalse(hatchling.m_6162_());
        // Grown by command, it skips the juvenile stage a hatchling goes through.
        TestGame.run("tick 40");
        assertFalse(DragonLife.isJuvenile(hatchling));

        // @s is the player, which grow also refuses.
        assertTrue(TestGame.run("solvilor grow @s").contains("That can't grow up."));
    }

    @Test
    void maimTakesANamedOrRandomFinAndRestoreGivesThemBack() {
        TestGame.newWorld();
        Mob fury = wild("night_fury", 0);
        CommandDispatcher<CommandSourceStack> dispatcher = TestGame.server().m_129892_().m_82094_();
        String typed = "solvilor maim " + id(fury) + " ";
        // Completion is asked just after the trailing space, where the limb argument begins; for a
        // night fury it offers the two tail fins and nothing else.
        List<String> offered = dispatcher.getCompletionSuggestions(dispatcher.parse(typed,
                TestGame.player().m_20203_())).join().getList().stream().map(Suggestion::getText).toList();
        assertEquals(List.of("left_tail_fin", "right_tail_fin"), offered);

        String out = TestGame.run("solvilor maim " + id(fury) + " left_tail_fin");
        assertTrue(out.contains(fury.m_5446_().getString() + " lost its left tail fin."), out);
        // Lost limbs are kept as a bit mask, so after one maim the mask equals that fin's bit
        // alone.
        assertEquals(Limbs.Limb.LEFT_TAIL_FIN.bit(), DragonData.limbsLost(fury));
        assertFalse(Maiming.canFly(fury));

        // With no limb named, the one fin left goes; then there is none to lose.
        assertTrue(TestGame.run("solvilor maim " + id(fury)).contains("lost its right tail fin."));
        // With both fins gone, a further maim with no limb named finds nothing left and says so.
        assertTrue(TestGame.run("solvilor maim " + id(fury)).contains("It has no tail fins left to lose."));

        // Restore clears the mask back to 0, and the dragon can fly again.
        assertTrue(TestGame.run("solvilor restore " + id(fury)).contains("has all its limbs back."));
        assertEquals(0, DragonData.limbsLost(fury));
        assertTrue(Maiming.canFly(fury));
    }

    @Test
    void maimRefusesWhatCannotBeLost() {
        TestGame.newWorld();
        Mob fury = wild("night_fury", 0);
        // The refusals are ordered: an unknown name, a known limb that isn't a fin, a fin the
        // species lacks, and a species with no fins at all.
        assertTrue(TestGame.run("solvilor maim " + id(fury) + " wing").contains("No such limb: wing"));
        assertTrue(TestGame.run("solvilor maim " + id(fury) + " left_wing").contains("Only tail fins can be lost."));
        Mob nadder = wild("deadly_nadder", 4);
        assertTrue(TestGame.run("solvilor maim " + id(nadder) + " right_tail_fin")
                .contains("This species has no right tail fin."));
        assertTrue(TestGame.run("solvilor maim " + id(nadder)).contains("Only dragons with tail fins can be maimed."));
        // A speed stinger wearing a gronckle's tail is judged by that tail on both paths.
        Mob stinger = wild("speed_stinger", 6);
        // Wearing a gronckle's tail, the stinger is refused as the gronckle would be, and nothing
        // is marked lost.
        WingedFlightTest.wears(stinger, "tail", "gronckle");
        assertTrue(TestGame.run("solvilor maim " + id(stinger) + " left_tail_fin").contains("This species has no left tail fin."));
        assertEquals(0, DragonData.limbsLost(stinger));
        Entity pig = TestGame.summon("minecraft:pig", 2, 64, 0);
        assertTrue(TestGame.run("solvilor maim " + id(pig)).contains("That has to be a dragon."));
        // ORing the masks shows that none of the refused attempts took a limb from either dragon.
        assertEquals(0, DragonData.limbsLost(fury) | DragonData.limbsLost(nadder));
        // restore only answers for mobs.
        assertEquals(0, result("solvilor restore @s"));
    }

    @Test
    void maimNewsReachesTheOwnerAndPlayersWithin48Blocks() {
        ServerPlayer player = TestGame.newWorld();
        TamableAnimal far = (TamableAnimal) wild("night_fury", 100);
        TamableAnimal owned = (TamableAnimal) wild("night_fury", 104);
        owned.m_21828_(player);
        // Moved to the origin, the player is about 100 blocks from both dragons, beyond the
        // 48-block reach, so only ownership can bring the news of the owned dragon's maiming.
        player.m_6021_(0, 64, 0);
        assertFalse(TestGame.run("solvilor maim " + id(far) + " left_tail_fin").contains("lost its"));
        assertTrue(TestGame.run("solvilor maim " + id(owned) + " left_tail_fin").contains("lost its left tail fin."));
    }

    @Test
    void recordsCountAndPruneForgetsDeadOrdinaryMobs() {
        TestGame.newWorld();
        Entity pig = TestGame.summon("minecraft:pig", 2, 64, 0);
        Mob fury = wild("night_fury", 0);
        // Twenty ticks let the fury settle before both mobs are restored onto the records, so the
        // records command counts 2.
        TestGame.run("tick 20", "solvilor restore " + id(pig), "solvilor restore " + id(fury));
        assertEquals(2, result("solvilor records"));
        // The heavy hits kill both, and the thirty ticks give their deaths time to reach the
        // records.
        TestGame.run("hurt " + id(pig) + " 100", "hurt " + id(fury) + " 1000", "tick 30");
        assertTrue(TestGame.run("solvilor records").contains("Lineage records: 2 (2 remembered dead)"));
        // Prune reports 1 because only the dead pig is forgotten.
        assertEquals(1, result("solvilor prune"));
        // The dead dragon carries genes and is kept.
        assertTrue(TestGame.run("solvilor records").contains("Lineage records: 1 (1 remembered dead)"));
        assertTrue(TestGame.run("solvilor prune").contains("Forgot 0 dead ordinary mobs"));
    }
}
