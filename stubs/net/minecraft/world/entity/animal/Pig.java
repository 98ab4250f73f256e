/* Stand-in for Minecraft 1.18.2: Pig, an ordinary animal that eats carrots and breeds. */
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }

    /**
     * Only carrots here, while the game's pig also eats potatoes and beetroots.
     */
    @Override public boolean m_6898_(ItemStack stack) { return stack.m_41720_() == Items.f_42619_; }
    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return EntityType.f_20510_.m_20615_(level); }
}
