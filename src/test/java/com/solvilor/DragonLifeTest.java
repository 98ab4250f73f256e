/*
 * Dragon life (jobs D1, D2, D7): a dragon summoned and tamed from the console rolls its genome,
 * grows up and ages at the configured days, earns titles from flight and kills, scars on heavy hits, carries
 * its genes, reputation and youth into its stats and size, and a lost whistled dragon is given up.
 */
package com.solvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Every test resets the config afterwards, so a changed day length or chance never carries into
 * the next test.
 */
class DragonLifeTest {

    @AfterEach
    void defaults() {
        TestGame.resetConfig();
    }

    /** A night fury summoned beside the player, on the ground. */
    static TamableAnimal dragon(String species, double dx) {
        ServerPlayer p = TestGame.player();
        // The dragon is placed dx blocks from the player along x, at the player's height.
        return (TamableAnimal) TestGame.summon("isleofberk:" + species, p.m_20185_() + dx, p.m_20186_(), p.m_20189_());
    }

    /** Feeds it fish from the console until it is the player's. */
    static TamableAnimal tame(TamableAnimal dragon) {
        // Each of the three rounds gives one fish and uses it on the dragon; after three, the
        // dragon must be the player's.
        for (int i = 0; i < 3; i++) TestGame.run("give minecraft:cod", "use " + dragon.m_142081_());
        assertTrue(dragon.m_21830_(TestGame.player()), "tamed");
        return dragon;
    }

    @Test
    void aDragonRollsItsGenomeAndGrowsUpTellingItsOwner() {
        TestGame.newWorld();
        TamableAnimal dragon = tame(dragon("night_fury", 3));
        String id = dragon.m_142081_().toString();
        ((AgeableMob) dragon).m_146762_(-30); // a baby with 30 ticks to go
        // Twenty ticks roll the genome, so inspect has a Nature to print; 10 ticks of babyhood
        // remain.
        String inspect = TestGame.run("tick 20", "solvilor inspect " + id);
        assertTrue(inspect.contains("Personality: " + Genes.allelesOf(dragon).m_128461_("Nature")), inspect);
        assertFalse(Genes.allelesOf(dragon).m_128461_("Nature").isEmpty());
        // Two copies of the ember allele make the recessive trait show once the dragon is adult.
        dragon.getPersistentData().m_128469_(DragonData.OWN_ALLELES).m_128405_(Recessive.EMBER.key, 2); // two copies

        // Forty more ticks outlast the remaining babyhood, so the dragon becomes a juvenile.
        assertTrue(TestGame.run("tick 40").contains("Night Fury is a juvenile now."));
        int left = DragonData.number(dragon, DragonData.JUVENILE_LEFT);
        // The juvenile countdown starts at one configured day; up to 100 ticks of it may already
        // have run by the time it is read.
        assertTrue(left <= Config.juvenileTicks() && left > Config.juvenileTicks() - 100, "one configured day: " + left);

        // Forty ticks left, then sixty ticks run, so the juvenile stage ends within this step.
        DragonData.setNumber(dragon, DragonData.JUVENILE_LEFT, 40); // the end of its juvenile day
        String grown = TestGame.run("tick 60");
        assertTrue(grown.contains("Night Fury is fully grown."), grown);
        assertTrue(grown.contains("Night Fury shows its trait: " + Recessive.EMBER.label + "."), "an adult trait shows");
        assertFalse(DragonLife.isJuvenile(dragon));
    }

    @Test
    void stagesChangeAtTheirConfiguredDays() {
        TestGame.newWorld();
        // Zero juvenile days skip that stage, and elder comes at two days, that is 48000 ticks.
        TestGame.config("juvenileDays", "0", "elderDays", "2");
        TamableAnimal dragon = tame(dragon("night_fury", 3));
        ((AgeableMob) dragon).m_146762_(-30);
        String out = TestGame.run("tick 60");
        assertTrue(out.contains("Night Fury is fully grown.") && !out.contains("juvenile"), out);

        // One day short of two, it is no elder; at two days it is.
        DragonData.setNumber(dragon, DragonData.AGE, 24000 - 40);
        assertFalse(TestGame.run("tick 60").contains("elder"));
        // Setting 47960 and running 60 ticks would reach 48020, but the age stops at 48000.
        DragonData.setNumber(dragon, DragonData.AGE, 48000 - 40);
        assertTrue(TestGame.run("tick 60").contains("Night Fury has become an elder."));
        assertEquals(48000, DragonData.age(dragon), "never aged past the elder mark");
        assertTrue(DragonLife.isElder(dragon));
    }

    @Test
    void flightAndKillsEarnXpAndATitleAtEachStep() {
        TestGame.newWorld();
        TamableAnimal dragon = tame(dragon("night_fury", 3));
        // The rider holds jump: it takes off and climbs.
        double ground = dragon.m_20186_();
        TestGame.run("ride " + dragon.m_142081_(), "key space", "tick 5");
        int before = DragonLife.xp(dragon);
        TestGame.run("tick 40", "key space");
        assertTrue(IobBridge.isFlying(dragon) && dragon.m_20186_() > ground + 5, "flies at y " + dragon.m_20186_());
        // Any 40 ticks in the air hold two of its checks, whatever their phase.
        assertEquals(before + 2, DragonLife.xp(dragon), "one a second of ridden flight");
        TestGame.player().m_8127_();
        String[] titles = {"Seasoned", "Veteran", "Elite", "Legend"};
        int[] steps = {100, 300, 700, 1500};
        for (int i = 0; i < steps.length; i++) {
            // Starting 5 below a step, a pig kill's 14 XP crosses the step by 9; the next kill
            // adds 14 more, while the next step is at least 200 away, so no title follows.
            DragonData.setNumber(dragon, DragonData.XP, steps[i] - 5);
            String out = kill(dragon);
            assertTrue(out.contains("Night Fury is now known as " + titles[i] + "."), out);
            assertEquals(steps[i] - 5 + 14, DragonLife.xp(dragon), "10 and a fifth of a pig's 20 health");
            assertFalse(kill(dragon).contains("known as"), "no title between steps");
        }
    }

    /** The dragon kills a pig through the game's damage. */
    private static String kill(Mob dragon) {
        Mob pig = (Mob) TestGame.summon("minecraft:pig", dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_() + 2);
        TestGame.run("tick 1");
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream said = new java.io.ByteArrayOutputStream();
        // The kill's news is printed to System.out during the damage call, outside TestGame.run,
        // so the output is captured here; the finally block puts the stream back even if the
        // damage throws.
        System.setOut(new java.io.PrintStream(said, true));
        try {
            pig.m_6469_(DamageSource.m_19370_(dragon), 100);
        } finally {
            System.setOut(out);
        }
        assertFalse(pig.m_6084_());
        return said.toString();
    }

    @Test
    void aScarOnlyBelowFortyPercentAndNotWithinItsCooldown() {
        TestGame.newWorld();
        TestGame.config("maiming", "false");
        TamableAnimal dragon = tame(dragon("night_fury", 3));
        String id = dragon.m_142081_().toString();
        TestGame.run("tick 20");
        float max = dragon.m_21233_();

        // A hit of half leaves 50%, above the 40% line; the next hit of a fifth leaves 30%, which
        // scars.
        assertFalse(TestGame.run("hurt " + id + " " + max * 0.5F).contains("scar"), "left at half");
        assertTrue(TestGame.run("hurt " + id + " " + max * 0.2F).contains("Night Fury got a scar."), "left at 30%");
        assertEquals(1, DragonLife.scars(dragon));

        dragon.m_21153_(max);
        // Healed to full, a hit of 70% leaves 30%, but the scar just taken puts the dragon within
        // its cooldown.
        assertFalse(TestGame.run("hurt " + id + " " + max * 0.7F).contains("scar"), "within the cooldown");
        dragon.m_21153_(max);
        long now = TestGame.level().m_46467_();
        dragon.getPersistentData().m_128356_(DragonData.LAST_SCAR, now - 5999); // as if scarred that long ago
        assertFalse(TestGame.run("hurt " + id + " " + max * 0.7F).contains("scar"), "a tick short of 6000");
        dragon.m_21153_(max);
        // At exactly 6000 ticks the cooldown has passed, so the boundary counts as over.
        dragon.getPersistentData().m_128356_(DragonData.LAST_SCAR, now - 6000);
        assertTrue(TestGame.run("hurt " + id + " " + max * 0.7F).contains("got a scar"), "after the cooldown");
        assertEquals(2, DragonLife.scars(dragon));
        TamableAnimal other = tame(dragon("night_fury", -3));
        // A blow that kills gives no scar, even though it takes the dragon below 40%.
        assertFalse(TestGame.run("tick 20", "hurt " + other.m_142081_() + " 1000").contains("scar"), "a killing blow");
    }

    @Test
    void genesReputationAndYouthSetStatsAndSize() {
        TestGame.newWorld();
        TestGame.config("alphaChance", "0.0", "legendaryChance", "0.0"); // made rare only by the commands
        Mob dragon = dragon("night_fury", 3);
        float width = dragon.m_20205_();
        TestGame.run("tick 20");
        float health = Genes.allelesOf(dragon).m_128457_("Health");
        // The expected maximum is the species' 40 times the Health gene, cut to three quarters
        // when the FRAIL recessive shows.
        double base = 40.0 * health * (Alleles.shows(Genes.allelesOf(dragon), Recessive.FRAIL) ? 0.75 : 1);
        assertEquals(base, dragon.m_21233_(), 0.01, "the Health gene on the species' 40");
        float size = dragon.m_20205_() / width;

        double attack = dragon.m_21133_(Attributes.f_22281_);
        TestGame.run("solvilor alpha " + dragon.m_142081_());
        // Promotion to alpha scales health by 1.5, attack by 1.25 and size by 1.35, and current
        // health rises with the maximum.
        assertEquals(base * 1.5, dragon.m_21233_(), 0.01);
        assertEquals(dragon.m_21233_(), dragon.m_21223_(), 0.01, "full health stays full");
        assertEquals(attack * 1.25, dragon.m_21133_(Attributes.f_22281_), 0.01);
        assertEquals(size * 1.35F, dragon.m_20205_() / width, 0.01);

        Mob legend = dragon("night_fury", -3);
        TestGame.run("tick 20", "solvilor legendary " + legend.m_142081_());
        // A legendary takes 1.6 times the genetic health, with the same FRAIL cut.
        assertEquals(40.0 * Genes.allelesOf(legend).m_128457_("Health") * 1.6
                * (Alleles.shows(Genes.allelesOf(legend), Recessive.FRAIL) ? 0.75 : 1), legend.m_21233_(), 0.01);

        // A juvenile is smaller.
        TamableAnimal young = tame(dragon("night_fury", 6));
        ((AgeableMob) young).m_146762_(-30);
        TestGame.run("tick 60");
        assertTrue(DragonLife.isJuvenile(young));
        // A juvenile's width is 0.7 times its Size gene, measured against the width at summoning.
        assertEquals(0.7F * Genes.allelesOf(young).m_128457_("Size"), young.m_20205_() / width, 0.01);
    }

    @Test
    void aWhistledDragonNoLongerYoursIsNotFetched() {
        ServerPlayer player = TestGame.newWorld();
        TamableAnimal dragon = tame(dragon("night_fury", 2000));
        // Using the whistle on the dragon binds it to the whistle.
        TestGame.run("give solvilor:dragon_whistle", "use " + dragon.m_142081_());
        // The owner is changed to a random UUID, so the player no longer owns it.
        dragon.m_21816_(java.util.UUID.randomUUID()); // given to someone else
        TestGame.run("tick 1");
        // Two thousand blocks away, the dragon's chunk unloads after one tick.
        assertEquals(null, TestGame.level().m_8791_(dragon.m_142081_()), "unloaded with its chunk");
        // Using the whistle loads the chunk so the dragon can be fetched.
        assertTrue(TestGame.run("use").contains("Your dragon is coming."), "its chunk is loaded to fetch it");
        // On the next tick the ownership check fails, and the player is told.
        assertTrue(TestGame.run("tick 1").contains("That dragon is no longer yours."));
        Mob there = (Mob) TestGame.level().m_8791_(dragon.m_142081_());
        assertTrue(there.m_20270_(player) > 1000, "left where it was");
        // The dragon stays where it was, and the chunk loaded for the fetch is let go again.
        assertFalse(TestGame.level().m_8602_(there.m_146903_() >> 4, there.m_146907_() >> 4, false), "its chunk let go");
    }
}
