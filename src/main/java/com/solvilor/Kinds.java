/*
 * Decides whether an entity or an item stack is a dragon egg using two tests. The first passes if
 * any class in its hierarchy has a simple name containing "DragonEgg". The second passes if its
 * non-minecraft registry id has "egg" as a whole underscore-separated word in its path. Items must
 * also not be spawn eggs, which are ruled out both by class and by a "spawn" substring in the
 * path.
 */
package com.solvilor;

import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

/**
 * Recognises dragon eggs, as entities and as items, by class name or by
 * registry id.
 */
public final class Kinds {

    private Kinds() {
    }

    /** "egg" as a whole underscore-separated word of a registry path. */
    private static final Pattern EGG_PATH = Pattern.compile("(^|_)egg($|_)");

    /**
     * A living entity whose class hierarchy has a "DragonEgg" class, or whose
     * non-minecraft registry path names an egg.
     */
    public static boolean isEggEntity(Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return false;
        }
        // The walk stops at LivingEntity, so the shared base classes above it are never checked.
        for (Class<?> c = entity.getClass(); c != null && c != LivingEntity.class; c = c.getSuperclass()) {
            if (c.getSimpleName().contains("DragonEgg")) {
                return true;
            }
        }
        // Only reached when no class name matched.
        ResourceLocation id = EntityType.m_20613_(entity.m_6095_());
        // Example: a path of "nadder_egg" passes unless its id is a minecraft one.
        return !id.m_135827_().equals("minecraft") && EGG_PATH.matcher(id.m_135815_()).find();
    }

    /**
     * An item whose class hierarchy has a "DragonEgg" class, or whose
     * non-minecraft registry path names an egg and not a spawn egg.
     */
    public static boolean isEggItem(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        Item item = stack.m_41720_();
        // Checked before the class-name scan, so a spawn egg class whose name contains "DragonEgg"
        // is still rejected.
        if (item instanceof SpawnEggItem) {
            return false;
        }
        for (Class<?> c = item.getClass(); c != null && c != Item.class; c = c.getSuperclass()) {
            if (c.getSimpleName().contains("DragonEgg")) {
                return true;
            }
        }
        ResourceLocation id = item.getRegistryName();
        // A null id gives false. Example: "dragon_spawn_egg" is rejected for containing "spawn",
        // even though "egg" matches as a word.
        return id != null && !id.m_135827_().equals("minecraft")
                && !id.m_135815_().contains("spawn") && EGG_PATH.matcher(id.m_135815_()).find();
    }
}
