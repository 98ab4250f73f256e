/*
 * Loading (jobs L1-L4): the mod started through the same loading as the game main.
 */
package com.solvilor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.solvilor.world.HiddenWorld;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void modLoadsItemsCommandsAndTheHiddenWorld() {
        TestGame.newWorld();
        for (String id : new String[] {"lineage_book", "growth_treat", "breeding_cookie", "dragon_whistle",
                "prosthetic_tail_fin", "auto_tail_fin", "hidden_world_map"}) {
            assertNotNull(Item.byName(new ResourceLocation(SolviLor.MODID, id)), id);
        }
        assertTrue(TestGame.run("solvilor records").contains("Lineage records"));
        // The dimension's generator was decoded through the codec HiddenWorld.setup registered.
        assertNotNull(TestGame.server().m_129880_(HiddenWorld.KEY));
    }

    @Test
    void configIsWrittenWithDefaultsAndReadBack() throws Exception {
        TestGame.game();
        Path file = TestGame.gameDir().toPath().resolve("config/solvilor-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("maiming = true"), written);
        assertTrue(Config.maiming());

        TestGame.config("maiming", "false", "juvenileDays", "500");
        try {
            assertFalse(Config.maiming());
            // Out of its range 0..100, so it falls back to the default of one day.
            assertEquals(24000, Config.juvenileTicks());
        } finally {
            TestGame.resetConfig();
        }
    }

    @Test
    void speciesCatalogueReadsTheDragonModsData() {
        TestGame.newWorld();
        // A variant_collections group and an extras file of the loaded dragon mod each give a species.
        ResourceLocation moonshade = new ResourceLocation(SolviLor.MODID, "moonshade_fury");
        assertTrue(Species.all().contains(moonshade), Species.all().toString());
        assertTrue(Species.all().contains(new ResourceLocation(SolviLor.MODID, "storm_nadder")));
        assertTrue(Species.all().contains(new ResourceLocation("isleofberk", "night_fury")));
        assertEquals("Moonshade Fury", Species.label(moonshade));
    }

    @Test
    void variantCatalogueMapsRedirectsToKindsAndMeasuresTheirModels() {
        TestGame.game();
        String kind = Variants.kindOf("night_fury", "Moonshade");
        assertEquals("night_fury@moonshade", kind);
        assertEquals("night_fury", Variants.kindOf("night_fury", "NoSuchVariant"));
        Variants.Measure own = Variants.measure(kind);
        assertNotNull(own);
        assertTrue(own.body() > 0, own.toString());
    }
}
