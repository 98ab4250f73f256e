/*
 * Models dragon limbs as an enum whose ordinals give bit positions, so sets of lost limbs and
 * fitted prosthetics travel as int masks. Species names map to the limbs they have, and only tail
 * fins can be lost. canFly and canWalk read the lost and prosthetic masks together. starting and
 * side sort model bones into limbs by bone name, body part and pivot position.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The limbs a dragon can have, which ones each species has, and what losing
 * them means for walking and flying.
 */
public final class Limbs {

    private Limbs() {
    }

    /** Each limb, and the kind of limb it is. */
    public enum Limb {
        LEFT_WING("left wing", Kind.WING),
        RIGHT_WING("right wing", Kind.WING),
        LEFT_FRONT_LEG("left front leg", Kind.LEG),
        RIGHT_FRONT_LEG("right front leg", Kind.LEG),
        LEFT_BACK_LEG("left back leg", Kind.LEG),
        RIGHT_BACK_LEG("right back leg", Kind.LEG),
        LEFT_TAIL_FIN("left tail fin", Kind.TAIL_FIN),
        RIGHT_TAIL_FIN("right tail fin", Kind.TAIL_FIN);

        public final String label;
        public final Kind kind;

        Limb(String label, Kind kind) {
            this.label = label;
            this.kind = kind;
        }

        /** The bit this limb occupies in a limb mask. */
        public int bit() {
            // Example: LEFT_WING is 1, RIGHT_WING is 2, and so on up to LEFT_TAIL_FIN at 64 and
            // RIGHT_TAIL_FIN at 128. Reordering or inserting constants shifts every later bit, so
            // a mask built under one order reads as different limbs under another.
            return 1 << ordinal();
        }
    }

    public enum Kind {
        WING,
        LEG,
        TAIL_FIN
    }

    /**
     * These shared sets are never returned directly. of copies them into a fresh set with addAll.
     */
    private static final Set<Limb> FINS = EnumSet.of(Limb.LEFT_TAIL_FIN, Limb.RIGHT_TAIL_FIN);
    private static final Set<Limb> WINGS = EnumSet.of(Limb.LEFT_WING, Limb.RIGHT_WING);
    private static final Set<Limb> FRONT = EnumSet.of(Limb.LEFT_FRONT_LEG, Limb.RIGHT_FRONT_LEG);
    private static final Set<Limb> BACK = EnumSet.of(Limb.LEFT_BACK_LEG, Limb.RIGHT_BACK_LEG);

    /** All the limbs a species has; none for an unknown species. */
    public static Set<Limb> of(@Nullable String species) {
        // A new set is created on every call, so callers may change it. losable relies on this.
        Set<Limb> limbs = EnumSet.noneOf(Limb.class);
        if (species == null) {
            return limbs;
        }
        switch (species) {
            case "night_fury", "light_fury", "night_light" -> {
                limbs.addAll(WINGS);
                limbs.addAll(FRONT);
                limbs.addAll(BACK);
                limbs.addAll(FINS);
            }
            // No wings.
            case "speed_stinger", "speed_stinger_leader" -> {
                limbs.addAll(FRONT);
                limbs.addAll(BACK);
                limbs.addAll(FINS);
            }
            // Wings and back legs; no front legs.
            case "deadly_nadder", "skrill", "stinger", "nightmare", "monstrous_nightmare" -> {
                limbs.addAll(WINGS);
                limbs.addAll(BACK);
            }
            // Wings, front legs and back legs.
            default -> {
                limbs.addAll(WINGS);
                limbs.addAll(FRONT);
                limbs.addAll(BACK);
            }
        }
        return limbs;
    }

    /** The limbs of this species that can be lost: only its tail fins. */
    public static Set<Limb> losable(@Nullable String species) {
        Set<Limb> limbs = of(species);
        // Example: "night_fury" gives both tail fins, while "skrill" gives an empty set because it
        // has no fins to keep.
        limbs.retainAll(FINS);
        return limbs;
    }

    /** Both tail fins together as a mask. */
    public static final int FIN_BITS = Limb.LEFT_TAIL_FIN.bit() | Limb.RIGHT_TAIL_FIN.bit();

    /** The limbs whose bits are set in the mask. */
    public static Set<Limb> fromBits(int mask) {
        Set<Limb> out = EnumSet.noneOf(Limb.class);
        for (Limb limb : Limb.values()) {
            // Bits above the eighth limb have no enum constant and are ignored.
            if ((mask & limb.bit()) != 0) {
                out.add(limb);
            }
        }
        return out;
    }

    /** Lost and not replaced by a prosthetic. */
    public static boolean lacks(int lost, int prosthetics, Limb limb) {
        // Example: with lost 64 and prosthetics 0, LEFT_TAIL_FIN is lacking, but with prosthetics
        // 64 it is not.
        return (lost & limb.bit()) != 0 && (prosthetics & limb.bit()) == 0;
    }

    public static boolean canFly(int lost, int prosthetics, boolean ridden, boolean finNeedsRider) {
        // Passes 0 as auto, so when finNeedsRider is set, every prosthetic fin needs a rider.
        return canFly(lost, prosthetics, 0, ridden, finNeedsRider);
    }

    /**
     * Whether a dragon can fly. Every lost wing or fin must have a prosthetic;
     * when {@code finNeedsRider} is set, a prosthetic tail fin only works with a
     * rider unless its bit is set in {@code auto}. Legs do not matter.
     */
    public static boolean canFly(int lost, int prosthetics, int auto, boolean ridden, boolean finNeedsRider) {
        for (Limb limb : Limb.values()) {
            // Legs are skipped, and limbs that were never lost never block flight.
            if (limb.kind != Kind.LEG && (lost & limb.bit()) != 0) {
                if ((prosthetics & limb.bit()) == 0) {
                    return false;
                }
                // Example: with lost 64, prosthetics 64, auto 0 and finNeedsRider true, an
                // unridden dragon cannot fly but a ridden one can. With auto 64 it can fly
                // unridden. Wing prosthetics never need a rider.
                if (limb.kind == Kind.TAIL_FIN && finNeedsRider && !ridden && (auto & limb.bit()) == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether no leg is lost without a prosthetic. */
    public static boolean canWalk(int lost, int prosthetics) {
        // Only legs are checked. Lost wings or fins never stop walking.
        for (Limb limb : Limb.values()) {
            if (limb.kind == Kind.LEG && lacks(lost, prosthetics, limb)) {
                return false;
            }
        }
        return true;
    }

    /** The labels of the limbs in the mask, comma-separated. */
    public static String describe(int mask) {
        List<String> out = new ArrayList<>();
        // An EnumSet iterates in declaration order, so describe(192) gives "left tail fin, right
        // tail fin" and a mask of 0 gives an empty string.
        for (Limb limb : fromBits(mask)) {
            out.add(limb.label);
        }
        return String.join(", ", out);
    }

    /**
     * The limb that starts at this bone, if any: tail fins by name, wings where
     * the wing part begins, then arms and thighs by name on bones outside any
     * part. Nothing starts at a bone that is already inside a limb.
     */
    @Nullable
    public static Limb starting(String bone, boolean aboveLimb,
                                 @Nullable BodyParts.Part part, @Nullable BodyParts.Part partAbove,
                                 float pivotX, boolean holdsWing) {
        // A bone already inside a limb never starts another one.
        if (aboveLimb) {
            return null;
        }
        String name = bone.toLowerCase(Locale.ROOT);
        boolean left = side(bone, pivotX);
        // Checked before the part tests, so a bone named as a fin counts as one even inside a body
        // part.
        if (name.contains("tailwing") || name.contains("tailfin")) {
            return left ? Limb.LEFT_TAIL_FIN : Limb.RIGHT_TAIL_FIN;
        }
        // Only the topmost bone of the wings part starts a wing. Bones below it have partAbove set
        // to WINGS, fall through to the part test below, and give null.
        if (part == BodyParts.Part.WINGS && partAbove != BodyParts.Part.WINGS) {
            return left ? Limb.LEFT_WING : Limb.RIGHT_WING;
        }
        // Any other body part ends the search, so the arm and thigh names below only apply to
        // bones outside every part.
        if (part != null) {
            return null;
        }
        // Tested before the leg case. Example: "leftArm" gives LEFT_WING when holdsWing is true
        // and LEFT_FRONT_LEG when it is false.
        if (name.contains("arm") && holdsWing) {
            return left ? Limb.LEFT_WING : Limb.RIGHT_WING;
        }
        if (name.contains("arm")) {
            return left ? Limb.LEFT_FRONT_LEG : Limb.RIGHT_FRONT_LEG;
        }
        if (name.contains("thigh")) {
            return left ? Limb.LEFT_BACK_LEG : Limb.RIGHT_BACK_LEG;
        }
        return null;
    }

    /** True for left: stated by the bone's name, or by where the bone's own pivot lies when the name says neither. */
    public static boolean side(String bone, float pivotX) {
        String name = bone.toLowerCase(Locale.ROOT);
        // The words "left" and "right" are tested case-insensitively first, so "LeftWing" and
        // "wing_left" are both left.
        if (name.contains("left")) {
            return true;
        }
        if (name.contains("right")) {
            return false;
        }
        // The single-letter suffix is case-sensitive, so "WingL" is left but "Wingl" falls through
        // to the pivot test.
        if (bone.endsWith("L")) {
            return true;
        }
        if (bone.endsWith("R")) {
            return false;
        }
        // A pivot of exactly 0 counts as left.
        return pivotX >= 0;
    }
}
