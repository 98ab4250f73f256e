/*
 * Binds a whistle stack to one owned, non-egg dragon by storing its UUID and current name in the
 * stack's tag. On use, the whistle plays a sound and hands that UUID to DragonLife.call, which
 * brings the dragon to the player. bind writes the tag on one side only, but it reports a dragon
 * hit on both, and the use cooldown is applied on both.
 */
package com.solvilor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The dragon whistle: right-click a grown dragon of yours to bind it to the
 * whistle; use the whistle to call that dragon.
 */
public class DragonWhistleItem extends Item {
    /**
     * Tag keys on the whistle stack: the bound dragon's UUID and its name at binding time.
     */
    private static final String ID = "BerkDragon";
    private static final String NAME = "BerkDragonName";

    public DragonWhistleItem(Properties props) {
        super(props);
    }

    /** Binds the clicked dragon if the player owns it; true if the click hit a dragon. */
    static boolean bind(Player player, ItemStack stack, Entity clicked) {
        Entity dragon = IobBridge.partOwner(clicked);
        if (!(dragon instanceof TamableAnimal tamed) || Kinds.isEggEntity(dragon)
                || !Genes.isDragon(dragon)) {
            return false;
        }
        if (!dragon.f_19853_.f_46443_) {
            if (!tamed.m_21830_(player)) {
                tell(player, Text.of("whistle.only_own"));
            } else {
                CompoundTag tag = stack.m_41784_();
                tag.m_128362_(ID, dragon.m_142081_());
                // The name is stored as text at binding time, so a later rename of the dragon does
                // not change the tooltip.
                tag.m_128359_(NAME, dragon.m_5446_().getString());
                DragonLife.watch(tamed);
                tell(player, Text.of("whistle.bound", dragon.m_5446_()));
            }
        }
        // True even when nothing was bound, whether on the other side or for another player's
        // dragon, because the click still hit a dragon.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41783_();
        // A stack without a UUID under ID counts as unbound; the message is sent from one side
        // only, so the player sees it once.
        if (tag == null || !tag.m_128403_(ID)) {
            if (!level.f_46443_) {
                tell(player, Text.of("whistle.unbound"));
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12212_, SoundSource.PLAYERS, 3.0F, 1.8F);
            // The sound and the call happen only for a ServerPlayer; the cooldown below is applied
            // either way.
            DragonLife.call(serverPlayer, tag.m_128342_(ID));
        }
        player.m_36335_().m_41524_(this, 100); // 5s cooldown
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Sends a chat message to the player. */
    private static void tell(Player player, Component message) {
        player.m_6352_(message, Util.f_137441_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_(NAME)) {
            // Shows the name stored at binding, not the dragon's current one.
            tooltip.add(Text.of("whistle.bound_tip", tag.m_128461_(NAME))
                    .m_130940_(ChatFormatting.AQUA));
        }
        tooltip.add(new TranslatableComponent("item.solvilor.dragon_whistle.tip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
