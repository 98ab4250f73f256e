/*
 * Breeds dragon traits with pure functions that take parents' values and a caller's Random. Stats
 * and size come from a noisy mean of the parents. Colour mixes are averaged, flattened and
 * jittered by halves and childMix, then cut and renormalised by tidy. Throwback helpers list
 * ancestors in a generation band and blend their mixes. Relatedness and kinship walk pedigrees
 * through a caller's parentsOf function, and relatedness feeds childStat's inbreeding cut.
 */
package com.solvilor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;

/**
 * A dragon's inheritance, as pure functions over the parents' traits — no
 * world, no entities, no randomness the caller doesn't supply.
 *
 * Colours live here as {@code colour name → share} maps; the mix arithmetic,
 * the tidy, the eye rule and the kinship coefficient are all here.
 */
public final class Heredity {

    /** Eye colours, in palette order. */
    public static final String[] EYES = {"amber", "emerald", "sapphire", "violet", "crimson"};

    /** Relatedness from which {@link #childStat} applies an inbreeding penalty. */
    public static final double INBRED_FROM = 0.125;

    /** The chance a child draws a random eye colour instead of a parent's. */
    private static final double EYE_MUTATION = 0.12;

    /** How many generations {@link #relatedness} looks back. */
    private static final int DEPTH = 4;

    /** A colour below this share of the total is dropped from a mix (the
     *  strongest colour is always kept). */
    public static final double FAINTEST_COLOUR = 0.02;

    /** The most colours one mix keeps. */
    public static final int MOST_COLOURS = 14;

    /** Exponent applied to each averaged share; below 1 it pulls a mix toward
     *  even. */
    public static final double FADE_POWER = 0.77;

    public static final double THROWBACK = 0.02;
    /* the generation band a throwback may reach back into */
    public static final int THROWBACK_FROM = 5;
    public static final int THROWBACK_TO = 12;
    /** The ancestor's weight in a throwback mix; the rest is the child's own. */
    public static final double THROWBACK_SHARE = 0.85;

    public static final double CHIMERA = 0.25 / 75.0;

    /** How deep {@link #kinship} recurses before giving up. */
    private static final int KINSHIP_DEPTH = 40;

    private Heredity() {}

    /**
     * Narrows to float after clamping.
     */
    private static float clamp(double v, double lo, double hi) {
        return (float) Math.max(lo, Math.min(hi, v));
    }

    /** A stat for a dragon taken from the world rather than bred: a roll around
     *  1.0, kept within 0.9..1.1. */
    public static float wildStat(Random rng) {
        // A standard deviation of 0.05 puts the 0.9..1.1 bounds at two deviations, so about one
        // roll in twenty is clamped.
        return clamp(1.0 + rng.nextGaussian() * 0.05, 0.9, 1.10);
    }

    /**
     * One stat for a child: the parents' mean plus a little Gaussian noise,
     * nudged slightly up.
     *
     * <p>{@code relatedness} is the parents' coefficient in {@code [0,1]}: below
     * {@link #INBRED_FROM} it costs nothing; at and above it the stat is cut by
     * {@code 0.3 × min(0.5, relatedness)}. The result is clamped to
     * {@code [0.7, 1.35]}.
     */
    public static float childStat(float motherV, float fatherV, double relatedness,
                                  Random rng) {
        // Parents 1.0 and 1.2 give a mean of 1.1. The noise has a standard deviation of 0.04, plus
        // a fixed 0.005.
        double mean = (motherV + fatherV) / 2.0F;
        double bred = mean + rng.nextGaussian() * 0.04 + 0.005;
        if (relatedness >= INBRED_FROM) {
            // Full siblings have relatedness 0.5, which cuts the stat by 15% (×0.85). At 0.125 the
            // cut is about 3.75%, and below it there is none.
            bred *= 1.0 - 0.3 * Math.min(0.5, relatedness);
        }
        return clamp(bred, 0.7, 1.35);
    }

    /** Size: the parents' midpoint with a little noise, kept within 0.8..1.2. */
    public static float childSize(float motherV, float fatherV, Random rng) {
        return clamp((motherV + fatherV) / 2.0F + rng.nextGaussian() * 0.05,
                0.8, 1.2);
    }

    /**
     * A child's colour mix: the parents' mixes averaged and flattened (see
     * {@link #halves}), each share then scaled by exp(Gaussian) so the child
     * varies, and the result tidied. Colour names are opaque keys — mixing
     * never parses them.
     */
    public static LinkedHashMap<String, Double> childMix(Map<String, Double> motherMix,
                                                         Map<String, Double> fatherMix,
                                                         Random rng) {
        Map<String, Double> blend = halves(motherMix, fatherMix);
        // Each share is multiplied by exp(N(0, 0.25)). The median factor is 1, and one deviation
        // either way is about ×0.78 or ×1.28. tidy renormalises afterwards.
        blend.replaceAll((c, v) -> v * Math.exp(rng.nextGaussian() * 0.25));
        return tidy(blend);
    }

    /**
     * The expected colour mix — {@link #childMix} without the jitter. Colours
     * no parent carries do not appear in the child.
     */
    public static LinkedHashMap<String, Double> expectedMix(Map<String, Double> motherMix,
                                                            Map<String, Double> fatherMix) {
        return tidy(halves(motherMix, fatherMix));
    }

    private static Map<String, Double> halves(Map<String, Double> m, Map<String, Double> f) {
        Map<String, Double> blend = new HashMap<>();
        // Each parent contributes half of each share. Colours carried by both add together.
        m.forEach((c, v) -> blend.merge(c, v / 2.0, Double::sum));
        f.forEach((c, v) -> blend.merge(c, v / 2.0, Double::sum));
        // flatten the mix toward even
        blend.replaceAll((c, s) -> Math.pow(s, FADE_POWER));
        return blend;
    }

    /**
     * A mix ranked by share, cut to {@link #MOST_COLOURS} and to colours of at
     * least {@link #FAINTEST_COLOUR} of the total (the strongest is always
     * kept), then renormalised to sum to one. Deterministic.
     */
    public static LinkedHashMap<String, Double> tidy(Map<String, Double> mix) {
        List<Map.Entry<String, Double>> ranked = new ArrayList<>(mix.entrySet());
        // Largest share first, so both cut-offs below can stop the loop.
        ranked.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        // The faintness test is relative to the whole mix, before anything is dropped.
        double total = ranked.stream().mapToDouble(Map.Entry::getValue).sum();
        LinkedHashMap<String, Double> out = new LinkedHashMap<>();
        for (var e : ranked) {
            if (out.size() >= MOST_COLOURS) break;
            // The first colour always passes, so a non-empty mix never tidies to empty.
            if (!out.isEmpty() && e.getValue() / total < FAINTEST_COLOUR) break;
            out.put(e.getKey(), e.getValue());
        }
        double kept = out.values().stream().mapToDouble(Double::doubleValue).sum();
        // Kept shares sum to one. An empty mix comes back empty.
        out.replaceAll((c, v) -> v / kept);
        return out;
    }

    /* THE THOROUGHBRED **************************/

    /**
     * The ancestors between {@code lo} and {@code hi} generations up, of the two
     * parents, as {@code key → generation} (parents are generation 1).
     * Deterministic — the caller draws the rarity.
     */
    public static <K> Map<K, Integer> ancestorsBetween(K mother, K father, Function<K, List<K>> parentsOf,
                                                       int lo, int hi) {
        Map<K, Integer> seen = new LinkedHashMap<>();
        Deque<K> queue = new ArrayDeque<>();
        // The parents are generation 1. If mother and father are the same key, it is enqueued
        // once.
        for (K p : List.of(mother, father)) if (seen.putIfAbsent(p, 1) == null) queue.add(p);
        while (!queue.isEmpty()) {
            K key = queue.remove();
            int gen = seen.get(key);
            // Breadth-first order means a key's first generation is its nearest. Ancestors
            // reachable by several paths keep the smallest.
            if (gen >= hi) continue;               // nothing past the band is worth keeping
            for (K parent : parentsOf.apply(key))
                if (seen.putIfAbsent(parent, gen + 1) == null) queue.add(parent);
        }
        Map<K, Integer> out = new LinkedHashMap<>();
        // With lo=5 and hi=12, only great-great-great-grandparents and older, up to twelve
        // generations back, are returned.
        seen.forEach((key, gen) -> { if (gen >= lo && gen <= hi) out.put(key, gen); });
        return out;
    }

    /**
     * A throwback's colours: mostly the ancestor's mix, with a dash of its own.
     */
    public static LinkedHashMap<String, Double> throwbackMix(Map<String, Double> ancestorMix,
                                                             Map<String, Double> clutchMix) {
        Map<String, Double> blend = new HashMap<>();
        ancestorMix.forEach((c, v) -> blend.merge(c, v * THROWBACK_SHARE, Double::sum));
        // Ancestor {gold:1} and clutch {red:1} give gold 0.85 and red 0.15 before tidying.
        clutchMix.forEach((c, v) -> blend.merge(c, v * (1.0 - THROWBACK_SHARE), Double::sum));
        return tidy(blend);
    }

    /* EYES *****************************************************************/

    /** One parent's colour at a locus: either of its two, by a coin flip. */
    public static String passColour(String dominant, String recessive, Random rng) {
        // A fair coin picks one of the parent's two colours.
        return rng.nextBoolean() ? dominant : recessive;
    }

    /** The chance a child gets {@code colour} at a locus from at least one
     *  parent, given each parent's pair: a parent passes it with chance equal
     *  to the fraction of its pair that is that colour. */
    public static double colourChance(String colour, String[] mother, String[] father) {
        // Pairs {red, blue} and {red, blue} pass red with chance 1 - 0.5×0.5 = 0.75. A parent with
        // {red, red} makes it certain.
        return 1.0 - (1.0 - share(colour, mother)) * (1.0 - share(colour, father));
    }

    private static double share(String colour, String[] pair) {
        // Counts how much of the pair is the colour: 0, 0.5 or 1.
        return ((pair[0].equals(colour) ? 1 : 0) + (pair[1].equals(colour) ? 1 : 0)) / 2.0;
    }

    /** A child's eye colour: most often a parent's; occasionally a random one
     *  from {@link #EYES}. */
    public static String childEyes(String motherEyes, String fatherEyes, Random rng) {
        // A mutation draw may land on a parent's colour anyway. Otherwise a fair coin picks mother
        // or father.
        if (rng.nextDouble() < EYE_MUTATION) return EYES[rng.nextInt(EYES.length)];
        return rng.nextBoolean() ? motherEyes : fatherEyes;
    }

    /* KINSHIP **************************************************************/

    /**
     * The kinship coefficient between two animals, by the usual recursion,
     * memoised:
     * <ul>
     *   <li>either missing, or deeper than {@link #KINSHIP_DEPTH} → 0</li>
     *   <li>the same animal twice → {@code (1 + F) / 2}, where {@code F} is the
     *       kinship of its two parents</li>
     *   <li>different animals → half the sum of the kinships of the younger
     *       one's parents with the other; if the younger has no parents, the
     *       other's parents are used instead</li>
     * </ul>
     * {@code generation} decides which animal is younger: the larger value.
     */
    public static <K> double kinship(K a, K b, Function<K, List<K>> parentsOf,
                                     Function<K, Integer> generation) {
        return kinship(a, b, parentsOf, generation, new HashMap<>(), 0);
    }

    private static <K> double kinship(K a, K b, Function<K, List<K>> parentsOf,
                                      Function<K, Integer> generation,
                                      Map<List<K>, Double> memo, int depth) {
        // The depth cap bounds recursion even when pedigrees loop.
        if (a == null || b == null || depth > KINSHIP_DEPTH) return 0;
        // Memo keys are ordered pairs. Both orders are stored once computed.
        List<K> key = List.of(a, b);
        Double known = memo.get(key);
        if (known != null) return known;

        double result;
        if (a.equals(b)) {
            // the same animal twice: one half, plus half its own inbreeding
            List<K> parents = parentsOf.apply(a);
            // Only a full pair of parents contributes inbreeding. A founder with no parents has
            // self-kinship 0.5.
            double inbreeding = parents.size() == 2
                    ? kinship(parents.get(0), parents.get(1), parentsOf, generation, memo, depth + 1)
                    : 0;
            result = (1 + inbreeding) / 2;
        } else {
            // recurse into the younger animal (the higher generation number),
            // against its partner; fall back to the other side if it has no parents
            K descend = a, partner = b;
            // On equal generations, a stays the one whose parents are followed.
            if (generation.apply(b) > generation.apply(a)) { descend = b; partner = a; }
            List<K> parents = parentsOf.apply(descend);
            if (parents.isEmpty()) {
                List<K> partnerParents = parentsOf.apply(partner);
                if (partnerParents.isEmpty()) {
                    result = 0;
                } else {
                    double sum = 0;
                    for (K p : partnerParents) sum += kinship(p, descend, parentsOf, generation, memo, depth + 1);
                    result = sum / 2;
                }
            } else {
                double sum = 0;
                // Child C of unrelated founders P and Q has kinship with P of (k(P,P) + k(Q,P)) /
                // 2 = (0.5 + 0) / 2 = 0.25.
                for (K p : parents) sum += kinship(p, partner, parentsOf, generation, memo, depth + 1);
                result = sum / 2;
            }
        }
        memo.put(key, result);
        // Stores the same result under (b, a) as well.
        memo.put(List.of(b, a), result);   // kinship is symmetric; share the entry
        return result;
    }

    /** How related two animals are: the sum of {@code 0.5^(da + db)} over their
     *  shared ancestors within {@link #DEPTH} generations, capped at 1. */
    public static <K> double relatedness(K mother, K father, Function<K, List<K>> parentsOf) {
        // only shared ancestors count
        Set<K> shared = new HashSet<>(ancestors(mother, parentsOf, Set.of()).keySet());
        // The shared set can include the mother or father themselves, at generation 0, when one
        // descends from the other.
        shared.retainAll(ancestors(father, parentsOf, Set.of()).keySet());
        // The second pass stops at shared ancestors, so their own ancestors are not counted again
        // through them. Half-siblings with common parent P score only 0.5² = 0.25 from P.
        Map<K, Integer> a = ancestors(mother, parentsOf, shared);
        Map<K, Integer> b = ancestors(father, parentsOf, shared);
        double r = 0;
        for (K k : shared) {
            Integer da = a.get(k), db = b.get(k);
            // Ancestors reached only behind a stopping point lack a distance on one side and are
            // skipped.
            if (da != null && db != null) r += Math.pow(0.5, da + db);
        }
        // Deep inbreeding can push the sum above 1, so it is capped.
        return Math.min(1, r);
    }

    /** The start and every ancestor within {@link #DEPTH} generations, each at
     *  its minimum generation (the start is 0, parents are 1). Ancestors in
     *  {@code stopAt} are recorded but not expanded. */
    private static <K> Map<K, Integer> ancestors(K start, Function<K, List<K>> parentsOf,
                                                 Set<K> stopAt) {
        Map<K, Integer> found = new HashMap<>();
        Deque<K> queue = new ArrayDeque<>();
        // The start is recorded at generation 0, so it can itself be a shared ancestor.
        found.put(start, 0);
        queue.add(start);
        while (!queue.isEmpty()) {
            K key = queue.remove();
            // Stopping keys are recorded but not expanded, and nothing past DEPTH generations is
            // expanded.
            if (stopAt.contains(key) || found.get(key) >= DEPTH) continue;
            for (K p : parentsOf.apply(key))
                if (found.putIfAbsent(p, found.get(key) + 1) == null) queue.add(p);
        }
        return found;
    }
}
