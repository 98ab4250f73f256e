/*
 * An item that, when used on the server, starts a 100-tick cooldown and then calls
 * HiddenWorld.travel for that player. It also adds a gray translated tooltip line.
 */
package com.solvilor.world;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Hidden World Map: right-click to travel via {@link HiddenWorld#travel}.
 */
public class HiddenWorldMapItem extends Item {

  public HiddenWorldMapItem(Properties properties) {
    super(properties);
  }

  @Override
  public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.m_21120_(hand);
    // On the client neither the cooldown nor travel runs, so only the server moves the player.
    if (player instanceof ServerPlayer serverPlayer) {
      // 100-tick cooldown on the map, then travel.
      player.m_36335_().m_41524_(this, 100);
      HiddenWorld.travel(serverPlayer);
    }
    // Both sides return the same stack, passing level.f_46443_ to m_19092_.
    return InteractionResultHolder.m_19092_(stack, level.f_46443_);
  }

  @Override
  public boolean m_5812_(ItemStack stack) {
    // Returns true for every stack, whatever its contents.
    return true;
  }

  @Override
  public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    // The text comes from the translation key, so wording changes belong in the language files.
    tooltip.add(new TranslatableComponent("item.solvilor.hidden_world_map.tip")
        .m_130940_(ChatFormatting.GRAY));
  }
}
