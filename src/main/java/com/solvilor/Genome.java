/*
 * Keeps a creature's heredity in one flat NBT compound. Each gene name joined with an allele
 * suffix holds one float copy, and the bare gene name holds the value shown. Wild genomes come
 * from wild. Children come from child, which upgrades both parents in place, then passes each
 * recessive count, stat, shape and eye allele through passes, passStat and passEyes, logs rare
 * mutations as code strings, and stores shown values computed by shown and shownEyes. eyeOdds and
 * statRange preview a pairing over the four allele combinations without randomness, while
 * describeMutation and grade turn stored values into readable text.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Two-allele genetics stored in a flat NBT compound. Each stat, body shape and eye colour
 * is carried as two copies; a parent hands its child one copy of each at random, with a
 * little noise and the occasional larger mutation.
 */
public final class Genome {

    private Genome() {
    }

    /**
     * Allele suffixes appended to a gene name to form its key, so the two Health copies live under
     * "HealthA" and "HealthB".
     */
    public static final String A = "A";
    public static final String B = "B";

    /** Keys of the two eye colour alleles. */
    public static final String EYE_A = "EyeA";
    public static final String EYE_B = "EyeB";
    /**
     * Holds the child's inbreeding coefficient as a float, written by child.
     */
    public static final String INBREEDING = "Inbreeding";
    /**
     * Holds a list of string codes such as "stat:Speed:+" or "eyes:amber", written by child only
     * when a mutation happened.
     */
    public static final String MUTATIONS = "Mutations";

    /** Stat genes, each two alleles. */
    public static final String[] GENES = {"Health", "Damage", "Speed", "Size", "Fertility"};

    /**
     * Body shape: the length / size of each part. Stored like the stats, two alleles with
     * one passed to each child and the shown value their average, but never lowered by
     * inbreeding.
     */
    public static final String WINGS = "Wings";
    public static final String TAIL = "Tail";
    public static final String NECK = "Neck";
    public static final String HEAD = "Head";
    public static final String HORNS = "Horns";
    public static final String[] SHAPES = {WINGS, TAIL, NECK, HEAD, HORNS};

    /**
     * Eye colours in dominance order: of two alleles, the one earlier in this list shows.
     * Unknown colours rank after all listed ones.
     */
    public static final List<String> EYE_DOMINANCE =
            List.of("", "amber", "emerald", "sapphire", "violet", "crimson");

    /** The standard deviation of the small random departure from the passed allele. */
    private static final double SMALL_MUTATION = 0.03;
    /** The chance that a passed allele takes a larger jump up or down. */
    private static final double BIG_MUTATION_CHANCE = 0.02;
    /** The chance that a passed eye allele mutates into a random colour. */
    private static final double EYE_MUTATION = 0.04;

    /** The chance that each eye allele of a wild genome carries a colour instead of the plain one. */
    private static final double WILD_EYE_CARRIER = 0.06;

    /**
     * Inbreeding depression: stat genes (other than size) shown at up to this fraction less,
     * reached at an inbreeding of {@link #MOST_DEPRESSION_AT}.
     */
    private static final double DEPRESSION = 0.6;
    private static final double MOST_DEPRESSION_AT = 0.25;

    /** The lowest value an allele may take when passed to a child. */
    public static double copyLow(String gene) {
        // Passed alleles may range wider than shown values: a Health allele can reach 1.5, but
        // shownHigh caps the shown value at 1.4, so two top alleles still show 1.4. Names not
        // listed take the default bounds.
        return switch (gene) { case "Health" -> 0.6; case "Damage" -> 0.6; case "Speed" -> 0.6;
            case "Size" -> 0.75; case "Fertility" -> 0.6;
            case HORNS -> 0.5;
            case WINGS, TAIL, NECK, HEAD -> 0.75;
            default -> 0.6; };
    }

    /** The highest value an allele may take when passed to a child. */
    public static double copyHigh(String gene) {
        return switch (gene) { case "Health" -> 1.5; case "Damage" -> 1.5; case "Speed" -> 1.5; case "Size" -> 1.25; case "Fertility" -> 1.5;
            case HORNS -> 1.7;
            case WINGS, TAIL -> 1.35;
            case NECK, HEAD -> 1.3;
            default -> 1.5; };
    }

    /** The lowest shown value of a gene. */
    public static double shownLow(String gene) {
        // These bounds are what shown clamps the averaged, depressed value into; unlisted genes
        // take 0.7 to 1.4.
        return switch (gene) { case "Size" -> 0.8; case HORNS -> 0.6; case WINGS, TAIL, NECK, HEAD -> 0.8;
            default -> 0.7; };
    }

    /** The highest shown value of a gene. */
    public static double shownHigh(String gene) {
        return switch (gene) { case "Size" -> 1.2; case HORNS -> 1.6; case WINGS, TAIL -> 1.3; case NECK, HEAD -> 1.25;
            default -> 1.4; };
    }

    /**
     * A linear scan over SHAPES, used to keep shapes free of inbreeding depression and to tag
     * their mutations "shape:" rather than "stat:".
     */
    public static boolean isShape(String gene) {
        for (String shape : SHAPES) {
            if (shape.equals(gene)) {
                return true;
            }
        }
        return false;
    }

    /** The spread of a wild body part around neutral; horns vary far more than the rest. */
    private static double wildSpread(String shape) {
        return shape.equals(HORNS) ? 0.12 : 0.045;
    }

    /**
     * Narrows to float because every allele and shown value is stored as an NBT float.
     */
    private static float clamp(double v, double lo, double hi) {
        return (float) Math.max(lo, Math.min(hi, v));
    }

    /**
     * Reads the float stored under the gene name joined with the allele suffix A or B.
     */
    public static float copy(CompoundTag g, String gene, String allele) {
        return g.m_128457_(gene + allele);
    }

    /** True once a genome carries both alleles of every stat gene and both eye alleles. */
    public static boolean complete(CompoundTag g) {
        // Shape alleles are not checked here, so a genome can count as complete while still
        // lacking shapes.
        for (String gene : GENES) {
            if (!g.m_128441_(gene + A) || !g.m_128441_(gene + B)) {
                return false;
            }
        }
        return g.m_128441_(EYE_A) && g.m_128441_(EYE_B);
    }

    /**
     * Brings an older genome up to the two-allele form, filling only what is missing.
     * Returns whether anything was added.
     */
    public static boolean upgrade(CompoundTag g) {
        boolean changed = false;
        // seed missing stat alleles from the shown value, or neutral if it is absent or not positive
        for (String gene : GENES) {
            // A shown value that is missing, zero or negative becomes neutral 1.0, so both seeded
            // alleles reproduce any positive shown value.
            float shown = g.m_128441_(gene) ? g.m_128457_(gene) : 1.0f;
            if (shown <= 0f) {
                shown = 1.0f;
            }
            if (!g.m_128441_(gene + A)) {
                g.m_128350_(gene + A, shown);
                changed = true;
            }
            if (!g.m_128441_(gene + B)) {
                g.m_128350_(gene + B, shown);
                changed = true;
            }
        }
        // a genome without shape alleles is seeded neutral
        for (String shape : SHAPES) {
            // Only the A allele is tested; when it is missing, B and the shown value are also
            // overwritten with neutral, keeping the three keys consistent.
            if (!g.m_128441_(shape + A)) {
                g.m_128350_(shape + A, 1.0f);
                g.m_128350_(shape + B, 1.0f);
                g.m_128350_(shape, 1.0f);
                changed = true;
            }
        }
        // If either eye allele is missing, both are rewritten from the flat "Eyes" string, so a
        // single existing allele is replaced too.
        if (!g.m_128441_(EYE_A) || !g.m_128441_(EYE_B)) {
            // both alleles take the flat eye colour
            String colour = g.m_128461_("Eyes");
            g.m_128359_(EYE_A, colour);
            g.m_128359_(EYE_B, colour);
            changed = true;
        }
        return changed;
    }

    /**
     * Averages the alleles, then scales performance genes down by up to 60 percent, rising
     * linearly to the full cut at inbreeding 0.25; negative inbreeding counts as none. For
     * example, Health alleles 1.2 and 1.0 at inbreeding 0.125 average 1.1, and times 1 − 0.6 ×
     * 0.125 / 0.25 = 0.7 give 0.77. At inbreeding 0.5 the factor stops at 0.4.
     */
    public static float shown(String gene, double a, double b, double inbreeding) {
        double v = (a + b) / 2.0;
        // size and body shape are not affected by inbreeding;
        // only performance genes feel the kin-breeding toll
        if (!gene.equals("Size") && !isShape(gene)) {
            v *= 1.0 - DEPRESSION * Math.min(1.0, Math.max(0.0, inbreeding) / MOST_DEPRESSION_AT);
        }
        return clamp(v, shownLow(gene), shownHigh(gene));
    }

    /** The eye colour shown for two alleles: the more dominant one. */
    public static String shownEyes(String a, String b) {
        // indexOf gives −1 for a colour not in the list, which is moved to size() so it ranks
        // after every listed one. Violet (4) against amber (1) shows amber; ties, including two
        // unknown colours, return a.
        int ia = EYE_DOMINANCE.indexOf(a);
        int ib = EYE_DOMINANCE.indexOf(b);
        if (ia < 0) {
            ia = EYE_DOMINANCE.size();
        }
        if (ib < 0) {
            ib = EYE_DOMINANCE.size();
        }
        return ia <= ib ? a : b;
    }

    /** The letter grade of a stat value. */
    public static String grade(double v) {
        // Thresholds are checked from the top down, so the first one met wins: 1.1 fails 1.25 and
        // 1.15 but meets 1.05, grading B. Anything below 0.85 is E.
        if (v >= 1.25) {
            return "S";
        }
        if (v >= 1.15) {
            return "A";
        }
        if (v >= 1.05) {
            return "B";
        }
        if (v >= 0.95) {
            return "C";
        }
        if (v >= 0.85) {
            return "D";
        }
        return "E";
    }

    /**
     * A genome without a mutation list reads as an empty list here.
     */
    public static List<String> mutations(CompoundTag g) {
        List<String> out = new ArrayList<>();
        // 8 is the NBT string tag type
        ListTag l = g.m_128437_(MUTATIONS, 8);
        for (int i = 0; i < l.size(); i++) {
            out.add(l.m_128778_(i));
        }
        return out;
    }

    /** A mutation code ({@code trait:<key>}, {@code stat:Speed:+}) as readable text. */
    public static String describeMutation(String code) {
        // Codes split on colons into a kind, a gene or key, and for stat and shape a sign.
        // Anything unmatched, including codes with too few parts, is returned unchanged.
        String[] p = code.split(":");
        if (p.length >= 2 && p[0].equals("trait")) {
            // Trait keys are looked up among the Recessive values for a label; an unknown key
            // falls back to the raw key.
            for (Recessive tr : Recessive.values()) {
                if (tr.key.equals(p[1])) {
                    return tr.label + " gene";
                }
            }
            return p[1] + " gene";
        }
        if (p.length >= 2 && p[0].equals("eyes")) {
            return p[1] + " eyes";
        }
        if (p.length >= 3 && p[0].equals("shape")) {
            boolean up = p[2].equals("+");
            // Any shape part not named here, Horns included, takes the horns wording.
            return switch (p[1]) {
                case WINGS -> up ? "bigger wings" : "smaller wings";
                case TAIL -> up ? "longer tail" : "shorter tail";
                case NECK -> up ? "longer neck" : "shorter neck";
                case HEAD -> up ? "bigger head" : "smaller head";
                default -> up ? "bigger horns" : "smaller horns";
            };
        }
        // "stat:Speed:+" reads "stronger speed" and "stat:Health:-" reads "weaker health".
        if (p.length >= 3 && p[0].equals("stat")) {
            String what = p[1].toLowerCase(Locale.ROOT);
            if (p[1].equals("Size")) {   // size is neither good nor bad, just bigger or smaller
                return p[2].equals("+") ? "bigger size" : "smaller size";
            }
            return (p[2].equals("+") ? "stronger " : "weaker ") + what;
        }
        return code;
    }

    /** Gives a genome random wild shape alleles for every part it lacks. */
    public static boolean addShapes(CompoundTag g, Random r) {
        boolean used = false;
        // Only parts whose A allele is missing are filled, each with two independent draws and a
        // shown value at zero inbreeding. The method returns whether any part was added.
        for (String shape : SHAPES) {
            if (!g.m_128441_(shape + A)) {
                float a = wildShape(shape, r);
                float b = wildShape(shape, r);
                g.m_128350_(shape + A, a);
                g.m_128350_(shape + B, b);
                g.m_128350_(shape, shown(shape, a, b, 0.0));
                used = true;
            }
        }
        return used;
    }

    private static float wildShape(String shape, Random r) {
        // Gaussian around neutral, cut off at 2.5 standard deviations
        double sd = wildSpread(shape);
        // Horns, with spread 0.12, fall between 0.7 and 1.3; other parts, with 0.045, fall between
        // 0.8875 and 1.1125.
        return clamp(1 + sd * r.nextGaussian(), 1 - 2.5 * sd, 1 + 2.5 * sd);
    }

    /**
     * A wild genome: both alleles of each stat near neutral 1.0, random wild shapes,
     * rarely a coloured eye allele, and wild copies of each recessive trait.
     */
    public static CompoundTag wild(Random r) {
        CompoundTag g = new CompoundTag();
        for (String gene : GENES) {
            for (String side : new String[]{A, B}) {
                // wild Size sits close to neutral
                double a = gene.equals("Size") ? 1.0 + r.nextGaussian() * 0.02 : Heredity.wildStat(r);
                // Size draws from its own narrow Gaussian and other stats from Heredity.wildStat;
                // the result is clamped to 0.95–1.05 for Size and 0.9–1.1 otherwise.
                g.m_128350_(gene + side, clamp(a, gene.equals("Size") ? 0.95 : 0.9, gene.equals("Size") ? 1.05 : 1.1));
            }
            // Wild genomes carry no inbreeding, so the shown value is the plain clamped average.
            g.m_128350_(gene, shown(gene, g.m_128457_(gene + A), g.m_128457_(gene + B), 0.0));
        }
        addShapes(g, r);
        for (String side : new String[]{EYE_A, EYE_B}) {
            // Each eye allele independently draws a random colour with chance 0.06 and otherwise
            // takes the plain entry; the shown colour is then chosen by dominance.
            g.m_128359_(side, r.nextDouble() < WILD_EYE_CARRIER ? randomColour(r) : "");
        }
        g.m_128359_("Eyes", shownEyes(g.m_128461_(EYE_A), g.m_128461_(EYE_B)));
        for (Recessive tr : Recessive.values()) {
            // Recessive trait counts come from each trait's own wildCopies.
            g.m_128405_(tr.key, tr.wildCopies(r));
        }
        return g;
    }

    /** A random eye colour, never the plain one. */
    private static String randomColour(Random r) {
        return EYE_DOMINANCE.get(1 + r.nextInt(EYE_DOMINANCE.size() - 1));
    }

    /**
     * A child genome from its parents, at the given inbreeding coefficient. Each parent passes
     * one allele of each gene, chosen at random, with noise and rare mutations recorded in
     * the child's mutation list.
     */
    public static CompoundTag child(CompoundTag mom, CompoundTag dad, double inbreeding, Random r) {
        // upgrade writes into the parents' compounds, so child can change the parents' stored
        // genomes as well as building the new one.
        upgrade(mom);
        upgrade(dad);
        CompoundTag g = new CompoundTag();
        ListTag muts = new ListTag();

        for (Recessive tr : Recessive.values()) {
            // Each parent contributes a copy with chance copies/2 via passes, giving 0 to 2. The
            // spontaneous extra copy is tried only below 2, so the count never exceeds 2.
            int c = (passes(mom.m_128451_(tr.key), r) ? 1 : 0) + (passes(dad.m_128451_(tr.key), r) ? 1 : 0);
            if (c < 2 && r.nextDouble() < 0.005) { // a rare spontaneous extra copy
                c++;
                muts.add(StringTag.m_129297_("trait:" + tr.key));
            }
            g.m_128405_(tr.key, c);
        }

        for (String gene : GENES) {
            float a = passStat(mom, gene, r, muts);
            float b = passStat(dad, gene, r, muts);
            g.m_128350_(gene + A, a);
            g.m_128350_(gene + B, b);
            // Only the shown value is depressed; the stored alleles stay undepressed, so the
            // depression is not carried into the child's alleles.
            g.m_128350_(gene, shown(gene, a, b, inbreeding));
        }
        // shape is not affected by inbreeding
        for (String gene : SHAPES) {
            float a = passStat(mom, gene, r, muts);
            float b = passStat(dad, gene, r, muts);
            g.m_128350_(gene + A, a);
            g.m_128350_(gene + B, b);
            g.m_128350_(gene, shown(gene, a, b, 0.0));
        }
        String eyeA = passEyes(mom, r, muts);
        String eyeB = passEyes(dad, r, muts);
        g.m_128359_(EYE_A, eyeA);
        g.m_128359_(EYE_B, eyeB);
        g.m_128359_("Eyes", shownEyes(eyeA, eyeB));

        // The coefficient is always stored, and 0.0625 or above also sets the Inbred flag.
        g.m_128350_(INBREEDING, (float) inbreeding);
        if (inbreeding >= 0.0625) {
            g.m_128379_("Inbred", true);
        }
        if (!muts.isEmpty()) {
            g.m_128365_(MUTATIONS, muts);
        }
        return g;
    }

    /** Whether a parent holding this many copies (0–2) of a recessive passes one on. */
    private static boolean passes(int copies, Random r) {
        // nextInt(2) is 0 or 1, so a parent with 0 copies never passes one, 1 copy passes half the
        // time, and 2 copies always pass.
        return r.nextInt(2) < copies;
    }

    private static float passStat(CompoundTag parent, String gene, Random r, ListTag muts) {
        // One of the parent's two alleles is picked with equal chance before noise is added.
        double v = r.nextBoolean() ? parent.m_128457_(gene + A) : parent.m_128457_(gene + B);
        // Size varies at half the usual rate, horns at one and a half times
        double scale = gene.equals("Size") ? 0.5
                : gene.equals(HORNS) ? 1.5 : 1.0;
        v += r.nextGaussian() * SMALL_MUTATION * scale;
        if (r.nextDouble() < BIG_MUTATION_CHANCE) { // a rare, much larger departure
            boolean up = r.nextBoolean();
            // A big jump is 0.06 to 0.12 before scaling, so Size moves 0.03 to 0.06 and horns 0.09
            // to 0.18. The direction and gene go into the code that describeMutation reads.
            v += (up ? 1 : -1) * (0.06 + r.nextDouble() * 0.06) * scale;
            muts.add(StringTag.m_129297_((isShape(gene) ? "shape:" : "stat:") + gene + ":" + (up ? "+" : "-")));
        }
        // Clamping to the copy bounds keeps alleles from drifting without limit over generations;
        // for example, a Size allele of 1.24 plus a 0.03 jump stops at 1.25.
        return clamp(v, copyLow(gene), copyHigh(gene));
    }

    private static String passEyes(CompoundTag parent, Random r, ListTag muts) {
        // With chance 0.04 the chosen allele is replaced by a random listed colour and logged as
        // "eyes:" plus that colour.
        String eye = r.nextBoolean() ? parent.m_128461_(EYE_A) : parent.m_128461_(EYE_B);
        if (r.nextDouble() < EYE_MUTATION) { // a mutant colour from neither parent
            eye = randomColour(r);
            muts.add(StringTag.m_129297_("eyes:" + eye));
        }
        return eye;
    }

    /**
     * The chance of each shown eye colour in a child of these parents, over the four allele
     * combinations, most likely first. Mutations are not counted.
     */
    public static Map<String, Double> eyeOdds(CompoundTag mom, CompoundTag dad) {
        Map<String, Double> odds = new LinkedHashMap<>();
        String[] momGenes = {mom.m_128461_(EYE_A), mom.m_128461_(EYE_B)};
        String[] dadGenes = {dad.m_128461_(EYE_A), dad.m_128461_(EYE_B)};
        for (String m : momGenes) {
            for (String d : dadGenes) {
                // Each of the four pairings adds 0.25 to the colour it shows. A mother with
                // amber/violet and a father with violet/violet give amber 0.5 and violet 0.5.
                odds.merge(shownEyes(m, d), 0.25, Double::sum);
            }
        }
        List<Map.Entry<String, Double>> byChance = new ArrayList<>(odds.entrySet());
        // Sorted by descending chance. List.sort is stable, so equal chances keep first-seen
        // order, and the LinkedHashMap preserves that order for the caller.
        byChance.sort((x, y) -> Double.compare(y.getValue(), x.getValue()));
        Map<String, Double> sorted = new LinkedHashMap<>();
        byChance.forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }

    /** The lowest, mean and highest shown value of one gene over the parents' four allele combinations. */
    public static double[] statRange(CompoundTag mom, CompoundTag dad, String gene, double inbreeding) {
        // Seeded with the extreme doubles so the first combination sets both min and max. Each
        // pairing counts once, so the mean weights all four equally, as a child would draw them,
        // without noise or mutations.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE, sum = 0;
        for (String m : new String[]{A, B}) {
            for (String d : new String[]{A, B}) {
                double v = shown(gene, mom.m_128457_(gene + m), dad.m_128457_(gene + d), inbreeding);
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
            }
        }
        return new double[]{min, sum / 4.0, max};
    }

}
