/*
 * Client looks (jobs T1, T2): gene skins painted from the looks the server sends as the stand-in
 * game tracks, breeds and hurts dragons, written out through the console's texture command; and
 * the shape hooks on a stand-in bone while a drawing of the dragon is open.
 */
package com.solvilor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.solvilor.Config;
import com.solvilor.IobBridge;
import com.solvilor.Parents;
import com.solvilor.Recessive;
import com.solvilor.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib3.geo.render.built.GeoBone;

class GeneSkinsTest {
    /** The stand-in's night fury, light fury and night light eye colours. */
    private static final int GREY = rgb(96, 96, 104), LIGHT = rgb(236, 232, 222), EYE = rgb(60, 220, 90);

    /** No wild alphas or legendaries (their glow would paint), and no chimeras. */
    @BeforeEach
    void steady() {
        // Set before every test, so each world opens with these chances.
        TestGame.config("alphaChance", "0.0", "legendaryChance", "0.0", "chimeraChance", "0.0");
    }

    @AfterEach
    void defaults() {
        // Deleting the file and reloading puts every default back for the next test class.
        TestGame.resetConfig();
    }

    @Test
    void hatchlingOfTwoColoursWearsAPaintedSkinUntilReloadOrLogout() throws Exception {
        TestGame.newWorld();
        double y = TestGame.player().m_20186_();
        Entity fury = TestGame.summon("isleofberk:night_fury", 0, y, 0);
        Entity light = TestGame.summon("isleofberk:light_fury", 1, y, 0);
        TestGame.run("tick 20");
        // Parents carrying no recessive, so no recolour hides their colours in the child.
        for (Entity parent : new Entity[] {fury, light}) {
            CompoundTag alleles = parent.getPersistentData().m_128469_("BerkAlleles");
            for (Recessive trait : Recessive.values()) alleles.m_128405_(trait.key, 0);
        }
        TestGame.run("give minecraft:cod 64");
        // Four rounds of using each parent in turn while holding the cod breed the pair.
        for (int i = 0; i < 4; i++) TestGame.run("use " + fury.m_142081_(), "use " + light.m_142081_());
        // The 2500 ticks in all give the egg time to hatch.
        TestGame.run("tick 20", "tick 2480");
        Entity hatchling = null;
        // Any night light in the level counts as the hatchling; if there are several, the last one
        // found is kept.
        for (Entity e : TestGame.level().m_8583_()) if ("night_light".equals(IobBridge.species(e))) hatchling = e;
        assertNotNull(hatchling, "the egg hatched");

        // Waits until the client copy wears a skin from the mod's namespace, not the dragon mod's
        // own.
        ResourceLocation worn = painted(hatchling);
        File file = new File(TestGame.gameDir(), "hatchling.png");
        // The console's texture command writes that painted texture out as a PNG.
        TestGame.run("texture " + worn + " " + file);
        BufferedImage png = ImageIO.read(file);
        boolean dark = false, pale = false;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int row = 0; row < png.getHeight(); row++) {
                int argb = png.getRGB(x, row);
                // BufferedImage gives ARGB, and swapping the red and blue bytes turns it into the
                // ABGR of the colour constants: 0xFF112233 becomes 0xFF332211.
                int abgr = (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
                // Each pixel is tested against both parents' colours; one pixel of each is enough.
                dark |= near(abgr, GREY);
                pale |= near(abgr, LIGHT);
            }
        }
        assertTrue(dark && pale, "the written skin shows the night fury's grey and the light fury's cream");

        // A resource reload throws the skins away; the next frames paint the hatchling again.
        AbstractTexture before = Minecraft.m_91087_().m_91097_().m_118506_(worn);
        Minecraft.m_91087_().m_91391_();
        Entity seen = hatchling;
        // Done once the name the client copy wears points at a texture other than the old one, so
        // the skin was painted anew.
        until(() -> Minecraft.m_91087_().m_91097_().m_118506_(IobBridge.textureInUse(client(seen))) != before);

        // Logging out forgets every look.
        int id = hatchling.m_142049_();
        assertNotNull(GeneTextures.looksOf(id));
        // Opening a new world leaves the old one, which is the logout here.
        TestGame.newWorld();
        assertNull(GeneTextures.looksOf(id));
    }

    @Test
    void shapeHooksHideALostFinAndDrawItsFittedProsthetic() {
        TestGame.newWorld();
        Entity dragon = TestGame.summon("isleofberk:night_fury", 0, TestGame.player().m_20186_(), 0);
        TestGame.run("tick 20", "solvilor maim " + dragon.m_142081_() + " left_tail_fin");
        // Waits until the client has looks for this dragon with a nonzero Lost field, so the maim
        // has reached the client.
        until(() -> GeneTextures.looksOf(dragon.m_142049_()) != null
                && GeneTextures.looksOf(dragon.m_142049_()).m_128451_("Lost") != 0);

        // Builds a chain of bones, root to body to tail to tail2 to tailfinLeft, with each bone
        // also listed among its parent's children.
        GeoBone root = bone("root", null), body = bone("body", root), tail = bone("tail", body);
        GeoBone fin = bone("tailfinLeft", bone("tail2", tail));
        // With no drawing begun, begin does nothing to the bone and returns null.
        assertNull(ShapeRender.begin(fin), "no drawing open, the bone is left alone");
        // A null buffer source is passed here, so no prosthetic pass is drawn.
        ShapeRender.beginDrawing(client(dragon), null, 1f);
        ShapeRender.begin(root);
        // begin returns the scale it replaced, and end needs it back to restore the bone.
        float[] scale = ShapeRender.begin(fin);
        assertTrue(fin.getScaleX() < 0.01f, "the lost fin is hidden while drawn");
        ShapeRender.end(fin, scale);
        ShapeRender.endDrawing();
        // After the drawing ends, the fin is back at full scale.
        assertEquals(1f, fin.getScaleX());

        // Fitted, the fin is drawn in the first pass in its prosthetic skin, and hidden after it.
        TestGame.run("give solvilor:prosthetic_tail_fin", "use " + dragon.m_142081_());
        ResourceLocation skin = painted(dragon);
        until(() -> ShapeRender.prostheticSkinOf(dragon.m_142049_()) != null);
        // With a real buffer source, the prosthetic can be drawn in its own first pass.
        ShapeRender.beginDrawing(client(dragon), MultiBufferSource.m_109898_(new BufferBuilder(256)), 1f);
        ShapeRender.begin(root);
        // In the first pass, the fin bone has a buffer for its prosthetic skin and is drawn at
        // size.
        assertNotNull(ShapeRender.prostheticBuffer(fin));
        scale = ShapeRender.begin(fin);
        assertTrue(fin.getScaleX() > 0.5f);
        ShapeRender.end(fin, scale);
        // Beginning at the root again starts the second pass, where the fin has no prosthetic
        // buffer and is hidden.
        ShapeRender.begin(root);
        assertNull(ShapeRender.prostheticBuffer(fin));
        scale = ShapeRender.begin(fin);
        assertTrue(fin.getScaleX() < 0.01f);
        ShapeRender.end(fin, scale);
        ShapeRender.endDrawing();

        // The prosthetic layer trims the fin in red; the body has no trim.
        int[] trim = pixels(ShapeRender.prostheticSkinOf(dragon.m_142049_()));
        // Counts exact matches of the trim red, so any pixel of it shows the trim was painted.
        assertTrue(count(trim, rgb(80, 16, 12)) > 0);
        assertEquals(0, count(pixels(skin), rgb(80, 16, 12)));
    }

    @Test
    void marbleKeepsTheEyesAndRecessivesRecolour() {
        TestGame.newWorld();
        double y = TestGame.player().m_20186_();
        // No alleles, so this one shows the plain marble of the two parents.
        Entity marbled = bred(0, y, new CompoundTag());
        CompoundTag albino = new CompoundTag();
        albino.m_128405_(Recessive.ALBINO.key, 2);
        // Two copies of the albino allele, and below two of gold, so each recessive shows.
        Entity pale = bred(40, y, albino);
        CompoundTag gold = new CompoundTag();
        gold.m_128405_(Recessive.GOLD.key, 2);
        Entity golden = bred(80, y, gold);
        // The dragon mod's own night light texture is the base every painted pixel is compared
        // with.
        int[] own = pixels(new ResourceLocation("isleofberk", "textures/dragons/night_light/night_light.png"));

        int[] marble = pixels(painted(marbled));
        int darkSide = 0, lightSide = 0;
        for (int i = 0; i < own.length; i++) {
            // Eye pixels must come through exactly, not mixed or tinted.
            if (own[i] == EYE) {
                assertEquals(own[i], marble[i], "the eyes are kept");
                continue;
            }
            // Checks the red, green and blue bytes one by one; each must lie between the parents'
            // values for that channel, with 1 of slack.
            for (int c = 0; c < 24; c += 8) {
                int v = marble[i] >> c & 0xFF, a = GREY >> c & 0xFF, b = LIGHT >> c & 0xFF;
                assertTrue(v >= Math.min(a, b) - 1 && v <= Math.max(a, b) + 1, "only the parents' colours");
            }
            if (near(marble[i], GREY)) darkSide++;
            if (near(marble[i], LIGHT)) lightSide++;
        }
        // More than 100 pixels on each side shows both parents' colours appear in the marble.
        assertTrue(darkSide > 100 && lightSide > 100, darkSide + " dark, " + lightSide + " light");

        int[] albinoSkin = pixels(painted(pale));
        assertRecoloured(own, albinoSkin, new int[] {200, 184, 188}, new int[] {255, 250, 248});
        assertRecoloured(own, pixels(painted(golden)), new int[] {120, 70, 8}, new int[] {255, 222, 96});
        // Albino eyes turn pinkish red.
        for (int i = 0; i < own.length; i++) {
            // In ABGR the low byte is red, so albino eyes must be over 60 redder than green.
            if (own[i] == EYE) assertTrue((albinoSkin[i] & 0xFF) > (albinoSkin[i] >> 8 & 0xFF) + 60);
        }
    }

    @Test
    void scarsAndElderFadeRepaintWhileAPlainLookKeepsItsOwnTexture() {
        TestGame.newWorld();
        double y = TestGame.player().m_20186_();
        Entity plain = TestGame.summon("isleofberk:night_fury", 0, y, 0);
        Entity scarred = TestGame.summon("isleofberk:night_fury", 40, y, 0);
        Entity elder = TestGame.summon("isleofberk:night_fury", 80, y, 0);
        Entity gronckle = TestGame.summon("isleofberk:gronckle", 120, y, 0);
        // Its age is set to the elder age at once, so this dragon paints faded.
        elder.getPersistentData().m_128405_("BerkAge", Config.elderTicks());
        // 30 damage to the night fury and to the gronckle leaves scars on both.
        TestGame.run("tick 20", "hurt " + scarred.m_142081_() + " 30", "hurt " + gronckle.m_142081_() + " 30");
        int[] own = pixels(new ResourceLocation("isleofberk", "textures/dragons/night_fury/night_fury.png"));

        int[] scars = pixels(painted(scarred));
        int changed = 0;
        for (int i = 0; i < own.length; i++) if (scars[i] != own[i]) changed++;
        // Scars touch some pixels but fewer than a tenth of the skin.
        assertTrue(changed > 0 && changed < own.length / 10, changed + " scarred pixels");

        int[] faded = pixels(painted(elder));
        // The elder fade changes every pixel of the texture.
        for (int i = 0; i < own.length; i++) assertNotEquals(own[i], faded[i]);
        painted(gronckle); // a kind with placeholder art only is painted too

        // Waits for the plain dragon's looks to arrive, then ticks 40 more, so the check below is
        // not passing only because nothing has been painted yet.
        until(() -> GeneTextures.looksOf(plain.m_142049_()) != null);
        TestGame.run("tick 40");
        // With nothing to paint, it keeps the dragon mod's texture.
        assertEquals("isleofberk", IobBridge.textureInUse(client(plain)).m_135827_());
    }

    // ---- helpers

    /** A grown night light whose genes are the two furies' colours plus these alleles, set before the server first tracks it. */
    private static Entity bred(double x, double y, CompoundTag alleles) {
        Entity dragon = TestGame.summon("isleofberk:night_light", x, y, 0);
        // Every bred dragon gets a calm nature along with the alleles it is given.
        alleles.m_128359_("Nature", "calm");
        CompoundTag genes = new CompoundTag();
        // Dark and Light name each parent's texture, and Share and Seed go in beside them.
        genes.m_128359_("Dark", "night_fury/night_fury");
        genes.m_128359_("Light", "light_fury/light_fury");
        genes.m_128350_("Share", 0.5f);
        genes.m_128356_("Seed", 7L);
        genes.m_128365_("Alleles", alleles);
        CompoundTag record = Parents.make(java.util.UUID.randomUUID(), java.util.UUID.randomUUID());
        record.m_128365_("Genes", genes);
        // Both parent ids are random, so no real parents exist in the world.
        Parents.set(dragon, record);
        return dragon;
    }

    /** Every painted pixel outside the eyes and the kept ones (left as they were) lies in the tint's range. */
    private static void assertRecoloured(int[] own, int[] painted, int[] low, int[] high) {
        int tinted = 0;
        for (int i = 0; i < own.length; i++) {
            // Pixels left as they were, and the eyes, are skipped and not counted.
            if (painted[i] == own[i] || own[i] == EYE) continue;
            for (int c = 0; c < 3; c++) {
                // Byte c of an ABGR pixel is red, green, then blue, the same order as the low and
                // high arrays.
                int v = painted[i] >> (c * 8) & 0xFF;
                assertTrue(v >= low[c] && v <= high[c], "recoloured into " + java.util.Arrays.toString(low) + ".." + java.util.Arrays.toString(high));
            }
            tinted++;
        }
        // More than nine tenths of all pixels must be tinted: on a 64 by 64 skin that is more than
        // 3686 of 4096.
        assertTrue(tinted > own.length * 9 / 10, tinted + " recoloured");
    }

    private static Entity client(Entity served) {
        // The client's copy is found by the numeric id the server and client share, and it is null
        // until it has arrived.
        return Minecraft.m_91087_().f_91073_.m_6815_(served.m_142049_());
    }

    /** Ticks (giving the painter time) until the dragon's client copy wears one of the mod's skins. */
    private static ResourceLocation painted(Entity dragon) {
        // A one-element array carries the texture out of the lambda.
        ResourceLocation[] worn = new ResourceLocation[1];
        until(() -> {
            Entity seen = client(dragon);
            worn[0] = seen == null ? null : IobBridge.textureInUse(seen);
            return worn[0] != null && worn[0].m_135827_().equals("solvilor");
        });
        return worn[0];
    }

    private static void until(BooleanSupplier done) {
        // A wall-clock limit of 30 seconds fails the test if the condition never comes true.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // Each check is followed by one game tick and a short sleep, so painting can move
            // forward between checks.
            TestGame.run("tick 1");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A texture's pixels (ABGR, as the game's images hold them). */
    private static int[] pixels(ResourceLocation id) {
        // Assumes the texture is a DynamicTexture, whose image is read pixel by pixel.
        NativeImage image = ((DynamicTexture) Minecraft.m_91087_().m_91097_().m_118506_(id)).m_117991_();
        int[] out = new int[image.m_84982_() * image.m_85084_()];
        // Pixels are read row by row: index i is y times width plus x, so with a width of 64,
        // index 70 is x 6 on row 1.
        for (int i = 0; i < out.length; i++) out[i] = image.m_84985_(i % image.m_84982_(), i / image.m_84982_());
        return out;
    }

    private static GeoBone bone(String name, GeoBone parent) {
        GeoBone bone = new GeoBone();
        bone.name = name;
        bone.parent = parent;
        // The child is also listed under its parent, so the parent's child list holds the chain.
        if (parent != null) parent.childBones.add(bone);
        return bone;
    }

    private static int rgb(int r, int g, int b) {
        // Packs red into the low byte, the ABGR order of the game's images, so rgb(96, 96, 104) is
        // 0xFF686060.
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    private static boolean near(int p, int colour) {
        int d = 0;
        // Sums the absolute differences of the three colour bytes and ignores alpha, so a pixel 8
        // off in each channel is still near.
        for (int c = 0; c < 24; c += 8) d += Math.abs((p >> c & 0xFF) - (colour >> c & 0xFF));
        return d <= 24;
    }

    private static int count(int[] pixels, int colour) {
        int n = 0;
        for (int p : pixels) if (p == colour) n++;
        return n;
    }
}
