/*
 * Static readers for a genotype CompoundTag under fixed key names: whether it is decided, its size
 * factor, nature and eyes, and how many copies of a recessive it holds.
 */
package com.solvilor;

import net.minecraft.nbt.CompoundTag;

/** The genotype on a book: known values for some traits, recessives sometimes with masked copies. */
public final class Alleles {
    private Alleles() {}

    public static final String HEALTH = "Health", DAMAGE = "Damage", SPEED = "Speed", SIZE = "Size", FERTILITY = "Fertility";

    /**
     * Only Health, Damage and Speed are listed; Size and Fertility have keys of their own but are
     * not in this list.
     */
    public static final String[] STATS =
            {HEALTH, DAMAGE, SPEED};

    public static final String EYES = "Eyes", EYES_RIGHT = "EyesR", NATURE = "Nature";

    /** Whether the alleles have been decided yet. */
    public static boolean decided(CompoundTag a) {return a.m_128441_(HEALTH);}

    /** The size factor, 1 when none is set. */
    public static float size(CompoundTag a) {float size = a.m_128457_(SIZE); return size <= 0 ? 1 : size;}

    public static String nature(CompoundTag a) {return a.m_128461_(NATURE);}

    public static String eyes(CompoundTag a) {return a.m_128461_(EYES);}

    /**
     * A recessive shows only from two copies up, so a single copy is carried without showing.
     */
    public static int copies(CompoundTag a, Recessive r) {return a.m_128451_(r.key);}

    /** The recessive appears only when both genes are there. */
    public static boolean shows(CompoundTag a, Recessive r) {return copies(a, r) >= 2;}

    public static final String INBRED = "Inbred";
}
