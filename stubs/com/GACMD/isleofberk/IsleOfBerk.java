/* Stand-in for the isleofberk dragon mod: its @Mod class, which registers the dragons, their eggs and the egg items. */
package com.GACMD.isleofberk;

import com.GACMD.isleofberk.registry.ModEntities;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(IsleOfBerk.MODID)
public class IsleOfBerk {
    public static final String MODID = "isleofberk";

    public IsleOfBerk() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModEntities.ITEMS.register(bus);
        ModEntities.ENTITIES.register(bus);
    }
}
