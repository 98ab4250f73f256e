/*
 * Grows a clicked ageable mob out of its young stages with one treat. feed takes the clicked
 * entity's part owner and rejects eggs and any mob that neither m_6162_ nor DragonLife.isJuvenile
 * flags. On a ServerLevel it clears the age, has DragonLife finish growth, emits particles and a
 * sound, and takes one item. The tooltip adds a single grey translated line.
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

/**
 * A treat that grows a baby or juvenile mob to adulthood at once. It refuses
 * to be used on eggs.
 */
public class GrowthTreatItem extends Item {

    public GrowthTreatItem(Properties props) {
        super(props);
    }

    /**
     * Feed the treat to whatever the player clicked. The click may land on any
     * part of a thing, so the part's owner is the beast to be grown.
     *
     * @return true if the treat found something to grow.
     */
    static boolean feed(Player player, ItemStack stack, Entity clicked) {
        // A click on a sub-part is resolved to the entity that owns it.
        Entity target = IobBridge.partOwner(clicked);
        // Returns false for anything else, so no item is spent and no effect plays.
        if (!(target instanceof AgeableMob beast) || Kinds.isEggEntity(beast)) return false;
        /* only babies and juveniles can be grown */
        if (!beast.m_6162_() && !DragonLife.isJuvenile(beast)) return false;
        /* off the server nothing grows, but the hit still counts */
        if (!(beast.f_19853_ instanceof ServerLevel level)) return true;

        /* clear the baby age, then finish any juvenile stage */
        if (beast.m_6162_()) beast.m_146762_(0);
        // Runs for every accepted mob, after the age reset.
        DragonLife.finishGrowing(beast);

        /* particles and a sound to show it worked */
        level.m_8767_(ParticleTypes.f_123748_, beast.m_20185_(), beast.m_20227_(0.5),
                beast.m_20189_(), 20, beast.m_20205_() * 0.5, beast.m_20206_() * 0.5,
                beast.m_20205_() * 0.5, 0.0);
        // The particles are centred at half the mob's height, with a spread of half its width and
        // height.
        beast.m_5496_(SoundEvents.f_11912_, 1f, 1f);

        // One item is taken unless the player's f_35937_ ability flag is set.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag flag) {
        // The text comes from the language file under this key.
        tooltip.add(new TranslatableComponent("item.solvilor.growth_treat.tip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
