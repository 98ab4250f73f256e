/*
 * Breeding, eggs, fertility, hybrids, hatch news and the lineage records (jobs B1-B6), played
 * through the console and the events the stand-in game posts: animals fed and put in love, eggs
 * laid, broken, placed and hatched, dragons hurt to death, the world stopped and started again.
 */
package com.solvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BreedingTest {

    /** No twins or chimeras unless a test asks for them, so each pair lays one egg that can breed. */
    @BeforeEach
    void steady() {
        TestGame.config("twinChance", "0.0", "chimeraChance", "0.0");
    }

    @AfterEach
    void defaults() {
        TestGame.resetConfig();
    }

    private static double ground() {
        return TestGame.player().m_20186_();
    }

    /** Every entity of the type in the overworld. */
    private static List<Entity> all(String type) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : TestGame.level().m_8583_()) {
            if (EntityType.m_20613_(e.m_6095_()).toString().equals(type)) out.add(e);
        }
        return out;
    }

    private static Entity only(String type) {
        List<Entity> found = all(type);
        assertEquals(1, found.size(), type);
        return found.get(0);
    }

    /** A dragon summoned, tamed with three fish and put in love with a fourth, as a player does. */
    private static Entity lover(String species, double x, double z) {
        Entity dragon = TestGame.summon("isleofberk:" + species, x, ground(), z);
        TestGame.run("give minecraft:cod 64");
        for (int i = 0; i < 4; i++) TestGame.run("use " + dragon.m_142081_());
        return dragon;
    }

    /** Puts a tamed grown dragon in love again. */
    private static void love(Entity dragon) {
        TestGame.run("give minecraft:cod 64", "use " + dragon.m_142081_());
    }

    private static LineageData data() {
        return LineageData.get(TestGame.server());
    }

    private static UUID id(Entity e) {
        return e.m_142081_();
    }

    private static void assertParents(Entity a, Entity b, CompoundTag parents) {
        assertNotNull(parents);
        assertEquals(List.of(id(a), id(b)).stream().sorted().toList(),
                List.of(parents.m_128342_("A"), parents.m_128342_("B")).stream().sorted().toList());
    }

    // B1 ---------------------------------------------------------------------------------------

    @Test
    void bredBabyIsLinkedToItsParentsAndRemembered() {
        TestGame.newWorld();
        Entity a = TestGame.summon("minecraft:pig", 0, ground(), 0);
        Entity b = TestGame.summon("minecraft:pig", 1, ground(), 0);
        TestGame.run("give minecraft:carrot 2", "use " + id(a), "use " + id(b), "tick 65");
        Entity baby = all("minecraft:pig").stream().filter(e -> e != a && e != b).findFirst().orElseThrow();
        assertParents(a, b, Parents.of(baby));
        LineageData.Record record = data().find(id(baby));
        assertParents(a, b, Parents.make(record.parentA, record.parentB));
        assertEquals(2, data().generation(record));
        assertEquals(List.of(record), data().childrenOf(id(a)));

        // With ordinary mobs untracked, only dragons' babies are linked.
        TestGame.config("trackOrdinaryMobs", "false");
        Entity c = TestGame.summon("minecraft:pig", 30, ground(), 0);
        Entity d = TestGame.summon("minecraft:pig", 31, ground(), 0);
        TestGame.run("give minecraft:carrot 2", "use " + id(c), "use " + id(d), "tick 65");
        Entity other = all("minecraft:pig").stream().filter(e -> e.m_20185_() > 20 && e != c && e != d)
                .findFirst().orElseThrow();
        assertNull(Parents.of(other));
        assertNull(data().find(id(other)));
    }

    // B2 ---------------------------------------------------------------------------------------

    @Test
    void eggsCarryTheParentsFromLayingToHatching() {
        TestGame.newWorld();
        TestGame.config("glowMutationChance", "1.0");
        Entity a = lover("night_fury", 0, 0);
        Entity b = lover("night_fury", 2, 0);
        TestGame.run("tick 65");
        Entity egg = only("isleofberk:night_fury_egg");
        CompoundTag parents = Parents.of(egg);
        assertParents(a, b, parents);
        assertTrue(parents.m_128469_("Genes").m_128469_("Alleles").m_128441_("HealthA"));

        // A player breaks it loose: the dropped egg item carries the parents ...
        TestGame.run("hurt " + id(egg) + " 1");
        ItemEntity dropped = (ItemEntity) only("minecraft:item");
        assertEquals(parents, Parents.of(dropped.m_32055_()));
        // ... and, picked up and placed on a block, so does the egg it becomes.
        dropped.m_146870_();
        TestGame.player().m_21008_(InteractionHand.MAIN_HAND, dropped.m_32055_());
        BlockPos below = TestGame.player().m_142538_().m_7495_();
        TestGame.run("use " + below.m_123341_() + " " + below.m_123342_() + " " + (below.m_123343_() + 1));
        Entity placed = only("isleofberk:night_fury_egg");
        assertNotEquals(id(egg), id(placed));
        assertEquals(parents, Parents.of(placed));

        // Ice beside it makes a cold nest, which raises the baby's health a little.
        TestGame.level().m_46597_(placed.m_142538_().m_142082_(2, 0, 0), Blocks.f_50126_.m_49966_());
        float health = Genes.of(placed).m_128469_(Genes.ALLELES).m_128457_("Health");

        // It hatches into a baby beside it that carries the same parents, with its camouflage.
        String said = TestGame.run("tick 2400");
        assertTrue(all("isleofberk:night_fury_egg").isEmpty());
        Entity baby = all("isleofberk:night_fury").stream().filter(e -> e != a && e != b).findFirst().orElseThrow();
        assertTrue(((AgeableMob) baby).m_6162_());
        assertTrue(baby.m_20280_(placed) < 1.0);
        assertParents(a, b, Parents.of(baby));
        assertTrue(Genes.of(baby).m_128441_("Camo"));
        assertEquals(Nature.nestStat(health), Genes.allelesOf(baby).m_128457_("Health"), 1e-6);
        assertNotNull(data().find(id(baby)));
        assertTrue(said.contains("This egg glows with a colour never seen before."), said);
    }

    @Test
    void anEggTakesThePairThatLaidItThoughAThirdIsInLoveBeside() {
        TestGame.newWorld();
        List<Entity> lovers = List.of(lover("night_fury", 0, 0), lover("night_fury", 2, 0), lover("night_fury", 5, 0));
        TestGame.run("tick 65");
        CompoundTag parents = Parents.of(only("isleofberk:night_fury_egg"));
        assertEquals(lovers.stream().filter(e -> ((AgeableMob) e).m_146764_() > 0).map(BreedingTest::id).sorted().toList(),
                List.of(parents.m_128342_("A"), parents.m_128342_("B")).stream().sorted().toList());
    }

    // B3 ---------------------------------------------------------------------------------------

    @Test
    void fertileParentsWaitLessAndTwinEggsShareAnId() {
        TestGame.newWorld();
        TestGame.config("twinChance", "0.5");
        List<Entity> parents = new ArrayList<>();
        // Twelve pairs far enough apart that each egg finds its own; at a twin chance of one half,
        // some pair has twins but once in 4096 runs.
        for (int i = 0; i < 12; i++) {
            double x = (i % 4) * 24 - 36, z = (i / 4) * 24 - 24;
            for (Entity dragon : new Entity[] {lover("night_fury", x, z), lover("night_fury", x + 2, z)}) {
                CompoundTag alleles = Genome.wild(new Random());
                alleles.m_128350_("Fertility", 2.0f);
                alleles.m_128359_("Nature", "brave");
                dragon.getPersistentData().m_128365_("BerkAlleles", alleles);
                parents.add(dragon);
            }
        }
        String said = TestGame.run("tick 65");
        for (Entity parent : parents) {
            // Isle of Berk's day of waiting, halved by a fertility of 2.
            int age = ((AgeableMob) parent).m_146764_();
            assertTrue(age > 11_000 && age <= 12_000, "cooldown " + age);
        }
        Map<String, List<Entity>> byPair = new HashMap<>();
        for (Entity egg : all("isleofberk:night_fury_egg")) {
            String pair = Genes.of(egg).m_128461_(Fertility.TWINS);
            if (!pair.isEmpty()) byPair.computeIfAbsent(pair, k -> new ArrayList<>()).add(egg);
        }
        assertFalse(byPair.isEmpty());
        for (List<Entity> twins : byPair.values()) {
            assertEquals(2, twins.size());
            CompoundTag first = Parents.of(twins.get(0)), second = Parents.of(twins.get(1));
            assertEquals(first.m_128342_("A"), second.m_128342_("A"));
            assertEquals(first.m_128469_("Genes"), second.m_128469_("Genes"));
        }
        assertEquals(12 + byPair.size(), all("isleofberk:night_fury_egg").size());
        assertTrue(said.contains("Twins!"), said);
    }

    // B4 ---------------------------------------------------------------------------------------

    @Test
    void kindsThatMayCrossLayAHybridEggAndTheOwnerIsTold() {
        TestGame.newWorld();
        Entity fury = lover("night_fury", 0, 0);
        Entity nadder = lover("deadly_nadder", 2, 0);
        String said = TestGame.run("tick 300");
        assertTrue(said.contains("laid a hybrid egg!"), said);
        List<Entity> eggs = new ArrayList<>(all("isleofberk:night_fury_egg"));
        eggs.addAll(all("isleofberk:deadly_nadder_egg"));
        Entity egg = eggs.get(0);
        assertParents(fury, nadder, Parents.of(egg));
        CompoundTag genes = Genes.of(egg);
        assertEquals(Map.of("deadly_nadder", 0.5, "night_fury", 0.5), Hybrid.ancestry(genes));
        String frame = EntityType.m_20613_(egg.m_6095_()).m_135815_().replace("_egg", "");
        String other = frame.equals("night_fury") ? "deadly_nadder" : "night_fury";
        // The egg is its laying parent's kind, wearing at least one part of the other's.
        Map<String, String> foreign = Hybrid.swapped(frame, Hybrid.parts(genes));
        assertFalse(foreign.isEmpty());
        assertTrue(foreign.values().stream().allMatch(other::equals), foreign.toString());
    }

    @Test
    void onlyKindsThatMayCrossAndAreNotExcludedMakeHybrids() {
        TestGame.newWorld();
        TestGame.config("excludedPairs", "[\"deadly_nadder+night_fury\"]");
        lover("night_fury", 0, 0);
        lover("deadly_nadder", 2, 0);
        // Two furies are one family: they breed Isle of Berk's way, into a pure night light.
        lover("night_fury", 40, 0);
        lover("light_fury", 42, 0);
        String said = TestGame.run("tick 650");
        assertFalse(said.contains("hybrid"), said);
        assertTrue(all("isleofberk:night_fury_egg").isEmpty());
        assertTrue(all("isleofberk:deadly_nadder_egg").isEmpty());
        Entity light = all("isleofberk:night_light_egg").get(0);
        assertFalse(Hybrid.isHybrid(light));
    }

    // B5 ---------------------------------------------------------------------------------------

    /** Gives the dragon a recorded line of four ancestors, the eldest with a colour of its own. */
    private static void pedigree(Entity dragon, String eldestColour) {
        UUID above = null;
        for (int generation = 4; generation >= 1; generation--) {
            LineageData.Record r = new LineageData.Record();
            r.id = UUID.randomUUID();
            r.name = "Ancestor " + generation;
            r.parentA = above;
            if (above == null) r.colour = eldestColour;
            data().put(r);
            above = r.id;
        }
        LineageData.Record own = data().remember(dragon);
        own.parentA = above;
        data().put(own);
    }

    @Test
    void hatchNewsTellsOfHeirsThrowbacksAndChimeras() {
        TestGame.newWorld();
        TestGame.config("throwbackChance", "1.0", "chimeraChance", "1.0");
        Entity a = lover("night_fury", 0, 0);
        pedigree(a, "night_fury/ember");
        lover("night_fury", 2, 0);
        TestGame.run("tick 65");
        TestGame.config("chimeraChance", "0.0");
        Entity c = lover("night_fury", 30, 0);
        pedigree(c, "night_fury/ember");
        lover("night_fury", 32, 0);
        TestGame.run("tick 65");

        String said = TestGame.run("tick 2400");
        Entity chimera = all("isleofberk:night_fury").stream().filter(e -> ((AgeableMob) e).m_6162_()
                && e.m_20185_() < 20).findFirst().orElseThrow();
        Entity throwback = all("isleofberk:night_fury").stream().filter(e -> ((AgeableMob) e).m_6162_()
                && e.m_20185_() > 20).findFirst().orElseThrow();
        // A chimera carries each parent's colours on one side and never throws back.
        assertTrue(Genes.of(chimera).m_128471_(Genes.CHIMERA));
        assertFalse(Genes.of(chimera).m_128441_(Genes.THROWBACK));
        // The throwback takes the eldest ancestor's colour, five generations up.
        assertEquals("Ancestor 4", Genes.of(throwback).m_128461_(Genes.THROWBACK));
        assertEquals(5, Genes.of(throwback).m_128451_(Genes.THROWBACK_GEN));
        assertTrue(Genes.mixOf(Genes.of(throwback)).get("night_fury/ember") > 0.5);
        assertEquals(6, data().generation(data().find(id(throwback))));

        assertTrue(said.contains("A chimera has hatched!"), said);
        assertTrue(said.contains("A throwback to Ancestor 4, 5 generations back!"), said);
        assertTrue(said.contains("A founder's heir has hatched!"), said);
        assertTrue(data().collected(id(TestGame.player())).containsAll(List.of("special_chimera", "special_throwback")));
    }

    // B6 and the rules of inheritance ----------------------------------------------------------

    /** Gives the dragon a full set of alleles with every stat copy at the value. */
    private static void stats(Entity dragon, float value) {
        CompoundTag alleles = Genome.wild(new Random());
        for (String gene : Alleles.STATS) {
            for (String key : new String[] {gene, gene + "A", gene + "B"}) alleles.m_128350_(key, value);
        }
        dragon.getPersistentData().m_128365_("BerkAlleles", alleles);
    }

    @Test
    void inheritanceKeepsAllelesInRangeAndMarksInbreedingOverThreeGenerations() {
        TestGame.newWorld();
        TestGame.config("juvenileDays", "0");
        Entity a = lover("night_fury", 0, 0);
        Entity b = lover("night_fury", 2, 0);
        stats(a, 0.7f);
        stats(b, 1.4f);
        TestGame.run("tick 65");
        CompoundTag genes = Parents.of(only("isleofberk:night_fury_egg"));
        CompoundTag child = genes.m_128469_(Genes.KEY).m_128469_(Genes.ALLELES);
        // Each copy comes from one parent's pair, moved at most by a mutation, within the bounds.
        boolean aFirst = genes.m_128342_("A").equals(id(a));
        for (String gene : Alleles.STATS) {
            float fromA = child.m_128457_(gene + (aFirst ? "A" : "B"));
            float fromB = child.m_128457_(gene + (aFirst ? "B" : "A"));
            assertEquals(0.7, fromA, 0.25, gene);
            assertEquals(1.4, fromB, 0.25, gene);
            assertTrue(fromA >= Genome.copyLow(gene) && fromB <= Genome.copyHigh(gene), gene);
            assertEquals(Genome.shown(gene, fromA, fromB, 0), child.m_128457_(gene), 0.03, gene);
        }
        assertEquals(0f, child.m_128457_(Genome.INBREEDING));
        assertFalse(child.m_128471_("Inbred"));

        // The hatchling grows up and breeds with its parent, whose wait a breeding cookie ends.
        TestGame.run("tick 2465");
        Entity young = all("isleofberk:night_fury").stream().filter(e -> e != a && e != b).findFirst().orElseThrow();
        TestGame.run("solvilor grow " + id(young), "tick 40", "give solvilor:breeding_cookie", "use " + id(a));
        young.m_6034_(a.m_20185_() + 2, a.m_20186_(), a.m_20189_());
        stats(a, 1.4f);
        stats(young, 1.4f);
        love(a);
        love(young);
        TestGame.run("tick 65");
        CompoundTag inbred = Genes.of(only("isleofberk:night_fury_egg")).m_128469_(Genes.ALLELES);
        // A parent and its child are kin by a quarter, which takes the full 60% off the shown
        // stats: alleles near 1.4 fall to the lowest shown value.
        assertEquals(0.25f, inbred.m_128457_(Genome.INBREEDING), 1e-6);
        assertTrue(inbred.m_128471_("Inbred"));
        for (String gene : Alleles.STATS) assertEquals(0.7f, inbred.m_128457_(gene), 1e-6, gene);
        TestGame.run("tick 2465");
        Entity grandchild = all("isleofberk:night_fury").stream()
                .filter(e -> e != a && e != b && e != young).findFirst().orElseThrow();
        assertEquals(3, data().generation(data().find(id(grandchild))));
        assertEquals(0.0, data().kinship(id(a), id(b)), 1e-9);
        assertEquals(0.25, data().kinship(id(a), id(young)), 1e-9);
        assertEquals(0.375, data().kinship(id(a), id(grandchild)), 1e-9);
        assertEquals(2, data().childrenOf(id(a)).size());
    }

    @Test
    void recordsKeepADeathWithItsDayAndCauseAcrossARestart() {
        TestGame.newWorld();
        Entity a = lover("night_fury", 0, 0);
        Entity b = lover("night_fury", 2, 0);
        TestGame.run("tick 2465");
        Entity baby = all("isleofberk:night_fury").stream().filter(e -> e != a && e != b).findFirst().orElseThrow();
        TestGame.level().m_8615_(3 * 24000L + 100);
        while (a.m_6084_()) TestGame.run("hurt " + id(a) + " 50");

        LineageData.Record dead = data().find(id(a));
        assertTrue(dead.dead);
        assertEquals(3, dead.deathDay);
        assertTrue(dead.deathMessage.contains("Night Fury"), dead.deathMessage);
        assertTrue(dead.deathMessage.contains(TestGame.player().m_6302_()), dead.deathMessage);
        CompoundTag before = new CompoundTag();
        data().m_7176_(before);

        TestGame.restart();
        CompoundTag after = new CompoundTag();
        data().m_7176_(after);
        assertEquals(before, after);
        LineageData.Record kept = data().find(id(a));
        assertTrue(kept.dead);
        assertEquals(3, kept.deathDay);
        assertEquals(dead.deathMessage, kept.deathMessage);
        assertEquals(2, data().generation(data().find(id(baby))));
        assertEquals(1, data().childrenOf(id(b)).size());
        assertTrue(TestGame.run("solvilor inspect " + id(baby)).contains("Generation 2"));
    }
}
