/*
 * Mod entry point: static fields queue every item in one deferred register under the mod id. The
 * constructor hooks that register and the hidden world setup onto the mod event bus, then sets up
 * networking and the common config. Item factories run only when the registry fires, so each
 * RegistryObject is empty until then and must not be read earlier.
 */
package com.solvilor;

import com.solvilor.world.HiddenWorld;
import com.solvilor.world.HiddenWorldMapItem;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(SolviLor.MODID)
public class SolviLor {
    public static final String MODID = "solvilor";
    /**
     * Shared logger; Breeding writes a line through it for every baby it links.
     */
    public static final Logger LOG = LogManager.getLogger();

    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final RegistryObject<Item> LINEAGE_BOOK = ITEMS.register("lineage_book",
            () -> new LineageBookItem(new Item.Properties().m_41487_(1).m_41491_(CreativeModeTab.f_40756_)));
    public static final RegistryObject<Item> GROWTH_TREAT = ITEMS.register("growth_treat",
            () -> new GrowthTreatItem(new Item.Properties().m_41491_(CreativeModeTab.f_40753_)));
    public static final RegistryObject<Item> BREEDING_COOKIE = ITEMS.register("breeding_cookie",
            () -> new BreedingCookieItem(new Item.Properties().m_41491_(CreativeModeTab.f_40753_)));
    public static final RegistryObject<Item> DRAGON_WHISTLE = ITEMS.register("dragon_whistle",
            () -> new DragonWhistleItem(new Item.Properties().m_41487_(1).m_41491_(CreativeModeTab.f_40756_)));
    /**
     * The tail fin kind with a false flag; the auto variant below differs by passing true and a
     * rare rarity.
     */
    public static final RegistryObject<Item> PROSTHETIC_TAIL_FIN = ITEMS.register("prosthetic_tail_fin",
            () -> new ProstheticItem(Limbs.Kind.TAIL_FIN, false,
                    new Item.Properties().m_41487_(16).m_41491_(CreativeModeTab.f_40756_)));
    public static final RegistryObject<Item> AUTO_TAIL_FIN = ITEMS.register("auto_tail_fin",
            () -> new ProstheticItem(Limbs.Kind.TAIL_FIN, true,
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE).m_41491_(CreativeModeTab.f_40756_)));

    public static final RegistryObject<Item> HIDDEN_WORLD_MAP = ITEMS.register("hidden_world_map",
            () -> new HiddenWorldMapItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41491_(CreativeModeTab.f_40756_)));

    public SolviLor() {
        // Without this the queued items are never registered and every RegistryObject stays empty.
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        // The setup method becomes a mod bus listener, taking its event type from its parameter.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(HiddenWorld::setup);
        Network.register();
        // Config.SPEC is registered as a common config, which is loaded on both client and server.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
