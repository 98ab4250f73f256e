/*
 * The lineage book (jobs N1-N6): the screen opened by the book on a bred dragon, its pages, the
 * predictor, renaming and the look sync, all through the console and the channel as the game main
 * joins them.
 */
package com.solvilor;

import static com.solvilor.TestGame.clickOn;
import static com.solvilor.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;

import org.junit.jupiter.api.Test;

class LineageBookTest {

    /** A night fury and a light fury, tamed and fed into love through the console, and the night light that hatches from their egg. */
    private static Entity[] bredFamily() {
        Entity fury = TestGame.summon("isleofberk:night_fury", 2, 64, 0);
        Entity light = TestGame.summon("isleofberk:light_fury", 3, 64, 0);
        run("give minecraft:cod 64");
        for (Entity parent : new Entity[] {fury, light}) {
            for (int i = 0; i < 4; i++) run("use " + parent.m_142081_());
        }
        run("tick 2480");
        for (Entity e : TestGame.level().m_8583_()) {
            if (e.m_6095_() == EntityType.m_20632_("isleofberk:night_light").orElseThrow()) return new Entity[] {e, fury, light};
        }
        throw new AssertionError("No egg hatched");
    }

    private static String book(Entity on) {
        run("give solvilor:lineage_book", "use " + on.m_142081_());
        return run("screen");
    }

    @Test
    void bookOnABredDragonShowsItsTreeAndWalksIt() {
        TestGame.newWorld();
        Entity[] family = bredFamily();
        // Names as the cards show them (a wild parent may have turned out legendary, with a name).
        String fury = family[1].m_5446_().getString(), light = family[2].m_5446_().getString();
        String shown = book(family[0]);
        assertTrue(shown.contains("Night Light's family"), shown);
        assertTrue(shown.contains("Gen 2  Night Light") && shown.contains("Gen 1  Night Fury")
                && shown.contains("Gen 1  Light Fury"), shown);
        assertTrue(shown.contains("HP  @") && shown.contains("SIZE  @"), shown);
        assertTrue(shown.matches("(?s).*\\n[SABCDF]  @.*"), "grades: " + shown);

        // A click on a parent's card shows its details, then its tree; back and home return.
        clickOn(fury, false);
        shown = run("screen");
        assertTrue(shown.contains(fury + "'s family"), shown);
        assertTrue(shown.contains(fury + "  -  generation 1") && shown.contains("Children shown: "), shown);
        run("key backspace");
        assertTrue(run("screen").contains("Night Light's family"));
        clickOn(light, false);
        run("key home");
        assertTrue(run("screen").contains("Night Light's family"));

        // Zoom moves the cards; F fits the family again.
        String before = line(run("screen"), fury);
        run("scroll 2");
        assertNotEquals(before, line(run("screen"), fury));
        run("key f");
        assertEquals(before, line(run("screen"), fury));
        run("key escape");
    }

    /** Opens the named box from the tab, empties it and types the text, then Enter; what the game printed. */
    private static String name(String tab, String text) {
        clickOn(tab, false);
        for (int i = 0; i < 32; i++) run("key backspace");
        return run("type " + text, "key enter");
    }

    private static String line(String screen, String text) {
        for (String l : screen.split("\n")) if (l.startsWith(text + "  @")) return l;
        throw new AssertionError("No " + text + " in " + screen);
    }

    @Test
    void pagesPredictorAndRenameFromTheScreen() {
        TestGame.newWorld();
        Entity[] family = bredFamily();
        String fury = family[1].m_5446_().getString(), light = family[2].m_5446_().getString();
        book(family[0]);

        clickOn("Journal", false);
        String page = run("screen");
        assertTrue(page.contains("Dragon Journal") && page.contains("[x] Night Light"), page);
        String first = page.split("\n")[0];
        run("scroll -1");
        assertNotEquals(first, run("screen").split("\n")[0]);
        clickOn("Bloodlines", false);
        assertTrue(run("screen").contains("No named bloodlines yet."));
        clickOn("Memorial", false);
        assertTrue(run("screen").contains("Nobody to remember yet."));
        run("hurt " + family[2].m_142081_() + " 1000");
        clickOn("Tree", false);
        clickOn("Memorial", false);
        page = run("screen");
        assertTrue(page.contains(light + "  (Light Fury)") && page.contains("Day 0: " + light + " was slain by Dev"), page);

        // Predictor: a help page until two cards are picked, then the pair's prediction.
        clickOn("Tree", false);
        if (run("screen").contains("\nx  @")) clickOn("x", false);
        clickOn(fury, true);
        clickOn("Predictor", false);
        assertTrue(run("screen").contains("Picked so far: " + fury));
        clickOn("Tree", false);
        clickOn("Night Light", true);
        page = run("screen");
        assertTrue(page.contains(fury + "  x  Night Light"), page);
        assertTrue(page.contains("Babies would be") && page.contains("inbred, which weakens"), page);

        // Rename: the box holds the name; a new one renames the dragon in the world.
        clickOn("Tree", false);
        name("Rename", "Hiccup");
        assertEquals("Hiccup", family[0].m_5446_().getString());
        assertTrue(run("screen").contains("Hiccup's family"));
        run("key escape");
    }

    @Test
    void renameRules() {
        TestGame.newWorld();
        Entity dragon = TestGame.summon("isleofberk:gronckle", 2, 64, 0);
        book(dragon);
        // Too long: the box keeps 32 characters and the dragon gets those.
        name("Rename", "x".repeat(40));
        assertEquals("x".repeat(32), dragon.m_5446_().getString());
        // Blank clears the name; a bloodline is named from its own box, trimmed.
        name("Rename", "   ");
        assertFalse(dragon.m_8077_());
        name("Name bloodline", " Stormborn ");
        assertEquals("Stormborn", Genes.bloodlineOf(dragon));
        assertTrue(run("screen").contains("\nStormborn  @"));
        clickOn("Bloodlines", false);
        assertTrue(run("screen").contains("Stormborn  -  1 dragon (1 alive), 1 generations"));
        clickOn("Tree", false);

        // In survival only the owner may rename: a wild dragon is not yours.
        run("gamemode survival");
        try {
            assertTrue(name("Rename", "Mine").contains("That creature is not yours to rename."));
            assertFalse(dragon.m_8077_());
            run("give minecraft:cod 3", "use " + dragon.m_142081_(), "use " + dragon.m_142081_(), "use " + dragon.m_142081_(),
                    "give solvilor:lineage_book");
            assertTrue(((TamableAnimal) dragon).m_21830_(TestGame.player()));
            name("Rename", "Mine");
            assertEquals("Mine", dragon.m_5446_().getString());
        } finally {
            run("gamemode creative");
        }

        // A creature gone since the page was drawn.
        run("hurt " + dragon.m_142081_() + " 1000", "tick 1");
        assertTrue(name("Rename", "Gone").contains("That creature is not here."));
        run("key escape");
    }

    @Test
    void requestsWithoutTheBookGetNoReply() {
        TestGame.newWorld();
        Entity dragon = TestGame.summon("isleofberk:gronckle", 2, 64, 0);
        book(dragon);
        run("give minecraft:cod");
        clickOn("Journal", false);
        assertTrue(run("screen").contains(dragon.m_5446_().getString() + "'s family"));
        name("Rename", "Mine");
        assertFalse(dragon.m_8077_());
        run("key escape");
    }

    @Test
    void looksReachTheClientAndCardsDrawTheirModel() {
        TestGame.newWorld();
        Entity dragon = TestGame.summon("isleofberk:night_fury", 2, 64, 0);
        run("tick 40");
        // GeneSync: the client's copy of the dragon was handed the look the server sent.
        Minecraft mc = TestGame.game();
        Entity copy = mc.f_91073_.m_6815_(dragon.m_142049_());
        CompoundTag sent = Parents.of(copy);
        assertNotNull(sent);
        assertEquals(Genes.allelesOf(dragon).m_128457_("Health"), sent.m_128469_("Genes").m_128469_("Alleles").m_128457_("Health"));

        // Each card draws a model of its dragon through the game's entity renderer.
        List<Entity> drawn = new ArrayList<>();
        var renderers = mc.m_91290_().renderers;
        var old = renderers.get(dragon.m_6095_());
        renderers.put(dragon.m_6095_(), new EntityRenderer<Entity>() {
            @Override
            public ResourceLocation m_5478_(Entity e) {
                return new ResourceLocation("isleofberk", "textures/dragons/night_fury/night_fury.png");
            }

            @Override
            public void m_7392_(Entity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
                drawn.add(e);
            }
        });
        try {
            book(dragon);
        } finally {
            if (old == null) renderers.remove(dragon.m_6095_());
            else renderers.put(dragon.m_6095_(), old);
        }
        assertTrue(drawn.stream().anyMatch(e -> e.m_142081_().equals(dragon.m_142081_()) && e != copy && e.m_142049_() < -999_999), "drawn: " + drawn);
        run("key escape");
    }

    private static LineageData.Record record(LineageData data, String name, LineageData.Record a, LineageData.Record b) {
        LineageData.Record r = new LineageData.Record();
        r.id = UUID.randomUUID();
        r.name = name;
        r.type = "isleofberk:night_fury";
        r.alleles = Genome.wild(new Random(name.hashCode()));
        for (Recessive gene : Recessive.values()) r.alleles.m_128405_(gene.key, 0);
        if (a != null) r.parentA = a.id;
        if (b != null) r.parentB = b.id;
        return data.put(r);
    }

    private static List<String> texts(CompoundTag page) {
        List<String> out = new ArrayList<>();
        ListTag lines = page.m_128437_("Lines", 10);
        for (int i = 0; i < lines.size(); i++) out.add(lines.m_128728_(i).m_128461_("Text"));
        return out;
    }

    private static List<String> names(ListTag nodes) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) out.add(nodes.m_128728_(i).m_128461_("Name"));
        return out;
    }

    @Test
    void treeCarriesAtMostSixtyCardsAndItsModelBudget() {
        LineageData data = new LineageData();
        LineageData.Record root = record(data, "root", null, null);
        // Six rows of ancestors (2 + 4 + ... + 64 of them): only five are gathered, and the cap cuts the fifth.
        List<LineageData.Record> row = List.of(root);
        for (int depth = 0; depth < 6; depth++) {
            List<LineageData.Record> next = new ArrayList<>();
            for (LineageData.Record child : row) {
                LineageData.Record a = record(data, "a" + depth, null, null), b = record(data, "b" + depth, null, null);
                child.parentA = a.id;
                child.parentB = b.id;
                data.put(child);
                next.add(a);
                next.add(b);
            }
            row = next;
        }
        String big = "m".repeat(120_000);
        for (LineageData.Record r : data.all()) r.model.m_128359_("Text", big);
        ListTag nodes = Network.treePacket(data, root, null).m_128437_("Nodes", 10);
        assertEquals(60, nodes.size());
        assertEquals("root", nodes.m_128728_(0).m_128461_("Name"));
        // Generations count the longest chain of parents behind: 7 for the root, 2 five rows up.
        assertEquals(7, nodes.m_128728_(0).m_128451_("Generation"));
        assertEquals(2, nodes.m_128728_(59).m_128451_("Generation"));
        assertFalse(names(nodes).contains("a5"));
        // 300,000 characters of models: the first two cards keep theirs, the third onward go empty.
        assertTrue(nodes.m_128728_(1).m_128469_("Model").m_128441_("Text"));
        assertTrue(nodes.m_128728_(2).m_128469_("Model").m_128456_());
        assertTrue(nodes.m_128728_(59).m_128469_("Model").m_128456_());

        // Below the root: three rows of children, each with its other parent, whose other children stay out.
        LineageData down = new LineageData();
        LineageData.Record top = record(down, "top", null, null), mate = record(down, "mate", null, null);
        LineageData.Record child = record(down, "child", top, mate);
        record(down, "half", mate, null);
        LineageData.Record grand = record(down, "grand", child, null);
        LineageData.Record great = record(down, "great", grand, null);
        record(down, "greatgreat", great, null);
        assertEquals(List.of("top", "child", "mate", "grand", "great"),
                names(Network.treePacket(down, top, null).m_128437_("Nodes", 10)));
    }

    @Test
    void pagesForMemorialJournalBloodlinesAndPredictor() {
        TestGame.newWorld(); // the server start reads the species the journal lists
        LineageData data = new LineageData();
        assertEquals(List.of("Nobody to remember yet."), texts(Pages.memorial(data)));
        LineageData.Record dam = record(data, "Dam", null, null), sire = record(data, "Sire", null, null);
        LineageData.Record son = record(data, "Son", dam, sire), girl = record(data, "Girl", dam, sire);
        dam.dead = true;
        dam.deathDay = 3;
        dam.deathMessage = "Dam was slain by Dev";
        dam.bloodline = "Storm";
        sire.dead = true;
        // Memorial: the later record first, the day and cause when known.
        assertEquals(List.of("Sire  (Night Fury)", "   cause unknown", "Dam  (Night Fury, Storm)", "   Day 3: Dam was slain by Dev"),
                texts(Pages.memorial(data)));

        // Bloodlines: names grouped whatever their case, larger lines first, founder and span.
        son.bloodline = "storm";
        girl.bloodline = "Ash";
        son.alleles.m_128405_(Recessive.FRAIL.key, 1);
        CompoundTag lines = Pages.bloodlines(data);
        assertEquals("Bloodlines (2 named)", lines.m_128461_("Title"));
        List<String> text = texts(lines);
        assertEquals("Storm  -  2 dragons (1 alive), 2 generations", text.get(0));
        assertEquals("   Founded by Dam (remembered)", text.get(1));
        assertTrue(text.contains("   Disorders: 1 of 2 carry one. Breeding in new blood keeps them hidden."), text.toString());
        assertTrue(text.contains("Ash  -  1 dragon (1 alive), 1 generations"), text.toString());

        // Predictor: siblings are inbred; two carriers show a rare gene a quarter of the time.
        son.alleles.m_128405_(Recessive.GOLD.key, 1);
        girl.alleles.m_128405_(Recessive.GOLD.key, 1);
        text = texts(Pages.predict(data, son, girl));
        assertTrue(text.contains("Babies would be 25.0% inbred, which weakens health, damage, speed and fertility by about 60.0%."), text.toString());
        assertTrue(text.stream().anyMatch(l -> l.startsWith("Gold") && l.endsWith(": 25% shows, 50% carries")), text.toString());
        text = texts(Pages.predict(data, dam, sire));
        assertTrue(text.contains("(One of them has died; this is what would have been.)")
                && text.contains("None: these two aren't related on record."), text.toString());
        LineageData.Record pig = record(data, "Pig", null, null);
        pig.alleles = new CompoundTag();
        assertEquals(List.of("Son  x  Pig", "These two have no dragon genes to compare."), texts(Pages.predict(data, son, pig)));

        // Journal: what the player has collected, counted against everything there is.
        UUID me = UUID.randomUUID();
        for (String key : new String[] {"species_isleofberk:night_fury", "special_chimera", Recessive.GOLD.key, "eyes_amber", "variant_a", "variant_b"}) {
            data.collect(me, key);
        }
        CompoundTag journal = Pages.collection(data, me);
        int species = Species.all().size();
        assertEquals("Dragon Journal  4 / " + (species + 7 + Recessive.values().length + Heredity.EYES.length), journal.m_128461_("Title"));
        text = texts(journal);
        assertTrue(text.contains("Species seen  1 / " + species) && text.contains("[x] A chimera") && text.contains("Variants seen: 2")
                && text.contains("[x] Amber") && text.contains("[  ] Emerald"), text.toString());

        // The memorial keeps to 200 dragons.
        for (int i = 0; i < 250; i++) record(data, "d" + i, null, null).dead = true;
        assertEquals(400, texts(Pages.memorial(data)).size());
    }
}
