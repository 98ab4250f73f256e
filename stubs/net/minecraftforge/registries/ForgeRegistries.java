/* Stand-in for Minecraft Forge 1.18.2: ForgeRegistries, with only the members the mod uses. */
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new ForgeRegistry<>(new ResourceLocation("minecraft", "item"),
            Item::all, Item::getRegistryName, Item::setRegistryName);
    public static final IForgeRegistry<EntityType<?>> ENTITIES = new ForgeRegistry<>(new ResourceLocation("minecraft", "entity_type"),
            EntityType::all, EntityType::getRegistryName, EntityType::setRegistryName);
}
