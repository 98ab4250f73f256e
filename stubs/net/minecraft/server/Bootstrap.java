/* Stand-in for Minecraft 1.18.2: Bootstrap, which fills the vanilla registries before mods load. */
package net.minecraft.server;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;

public class Bootstrap {
    /** bootStrap. */
    public static void m_135870_() {
        EntityType.m_20613_(EntityType.f_20510_);
        Items.f_42619_.getRegistryName();
    }
}
