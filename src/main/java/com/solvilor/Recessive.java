/*
 * Defines each recessive trait with its save key, label, competing group, kind and the chance a
 * wild dragon carries it. childCopies works out a child's copy count from its parents' counts plus
 * a small mutation chance. wildCopies seeds wild dragons with at most one copy. describe turns a
 * per-trait copy array into the label a child is shown with. Declaration order matters twice: it
 * decides which trait wins a shared group, and describe indexes its array by ordinal.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Recessive traits: a trait shows only with two copies. Traits that share a group
 * compete for it, and the first declared takes it.
 */
public enum Recessive {
    // Traits that change the body colour or its pattern.
    ALBINO("albino", "Albino", "colour"),
    BLACK("black", "Black", "colour"),
    GOLD("gold", "Gold", "colour"),
    PIEBALD("piebald", "Piebald", "pattern"),
    STRIPED("striped", "Striped", "pattern"),
    // Other looks, each in a group of its own.
    FRECKLES("freckles", "Freckled", "freckles"),
    GRADIENT("gradient", "Gradient", "gradient"),
    SEASONAL("seasonal", "Seasonal", "seasonal"),
    SHIFTING("shifting", "Colour-shifting", "shifting"),
    CAMOUFLAGE("camouflage", "Camouflaged", "camouflage"),
    DORMANT("dormant", "Dormant-glow", "dormant"),
    /**
     * LEUCISTIC and ERYTHRISTIC share the colour group but come after ALBINO, BLACK and GOLD, so
     * they show only when none of those three has two copies.
     */
    LEUCISTIC("leucistic", "Leucistic", "colour"),
    ERYTHRISTIC("erythristic", "Erythristic", "colour"),
    // Shows only once grown.
    EMBER("ember", "Ember Scales", "ember", Kind.ADULT, 0.08),
    // Shows only in old age.
    SILVERING("silvering", "Silvering", "silvering", Kind.ELDER, 0.08),
    // Disorders: harmful with two copies; carriers show nothing.
    FRAIL("frail", "Frail", "frail", Kind.DISORDER, 0.12),
    BRITTLE_WINGS("brittle_wings", "Brittle Wings", "brittle_wings", Kind.DISORDER, 0.12),
    CLOUDED_EYES("clouded_eyes", "Clouded Eyes", "clouded_eyes", Kind.DISORDER, 0.12);

    /** Chance that a child with fewer than two copies gains one by mutation. */
    public static final double MUTATION = 0.005;

    public final String key;
    public final String label;
    public final String group;
    public final Kind kind;
    public final double wildCarriers;
    /**
     * The wild carrier chance used by the LOOK constructor; the other kinds pass theirs
     * explicitly.
     */
    private static final double WILD_CARRIER_DEFAULT = 0.15;

    /** When a trait may express once present, beyond the two-copies shared by all. */
    public enum Kind {
        /** Any age: a visible look. */
        LOOK,
        /** Shows once grown. */
        ADULT,
        /** Shows in old age. */
        ELDER,
        /** A disorder that harms a dragon with two copies. */
        DISORDER
    }

    Recessive(String key, String label, String group) {
        this(key, label, group, Kind.LOOK, WILD_CARRIER_DEFAULT);
    }

    Recessive(String key, String label, String group, Kind kind, double wildCarriers) {
        this.key = key;
        this.label = label;
        this.group = group;
        this.kind = kind;
        this.wildCarriers = wildCarriers;
    }

    public boolean isDisorder() {
        return this.kind == Kind.DISORDER;
    }

    public String note() {
        return switch (this) {
            case EMBER -> "appears once grown";
            case SILVERING -> "appears in old age";
            case FRAIL -> "-25% health";
            case BRITTLE_WINGS -> "-20% speed";
            case CLOUDED_EYES -> "clouded eyes, -50% sight range";
            default -> "";
        };
    }

    /** Wild dragons carry it at random: one copy or none, never two. */
    public int wildCopies(Random random) {
        // At 0.15, about 15 wild dragons in 100 carry one copy.
        return random.nextDouble() < this.wildCarriers ? 1 : 0;
    }

    /**
     * A child's copies: each parent passes one with a chance of half its copies,
     * and a child short of two may gain one more by mutation.
     */
    public static int childCopies(int inMother, int inFather, Random random) {
        // Each parent adds at most one copy and mutation is tried only below two, so the result is
        // always 0 to 2. Two carriers give 1 half the time, and that 1 becomes 2 with chance
        // 0.005.
        int copies = (passes(inMother, random) ? 1 : 0) + (passes(inFather, random) ? 1 : 0);
        if (copies < 2 && random.nextDouble() < MUTATION) {
            copies++;
        }
        return copies;
    }

    private static boolean passes(int inParent, Random random) {
        // nextInt(2) gives 0 or 1, so a parent with 0 copies never passes, one with 1 passes half
        // the time, and one with 2 always does.
        return random.nextInt(2) < inParent;
    }

    /**
     * The look a child is born with: at most one trait per group shows, the first
     * declared taking it. Carried traits are listed after.
     */
    public static String describe(int[] copies) {
        List<String> shown = new ArrayList<>();
        List<String> carried = new ArrayList<>();
        Set<String> usedGroups = new HashSet<>();
        // Declaration order decides which trait wins a shared group.
        for (Recessive gene : Recessive.values()) {
            // copies must hold one entry per constant, in declaration order.
            int count = copies[gene.ordinal()];
            // A two-copy trait whose group is already taken falls to the carried list: ALBINO and
            // GOLD both doubled give "Albino + Gold".
            if (count >= 2 && usedGroups.add(gene.group)) {
                shown.add(gene.label);
            } else if (count >= 1) {
                carried.add(gene.label);
            }
        }
        String text = String.join(" ", shown);
        if (!carried.isEmpty()) {
            // With nothing shown, the carried list is prefixed "Carries: ", so one GOLD copy alone
            // gives "Carries: Gold"; no copies at all give an empty string.
            text += (text.isEmpty() ? "Carries: " : " + ") + String.join(", ", carried);
        }
        return text;
    }
}
