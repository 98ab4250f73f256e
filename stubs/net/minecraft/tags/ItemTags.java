/* Stand-in for Minecraft 1.18.2: ItemTags, with only the members the mod uses. */
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public class ItemTags {
    /** FISHES. */
    public static final TagKey<Item> f_13156_ = TagKey.of(Registry.f_122904_, "fishes",
            "cod", "cooked_cod", "salmon", "cooked_salmon", "pufferfish", "tropical_fish");
}
