/*
 * Stores a parent record under the SolviLor key, either in an entity's persistent data or in an
 * item stack's tag, and reads it back. The readers return null when there is no record.
 */
package com.solvilor;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** Reads and writes the parent record on entities and item stacks. */
public final class Parents {
    public static final String KEY = "SolviLor";

    private Parents() {}

    /** A record naming the parents; B is absent for a lone parent. */
    public static CompoundTag make(UUID a, @Nullable UUID b) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("A", a);
        // B is left out for a lone parent, so readers tell the two cases apart by its absence.
        if (b != null) {
            tag.m_128362_("B", b);
        }
        return tag;
    }

    @Nullable
    public static CompoundTag of(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128441_(KEY) ? data.m_128469_(KEY).m_6426_() : null;
    }

    @Nullable
    public static CompoundTag of(ItemStack stack) {
        // A stack may have no tag at all, which counts as no record.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(KEY) ? tag.m_128469_(KEY).m_6426_() : null;
    }

    public static void set(Entity entity, CompoundTag parents) {
        entity.getPersistentData().m_128365_(KEY, parents.m_6426_());
    }

    public static void set(ItemStack stack, CompoundTag parents) {
        stack.m_41784_().m_128365_(KEY, parents.m_6426_());
    }
}
