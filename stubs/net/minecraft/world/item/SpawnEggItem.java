/* Stand-in for Minecraft 1.18.2: SpawnEggItem, with only the members the mod uses. */
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, int background, int highlight, Properties properties) {
        super(properties);
        this.type = type;
    }

    /** getType. */
    public EntityType<?> m_43228_(@Nullable CompoundTag tag) { return type; }
}
