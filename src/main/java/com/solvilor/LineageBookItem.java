/*
 * Defines the lineage book item, which differs from a plain Item only in adding one grey,
 * translated line through its tooltip method.
 */
package com.solvilor;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The lineage book, with a grey tooltip line. */
public class LineageBookItem extends Item {

    public LineageBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The parent's method is not called, so this line is the only one added here. Its text
        // comes from the key item.solvilor.lineage_book.tip.
        tooltip.add(new TranslatableComponent("item.solvilor.lineage_book.tip").m_130940_(ChatFormatting.GRAY));
    }
}
