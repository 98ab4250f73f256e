/*
 * Ends a grown animal's breeding wait. feed resolves the clicked entity to its owner and, for a
 * grown non-egg AgeableMob with a positive age value, zeroes that age on the server with particles
 * and sound and takes one item. It returns true on both sides whenever the animal qualifies, so
 * the click is taken there too.
 */
package com.solvilor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Feed a grown animal to end the wait before it can breed again. */
public class BreedingCookieItem extends Item {
    public BreedingCookieItem(Properties p) {super(p);}

    /** @return true if the click was taken by a grown animal still waiting to breed again */
    static boolean feed(Player player, ItemStack stack, Entity clicked) {
        // Clicks on a part count for the entity that owns it.
        Entity root = IobBridge.partOwner(clicked);
        // Example: an age of 6000 passes, while 0 means no wait is left, so the click is not
        // taken.
        if (!(root instanceof AgeableMob animal) || Kinds.isEggEntity(animal) || animal.m_6162_()
                || animal.m_146764_() <= 0) return false;
        if (animal.f_19853_ instanceof ServerLevel level) {
            animal.m_146762_(0);
            level.m_8767_(ParticleTypes.f_123750_, animal.m_20185_(), animal.m_20227_(0.8),
                    animal.m_20189_(), 6, animal.m_20205_() * 0.4, animal.m_20206_() * 0.3,
                    animal.m_20205_() * 0.4, 0);
            animal.m_5496_(SoundEvents.f_11912_, 1, 1.2f);
            // Not consumed when that player ability flag is set.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(new TranslatableComponent("item.solvilor.breeding_cookie.tip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
