/* Stand-in for the isleofberk dragon mod: a dragon egg as an item, which lays its egg in the world. */
package com.GACMD.isleofberk.items;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Its egg entity has the item's own id. Used, it sets the egg down a block and a half in front of the player. */
public class DragonEggItem extends Item {
    public DragonEggItem(Properties properties) {
        super(properties);
    }

    /** use. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        EntityType<?> type = ForgeRegistries.ENTITIES.getValue(getRegistryName());
        Entity egg = type == null ? null : type.m_20615_(level);
        if (egg == null) return InteractionResultHolder.m_19098_(stack);
        double yaw = Math.toRadians(player.m_146908_());
        egg.m_7678_(player.m_20185_() - Math.sin(yaw) * 1.5, player.m_20186_(), player.m_20189_() + Math.cos(yaw) * 1.5,
                player.m_146908_(), 0.0F);
        if (!level.m_7967_(egg)) return InteractionResultHolder.m_19100_(stack);
        if (!player.m_7500_()) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }
}
