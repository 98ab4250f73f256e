/*
 * Assigns each entity bone a body part from its name and its parent's part. It then turns a part
 * into a scale factor from a gene-to-factor map, applied once per part.
 */
package com.solvilor;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

/** The body parts a gene can change, by the bones of the entity that carry them. */
public final class BodyParts {
    public enum Part {WINGS, TAIL, NECK, HEAD, HORNS}

    private BodyParts() {}

    /** The part named by a bone name, or null for the torso, limbs and the like. */
    @Nullable
    public static Part named(String boneName) {
        String n = boneName.toLowerCase(Locale.ROOT);
        // Checks run in order, so a bone named tailwing is WINGS and one named headhorn is HORNS,
        // not HEAD.
        if (n.contains("wing") || n.contains("wmem")) return Part.WINGS;
        if (n.contains("tail")) return Part.TAIL;
        if (n.contains("neck")) return Part.NECK;
        if (n.contains("horn")) return Part.HORNS;
        if (n.contains("head")) return Part.HEAD;
        return null;
    }

    /** The effective part of a bone: child bones keep the parent's part, except a head or horns under a neck and horns under a head. */
    @Nullable
    public static Part of(String boneName, @Nullable Part parent) {
        Part own = named(boneName);
        if (parent == null) return own;
        return switch (parent) {
            // Under a head, any child that is not horns stays head, even one named neck.
            case HEAD -> own == Part.HORNS ? Part.HORNS : Part.HEAD;
            case NECK -> own == Part.HEAD || own == Part.HORNS ? own : Part.NECK;
            // Children of wings, tail or horns always keep the parent's part, whatever their own
            // name.
            default -> parent;
        };
    }

    /** The gene scaling a part. */
    public static String gene(Part part) {
        return switch (part) {
            case WINGS -> "Wings";
            case TAIL -> "Tail";
            case NECK -> "Neck";
            case HEAD -> "Head";
            case HORNS -> "Horns";
        };
    }

    /** The multiplier for a bone: its own gene, with a head under a neck not scaled by the neck a second time. */
    public static float scale(@Nullable Part bone, @Nullable Part parent, Map<String, Float> shapes) {
        // A bone sharing its parent's part gets 1, so a part's factor lands only on its topmost
        // bone.
        if (bone == null || bone == parent) return 1;
        float g = shapes.getOrDefault(gene(bone), 1f);
        // Example: Head 1.2 and Neck 1.5 give 0.8 here, so with the neck's 1.5 above it the head
        // ends at 1.2.
        if (bone == Part.HEAD && parent == Part.NECK) return g / shapes.getOrDefault("Neck", 1f);
        return g;
    }
}
