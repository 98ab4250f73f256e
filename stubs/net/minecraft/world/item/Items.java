/* Stand-in for Minecraft 1.18.2: Items, the few vanilla items the host's animals (and the dragons) eat. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_42619_ = new Item(new Item.Properties()).setRegistryName(new ResourceLocation("minecraft", "carrot"));
    /** COD: the fish the dragons eat. */
    public static final Item f_42526_ = new Item(new Item.Properties()).setRegistryName(new ResourceLocation("minecraft", "cod"));
}
