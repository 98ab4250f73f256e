/*
 * Lets a player fit a metal limb onto a dragon they own by using the item on it. fit first
 * resolves the clicked entity, which may be a body part, to its owning mob, and rejects anything
 * that is not a dragon or is an egg. It leaves the real work to the server side. There it checks
 * ownership and asks Maiming to fit a limb of this item's kind; on success it uses up one item,
 * plays two sounds and reports the fitted limb.
 */
package com.solvilor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Metal replacement limbs, fitted to an owned dragon by using the item on it.
 */
public class ProstheticItem extends Item {

    /**
     * kind and auto are passed straight to Maiming.fit; auto also picks the fitted_auto message.
     */
    private final Limbs.Kind kind;
    private final boolean auto;

    public ProstheticItem(Limbs.Kind kind, boolean auto, Properties properties) {
        super(properties);
        this.kind = kind;
        this.auto = auto;
    }

    static boolean fit(Player player, ItemStack stack, Entity clicked) {
        // Returns false only when the stack or the target doesn't apply; every other path returns
        // true, even when nothing is fitted.
        if (!(stack.m_41720_() instanceof ProstheticItem item)) {
            return false;
        }
        // Resolve the clicked part to the dragon it belongs to.
        Entity owner = IobBridge.partOwner(clicked);
        if (!(owner instanceof Mob dragon) || Kinds.isEggEntity(dragon) || !Genes.isDragon(dragon)) {
            return false;
        }
        if (!(dragon.f_19853_ instanceof ServerLevel level)) {
            return true; // swing harmlessly; the server decides
        }
        boolean mine = dragon instanceof OwnableEntity pet && player.m_142081_().equals(pet.m_142504_());
        if (!mine && !player.m_7500_()) {
            player.m_6352_(Text.of("prosthetic.not_yours"), Util.f_137441_);
            return true;
        }
        Limbs.Limb fitted = Maiming.fit(dragon, item.kind, item.auto);
        // A null result means the dragon has no limb this item can replace, and the stack is left
        // whole.
        if (fitted == null) {
            player.m_6352_(Text.of("prosthetic.not_needed", dragon.m_5446_()), Util.f_137441_);
            return true;
        }
        // The stack shrinks by one only when the player's abilities flag is unset.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        level.m_6263_(null, dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
                SoundEvents.f_11678_, SoundSource.NEUTRAL, 1.0f, 0.8f);
        level.m_6263_(null, dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
                SoundEvents.f_11671_, SoundSource.NEUTRAL, 0.3f, 1.6f);
        player.m_6352_(Text.of(item.auto ? "prosthetic.fitted_auto" : "prosthetic.fitted",
                dragon.m_5446_(), fitted.label).m_130940_(ChatFormatting.GREEN), Util.f_137441_);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip text comes from the item's translation key plus ".tip".
        tooltip.add(new TranslatableComponent(m_5524_() + ".tip").m_130940_(ChatFormatting.GRAY));
    }
}
