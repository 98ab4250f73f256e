/*
 * Pure helpers for breeding and ageing: personalities, titles, elder and nest stat bonuses, biome
 * colours, and a child's glow hue, boost and colour worked out from its parents. Nothing is stored
 * here; callers pass in the parents' values and their own Random, so a seeded Random gives
 * repeatable results.
 */
package com.solvilor;

import java.util.Random;

/**
 * Personalities, titles, elder and nest stat bonuses, biome colours and glow inheritance.
 */
public final class Nature {
    /** Every personality. */
    public static final String[] PERSONALITIES = {"brave", "lazy", "greedy", "shy"};

    /** How often a child rolls a fresh personality instead of inheriting one. */
    private static final double NEW_PERSONALITY = 0.08D;

    /** Chance of a glow colour mutation. */
    public static final double GLOW_MUTATION = 0.04D;

    /** The colours a glow colour is drawn from, as RGB. */
    private static final int[] GLOW_COLOURS = {0x3CC8FF, 0x2A5CFF, 0xA64CFF, 0xFF4CC4, 0xFF3B3B,
            0xFF9A2E, 0xFFE14C, 0x4CFF6A, 0x38FFD2};

    public static final int SPARK_STYLES = 3;

    /** The XP marks and their titles, lowest first. */
    private static final int[] TITLE_XP = {100, 300, 700, 1500};
    /**
     * Parallel to TITLE_XP: TITLES[i] is earned at TITLE_XP[i], so both arrays must keep the same
     * length and order.
     */
    private static final String[] TITLES = {"Seasoned", "Veteran", "Elite", "Legend"};

    /** Ticks alive before a dragon counts as an elder. */
    public static final int ELDER_TICKS = 24000 * 20;

    /** The stat bonus per elder parent. */
    private static final float ELDER_BONUS = 0.02F;

    /** The stat bonus a nest gives. */
    private static final float NEST_BONUS = 0.03F;

    public static final int FOUNDER_GENERATION = 5;

    /** The highest glow boost. */
    public static final float MAX_GLOW_BOOST = 1.0F;

    /** Nest kinds, each with the stat it raises and the eye colour it can give. */
    public enum Nest {
        /**
         * Each constant carries the stat it raises and the eye colour it can give, for callers to
         * read.
         */
        HOT("Damage", "amber"),
        COLD("Health", "sapphire"),
        WET("Speed", "emerald");

        /** The stat this nest raises. */
        public final String stat;
        /** The eye colour this nest can give. */
        public final String eyes;

        Nest(String stat, String eyes) {
            this.stat = stat;
            this.eyes = eyes;
        }
    }

    private Nature() {
    }

    /** A random personality. */
    public static String wildPersonality(Random random) {
        return PERSONALITIES[random.nextInt(PERSONALITIES.length)];
    }

    /**
     * One parent's personality at random, or a fresh one when that parent has none or by
     * chance.
     */
    public static String childPersonality(String mother, String father, Random random) {
        // Each parent is equally likely; an empty personality on the chosen side always forces a
        // fresh roll, and otherwise 8% of children roll fresh anyway, which may by chance land on
        // the parent's value.
        String chosen = random.nextBoolean() ? mother : father;
        if (chosen.isEmpty() || random.nextDouble() < NEW_PERSONALITY) {
            return wildPersonality(random);
        }
        return chosen;
    }

    /** The title a dragon has earned, or empty. */
    public static String title(int xp) {
        String title = "";
        // The loop keeps overwriting, so the highest mark reached wins: 750 XP passes 100, 300 and
        // 700 and gives Elite, while 99 XP leaves the empty string.
        for (int i = 0; i < TITLE_XP.length; i++) {
            if (xp >= TITLE_XP[i]) title = TITLES[i];
        }
        return title;
    }

    public static float elderStat(float stat, int elderParents) {
        // Each elder parent adds 0.02, capped at 1.35: a stat of 1.30 with three elder parents
        // gives 1.36, which becomes 1.35.
        return Math.min(1.35F, stat + ELDER_BONUS * elderParents);
    }

    /** The stat raised by a nest, capped where the elder bonus is. */
    public static float nestStat(float stat) {
        // A stat of 1.00 becomes 1.03, while 1.34 stops at 1.35.
        return Math.min(1.35F, stat + NEST_BONUS);
    }

    /** Whether a nest changes a dragon's eyes. */
    public static boolean nestChangesEyes(Random random) {
        // Each call is an independent roll against NEST_EYES.
        return random.nextDouble() < NEST_EYES;
    }

    /** Chance that a nest changes a dragon's eyes. */
    private static final double NEST_EYES = 0.25D;

    /** Standard deviation, in degrees, of a child's glow hue around its parents' hues. */
    private static final double GLOW_HUE_STEP = 15.0D;

    /** An RGB colour for a biome, chosen by words in its name. */
    public static int biomeColour(String biome) {
        // Checks run in this order and the first match wins, so a name holding both a snow word
        // and a forest word gets the snow colour; names matching nothing get the final colour.
        // Matching is a case-sensitive substring search.
        if (has(biome, "snow", "frozen", "ice")) return 0xDCE8F0;
        if (has(biome, "desert", "badlands", "beach")) return 0xC8A25C;
        if (has(biome, "swamp")) return 0x5C6B34;
        if (has(biome, "ocean", "river")) return 0x2E6C9A;
        if (has(biome, "jungle", "forest", "taiga", "grove")) return 0x2F7A38;
        if (has(biome, "mountain", "peaks", "hills", "stony", "cave")) return 0x7C7C80;
        if (has(biome, "nether", "crimson", "basalt", "soul")) return 0x8A2A22;
        return 0x7FA04A;
    }

    private static boolean has(String text, String... words) {
        for (String word : words) {
            if (text.contains(word)) return true;
        }
        return false;
    }

    /**
     * A child's glow hue: the circular mean of its parents' hues plus some noise, wrapped to
     * [-180, 180). Where the parents' hues cancel out, the mother's is used.
     */
    public static float childGlowHue(float mother, float father, Random random) {
        // Summing unit vectors averages hues on a circle: mother 170 and father -170 give x about
        // -1.97 and y 0, so the mean is 180 rather than the 0 a plain average would give.
        double x = Math.cos(Math.toRadians(mother)) + Math.cos(Math.toRadians(father));
        double y = Math.sin(Math.toRadians(mother)) + Math.sin(Math.toRadians(father));
        // Opposite hues such as 0 and 180 leave a near-zero vector with no direction, so the
        // mother's hue is used.
        double between = Math.hypot(x, y) < 1.0E-6
                ? mother : Math.toDegrees(Math.atan2(y, x));
        double hue = between + random.nextGaussian() * GLOW_HUE_STEP;
        // Java's % keeps the sign, so adding 360 before the second modulo keeps the value in [0,
        // 360) before the shift; 180 comes out as -180 and -190 as 170.
        return (float) (((hue + 180.0) % 360.0 + 360.0) % 360.0 - 180.0);
    }

    /**
     * A child's glow boost: mostly the stronger parent's, partly their average, plus a small
     * random rise, capped at 1.
     */
    public static float childGlowBoost(float mother, float father, Random random) {
        // Mother 0.4 and father 0.8 give 0.6 + 0.15 + 0.07 = 0.82; the absolute Gaussian term only
        // adds, so before the cap a child never falls below that sum.
        double boost = Math.max(mother, father) * 0.75D + (mother + father) / 2F * 0.25D
                + 0.07D + Math.abs(random.nextGaussian()) * 0.04D;
        return (float) Math.min(1.0D, boost);
    }

    public static int glowColour(Random random) {
        return GLOW_COLOURS[random.nextInt(GLOW_COLOURS.length)];
    }
}
