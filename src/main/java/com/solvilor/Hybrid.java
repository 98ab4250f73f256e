/*
 * Keeps a dragon's hybrid makeup in two compound tags inside its genes: species weights under KEY
 * and worn foreign parts under PARTS. Breeding code reads both from each parent, blends ancestry
 * with childAncestry or childTag, picks parts with childParts or showOther, and writes the results
 * back with tag and partsTag. Rendering code passes the tagged ancestry to partFactor and
 * sizeFactor, which scale each shape and the body by a log-weighted mean of the ancestors'
 * measurements, and uses swapped to find the parts actually worn. Variant kinds go through
 * Variants everywhere, and the static tables are filled once at class load and only read
 * afterwards.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/** Hybrid ancestry: which species a dragon is made of, which species' parts it
 *  wears, and the per-species proportion table the hybrid look is computed from. */
public final class Hybrid {

    /** Compound tag in a dragon's genes: {species → weight}. */
    public static final String KEY = "Hybrid";

    /** Compound tag: {region → species whose part is worn there}.
     *  A missing region means the dragon's own. */
    public static final String PARTS = "HybridParts";

    /** The replaceable regions, each mapped to its proportion shape. */
    public static final Map<String, String> REGIONS = new LinkedHashMap<>();
    static {
        // Insertion order matters: parts, partsOf, childParts and showOther walk regions as wings,
        // tail, head, so this order fixes both the display order and the index that the random
        // draw in showOther lands on.
        REGIONS.put("wings", "Wings");
        REGIONS.put("tail", "Tail");
        REGIONS.put("head", "Head");
    }

    /**
     * nativePair treats any two of these as one family, so two furies never cross even though
     * their base species differ.
     */
    public static final Set<String> FURIES =
        Set.of("night_fury", "light_fury", "night_light");

    /**
     * This must stay declared above the static block that fills it, because static initialisers
     * run in source order. Only positive proportions are stored, so a missing shape key is how the
     * other methods tell that a species lacks that region.
     */
    private static final Map<String, Map<String, Double>> PROPORTIONS = new HashMap<>();
    static {
        // Per-species proportions in Genome.SHAPES order (wings, tail, neck,
        // head, horns). A zero leaves the shape out, so the species has no such
        // region.
        proportions("night_fury",          3.736, 1.802, 0.613, 0.79,  0.175);
        proportions("light_fury",          2.918, 1.503, 0.665, 0.773, 0.126);
        proportions("night_light",         3.736, 1.788, 0.613, 0.767, 0.175);
        proportions("deadly_nadder",       2.652, 1.751, 0.591, 1.082, 0.575);
        // The zeros here mean a gronckle frame has no Neck or Horns entry, so partFactor returns
        // 1.0 for those shapes on a gronckle.
        proportions("gronckle",            0.720, 1.041, 0.0,   1.176, 0.0);
        proportions("monstrous_nightmare", 2.146, 1.186, 0.698, 0.61,  0.328);
        proportions("zippleback",          1.603, 0.946, 0.799, 0.613, 0.0);
        proportions("triple_stryke",       2.198, 1.095, 0.492, 0.885, 0.499);
        proportions("skrill",              2.752, 0.927, 0.428, 0.87,  0.0);
        proportions("terrible_terror",     1.825, 0.927, 0.0,   1.145, 0.339);
        // With no wings entry, hasRegion and canReplace are false for wings here; speed stingers
        // can take wings only through WINGS_ON_BACK in canReceive.
        proportions("speed_stinger",       0.0,   0.774, 0.421, 0.969, 0.0);
        proportions("speed_stinger_leader", 0.0,  0.774, 0.421, 0.969, 0.0);
        proportions("stinger",             0.578, 0.971, 0.0,   1.04,  0.0);
    }

    /** Native species that never fly. */
    public static final Set<String> GROUNDED =
        Set.of("speed_stinger", "speed_stinger_leader", "stinger");

    /** Grounded species that may still receive wings, worn on the back. */
    private static final Set<String> WINGS_ON_BACK = Set.of("speed_stinger", "speed_stinger_leader");

    /** Species that walk on their wings, so their wings can't be replaced. */
    private static final Set<String> WALKS_ON_WINGS = Set.of("monstrous_nightmare");

    /** Body sizes behind the frame/donor ratio in {@link #bodyRatio}. */
    private static final Map<String, Double> BODY = Map.ofEntries(
        Map.entry("night_fury", 54.7), Map.entry("light_fury", 52.8),
        Map.entry("night_light", 54.7), Map.entry("deadly_nadder", 50.3),
        Map.entry("gronckle", 73.3), Map.entry("monstrous_nightmare", 95.4),
        Map.entry("zippleback", 96.5), Map.entry("triple_stryke", 52.3),
        Map.entry("skrill", 52.6), Map.entry("terrible_terror", 20.0),
        Map.entry("speed_stinger", 38.2), Map.entry("speed_stinger_leader", 38.2),
        Map.entry("stinger", 75.8)
    );

    /**
     * Pairs the five values with Genome.SHAPES by index, so the parameter order has to match that
     * array, and the loop would index past v if it had more than five entries.
     */
    private static void proportions(String species, double w, double t, double n, double h, double hn) {
        Map<String, Double> prop = new HashMap<>();
        double[] v = {w, t, n, h, hn};
        for (int i = 0; i < Genome.SHAPES.length; i++) {
            // A zero or negative value leaves the shape out entirely, so proportion later returns
            // null instead of a zero that Math.log could not take.
            if (v[i] > 0.0) prop.put(Genome.SHAPES[i], v[i]);
        }
        PROPORTIONS.put(species, prop);
    }

    private Hybrid() {}

    /** The registry path of a dragon's entity type, or null for vanilla
     *  entities and for non-dragons outside isleofberk. */
    @Nullable
    public static String species(Entity entity) {
        // Takes the entity type's registry name, namespace and path.
        ResourceLocation id = entity.m_6095_().getRegistryName();
        // Vanilla types are turned away before the dragon check, so nothing in the minecraft
        // namespace ever gets a species.
        if (id == null || id.m_135827_().equals("minecraft")) return null;
        // Types in the isleofberk namespace pass outright; types from other namespaces pass only
        // if Genes.isDragon accepts the entity. The result is the bare path, without the
        // namespace.
        if (id.m_135827_().equals("isleofberk") || Genes.isDragon(entity)) {
            return id.m_135815_();
        }
        return null;
    }

    /** The kind a dragon presents as: its species, or a {@link Variants} kind
     *  for its variant. This is what {@link #nativePair} compares. */
    @Nullable
    public static String kind(Entity entity) {
        String species = species(entity);
        if (species == null) return null;
        // The variant name from IobBridge may turn the species into a variant kind, which is why
        // callers that compare families go through Variants.base.
        return Variants.kindOf(species, IobBridge.variantName(entity));
    }

    /** Two kinds of one base species, or any two furies, are a native pair. */
    public static boolean nativePair(String a, String b) {
        String ra = Variants.base(a);
        String rb = Variants.base(b);
        // Comparing bases lets two variant kinds of one species pair natively; the fury clause
        // extends that, so night_fury with light_fury is also native.
        return ra.equals(rb) || (FURIES.contains(ra) && FURIES.contains(rb));
    }

    /** Whether two kinds may cross: not a native pair, and not listed as
     *  "a+b" in either order in the excluded pairs. */
    public static boolean canCross(String a, String b, Collection<String> excludedPairs) {
        if (nativePair(a, b)) return false;
        for (String pair : excludedPairs) {
            // Splits on a literal plus sign; entries without exactly one plus are skipped rather
            // than rejected.
            String[] halves = pair.split("\\+");
            if (halves.length != 2) continue;
            String ha = halves[0].trim();
            String hb = halves[1].trim();
            // Each half matches either the exact kind or its base, so excluding a base pair also
            // excludes every variant of those bases.
            boolean ma = ha.equals(a) || ha.equals(Variants.base(a));
            boolean mb = hb.equals(b) || hb.equals(Variants.base(b));
            boolean mc = hb.equals(a) || hb.equals(Variants.base(a));
            boolean md = ha.equals(b) || ha.equals(Variants.base(b));
            // The first pair of flags checks the entry in the order written, the second with the
            // halves swapped, so "a+b" also blocks b crossing with a.
            if ((ma && mb) || (mc && md)) return false;
        }
        return true;
    }

    /** The tagged ancestry only. May be empty. */
    public static Map<String, Double> ancestry(@Nullable CompoundTag genes) {
        // A TreeMap keeps species sorted, so every later walk over the ancestry, and the rounding
        // in tag, runs in a fixed order.
        Map<String, Double> out = new TreeMap<>();
        if (genes == null) return out;
        CompoundTag tag = genes.m_128469_(KEY);
        for (String species : tag.m_128431_()) {
            double weight = tag.m_128459_(species);
            // Weights of zero or below are dropped, so a tag holding one positive species and some
            // zeros still reads as pure.
            if (weight > 0.0) out.put(species, weight);
        }
        return out;
    }

    /** The dragon's ancestry for display: the tagged blend when there is one,
     *  otherwise 100% of its own kind. */
    public static Map<String, Double> ancestryOf(Entity entity) {
        Map<String, Double> tagged = ancestry(Genes.of(entity));
        if (!tagged.isEmpty()) return tagged;
        String kind = kind(entity);
        // A dragon with no tagged blend shows one entry at weight 1.0, which describe prints as
        // 100%; entities with no kind get an empty map.
        return kind == null ? new TreeMap<>() : new TreeMap<>(Map.of(kind, 1.0));
    }

    public static boolean isHybrid(@Nullable CompoundTag genes) {
        // Hybrid means at least two species with positive weight; one tagged species counts as
        // pure.
        return ancestry(genes).size() > 1;
    }

    public static boolean isHybrid(Entity entity) {
        return isHybrid(Genes.of(entity));
    }

    /** Blend two parents' ancestry maps: each contributes half, then the 1/128
     *  cut-off drops flotsam and renormalises so the surviving weights sum to
     *  1.0. Pure function. */
    public static Map<String, Double> childAncestry(Map<String, Double> parentA,
                                                    Map<String, Double> parentB) {
        Map<String, Double> child = new TreeMap<>();
        // Each parent adds half its weight per species, summing on overlap. For example, A =
        // {skrill 1.0} and B = {gronckle 0.5, terrible_terror 0.5} give skrill 0.5, gronckle 0.25
        // and terrible_terror 0.25.
        parentA.forEach((species, weight) -> child.merge(species, weight / 2.0, Double::sum));
        parentB.forEach((species, weight) -> child.merge(species, weight / 2.0, Double::sum));
        // The cut-off is 0.0078125. A parent share of 0.01 halves to 0.005, falls below it and is
        // removed.
        child.values().removeIf(weight -> weight < 1.0 / 128.0);
        double total = child.values().stream().mapToDouble(Double::doubleValue).sum();
        // Rescaling makes the survivors sum to 1.0 again; the guard skips it when the map is
        // empty, avoiding a division by zero.
        if (total > 0.0) child.replaceAll((species, weight) -> weight / total);
        return child;
    }

    /** The hybrid tag for a child of two parent ancestry maps, or null when the
     *  child is not a hybrid (a native pair of pure parents, or fewer than two
     *  species left after the 1/128 cut-off). */
    @Nullable
    public static CompoundTag childTag(Map<String, Double> parentA,
                                        Map<String, Double> parentB) {
        // A parent with no ancestry at all gives no tag, so the child stays pure.
        if (parentA.isEmpty() || parentB.isEmpty()) return null;
        // Without this check, two pure parents of different kinds of one base, such as two
        // variants, would blend into two keys and be tagged as a hybrid.
        if (parentA.size() == 1 && parentB.size() == 1) {
            String a = parentA.keySet().iterator().next();
            String b = parentB.keySet().iterator().next();
            if (nativePair(a, b)) return null;
        }
        Map<String, Double> child = childAncestry(parentA, parentB);
        // Fewer than two species after the cut-off means the child is pure, so no tag is written.
        if (child.size() < 2) return null;
        return tag(child);
    }

    public static CompoundTag tag(Map<String, Double> ancestry) {
        CompoundTag tag = new CompoundTag();
        // Each weight is rounded to four decimals before it is stored, so 1/3 is written as 0.3333
        // and stored weights may not sum to exactly 1.0.
        ancestry.forEach((species, weight) ->
            tag.m_128347_(species, Math.round(weight * 10000.0) / 10000.0));
        return tag;
    }

    /** Whether a kind's base species flies: a known species that is not grounded. */
    public static boolean flies(String speciesOrKind) {
        String base = Variants.base(speciesOrKind);
        // A species missing from PROPORTIONS counts as not flying, so unknown kinds never supply
        // flight.
        return PROPORTIONS.containsKey(base) && !GROUNDED.contains(base);
    }

    /** Whether a frame may wear another species' part in this region: a part it
     *  can replace, or wings on a species that carries them on its back. */
    public static boolean canReceive(String speciesOrKind, String region) {
        // WINGS_ON_BACK is matched against the kind's base species, so variants wear them too.
        return canReplace(speciesOrKind, region)
            || (region.equals("wings") && WINGS_ON_BACK.contains(Variants.base(speciesOrKind)));
    }

    /** Whether a host that doesn't fly itself flies on wings swapped in from a
     *  flying species. */
    public static boolean fliesOnBorrowedWings(String host, Map<String, String> parts) {
        if (flies(host)) return false;
        // Going through swapped means wings the host cannot receive, or that the donor lacks, do
        // not count as borrowed.
        String wearer = swapped(host, parts).get("wings");
        return wearer != null && flies(wearer);
    }

    /** The species whose tail the host wears: the swapped-in one, else its own. */
    public static String tailSpecies(String hostSpecies, Map<String, String> parts) {
        return swapped(hostSpecies, parts).getOrDefault("tail", hostSpecies);
    }

    /** Whether a species' model has this part at all, ignoring the hybrid
     *  override: exactly the parts another species may wear. */
    public static boolean hasRegion(String species, String region) {
        String shape = REGIONS.get(region);
        // A region outside REGIONS, such as "neck", maps to no shape and gives false. For example,
        // gronckle has a head, but speed_stinger has no wings because its wings value is zero.
        return shape != null && proportion(species, shape) != null;
    }

    /** Whether a species' own part in this region may be replaced; wings it
     *  walks on stay. */
    public static boolean canReplace(String hostSpecies, String region) {
        // For monstrous_nightmare this is false for wings even though the region exists; tail and
        // head stay replaceable.
        return hasRegion(hostSpecies, region)
            && (!region.equals("wings") || !walksOnWings(hostSpecies));
    }

    /** Whether a species walks on its wings; a variant answers from its
     *  measurement. */
    public static boolean walksOnWings(String hostSpecies) {
        // A variant answers only from its measurement and does not fall back to its base, so an
        // unmeasured variant reports false here.
        if (!Variants.isVariant(hostSpecies)) return WALKS_ON_WINGS.contains(hostSpecies);
        Variants.Measure measure = Variants.measure(hostSpecies);
        return measure != null && measure.walksOnWings();
    }

    /** Read the tagged part map. Empty when nothing is tagged. */
    public static Map<String, String> parts(@Nullable CompoundTag genes) {
        Map<String, String> out = new LinkedHashMap<>();
        if (genes == null) return out;
        // Only the three known regions are read, in REGIONS order; any other key in the tag is
        // ignored.
        CompoundTag tag = genes.m_128469_(PARTS);
        for (String region : REGIONS.keySet()) {
            String type = tag.m_128461_(region);
            // A region whose stored string is empty is treated as not tagged, meaning the dragon
            // wears its own part there.
            if (!type.isEmpty()) out.put(region, type);
        }
        return out;
    }

    /** The dragon's part map for display: the tagged parts plus every region
     *  the dragon's own model has that no tag overrides. */
    public static Map<String, String> partsOf(Entity entity) {
        Map<String, String> tagged = parts(Genes.of(entity));
        String species = kind(entity);
        // With no kind, only the tagged parts can be shown.
        if (species == null) return tagged;
        for (String region : REGIONS.keySet()) {
            // The map from parts is a new one, so filling it in here changes no stored tag; tagged
            // regions keep their donor.
            if (!tagged.containsKey(region) && hasRegion(species, region)) {
                tagged.put(region, species);
            }
        }
        return tagged;
    }

    /** The offspring's parts: for every region, one parent's part chosen at
     *  random among the parents that have it. Deterministic in {@code rng}. */
    public static Map<String, String> childParts(Map<String, String> partsA,
                                                 Map<String, String> partsB, Random rng) {
        Map<String, String> child = new LinkedHashMap<>();
        for (String region : REGIONS.keySet()) {
            List<String> inherited = new ArrayList<>();
            for (Map<String, String> parent : List.of(partsA, partsB)) {
                // A parent naming a species that lacks the region is skipped, so a child never
                // inherits a part its donor's model does not have.
                String species = parent.get(region);
                if (species != null && hasRegion(species, region)) inherited.add(species);
            }
            if (!inherited.isEmpty()) {
                // If both parents qualify, nextInt(2) picks one; if both name the same species,
                // the result is that species either way. A region neither parent has is left out
                // of the child.
                child.put(region, inherited.get(rng.nextInt(inherited.size())));
            }
        }
        return child;
    }

    /** One part change toward another species: a grounded frame takes a
     *  flier's wings; otherwise, if the frame wears no other species' part yet,
     *  one region both share goes to the other species at random. */
    public static void showOther(Map<String, String> parts, String frame, String other, Random random) {
        // First case: a frame that cannot fly, has room for wings and meets a winged flier takes
        // its wings and stops, replacing any wings already worn.
        if (!flies(frame) && flies(other) && hasRegion(other, "wings")
                && canReceive(frame, "wings")) {
            parts.put("wings", other);
            return;
        }
        for (Map.Entry<String, String> part : parts.entrySet()) {
            // If the frame already wears a foreign part in a region it can receive, nothing
            // changes, so starting from a pure frame at most one region is swapped.
            if (!part.getValue().equals(frame) && canReceive(frame, part.getKey())) return;
        }
        List<String> shared = new ArrayList<>();
        for (String region : REGIONS.keySet()) {
            // Candidate regions must be receivable by the frame and present on the other species;
            // with no candidate, the map is left unchanged.
            if (canReceive(frame, region) && hasRegion(other, region)) shared.add(region);
        }
        if (!shared.isEmpty()) parts.put(shared.get(random.nextInt(shared.size())), other);
    }

    /** The offspring's part map as a Minecraft tag, for the breeding sites. */
    public static CompoundTag partsTag(Map<String, String> parts) {
        CompoundTag tag = new CompoundTag();
        // Writes each region as a string entry, matching what parts reads back.
        parts.forEach(tag::m_128359_);
        return tag;
    }

    /** The regions a frame actually wears from other species: every part that
     *  names another species, which the frame can receive and the donor has. */
    public static Map<String, String> swapped(String hostSpecies, Map<String, String> parts) {
        Map<String, String> out = new LinkedHashMap<>();
        parts.forEach((region, type) -> {
            // Keeps a part only if it names another species, the host can take that region, and
            // the donor has it, so stale or impossible entries in the tag are dropped.
            if (!type.equals(hostSpecies)
                    && canReceive(hostSpecies, region)
                    && hasRegion(type, region)) out.put(region, type);
        });
        return out;
    }

    /** "Skrill head, Gronckle wings" — the genome read for UIs. */
    public static String describeParts(Map<String, String> swapped) {
        StringJoiner out = new StringJoiner(", ");
        swapped.forEach((region, type) ->
            out.add(speciesLabel(type) + " " + region));
        return out.toString();
    }

    /** Frame:donor body ratio, dampened by a 0.7 power and clamped to 0.2–4.0.
     *  Unknown sides default to neutral. */
    public static double bodyRatio(String frameSpecies, String donorSpecies) {
        Double a = body(frameSpecies);
        Double b = body(donorSpecies);
        if (a == null || b == null) return 1.0;
        // Example: a monstrous_nightmare frame (95.4) with a terrible_terror donor (20.0) has a
        // raw ratio of 4.77; raised to 0.7 that is about 2.99, inside the clamp. Swapping the two
        // gives about 0.335.
        double raw = Math.pow(a / b, 0.7);
        return Math.max(0.2, Math.min(4.0, raw));
    }

    /** One shape's factor: the log-weighted mean of the ancestors' proportions
     *  over the frame's own, raised to {@code strength} and clamped (horns
     *  0.4–2.0, other shapes 0.6–1.55). 1.0 for non-hybrids and shapes the
     *  frame lacks. */
    public static double partFactor(String species, Map<String, Double> ancestry, String shape, double strength) {
        Double own = proportion(species, shape);
        // A frame without this shape, or a pure ancestry, leaves the shape unscaled.
        if (own == null || ancestry.size() < 2) return 1.0;
        double logSum = 0.0;
        double weight = 0.0;
        for (Map.Entry<String, Double> ancestor : ancestry.entrySet()) {
            Double value = proportion(ancestor.getKey(), shape);
            // Ancestors lacking the shape are skipped, and their weight is kept out of the
            // divisor, so the mean is taken only over the species that have it.
            if (value == null) continue;
            logSum += ancestor.getValue() * Math.log(value);
            weight += ancestor.getValue();
        }
        if (weight <= 0.0) return 1.0;
        // The exponent of the weighted mean of logs is a weighted geometric mean. Example: a
        // skrill frame with skrill 0.5 and gronckle 0.5 gives Wings sqrt(2.752 × 0.720) ≈ 1.408, a
        // ratio of about 0.512; at strength 1 the floor lifts it to 0.6, and at strength 0.5 it
        // becomes about 0.715.
        double target = Math.exp(logSum / weight);
        double factor = Math.pow(target / own, strength);
        double cap = shape.equals("Horns") ? 2.0 : 1.55;
        double floor = shape.equals("Horns") ? 0.4 : 0.6;
        return Math.max(floor, Math.min(cap, factor));
    }

    /** partFactor for every shape. */
    public static Map<String, Float> partFactors(String species, Map<String, Double> ancestry, double strength) {
        Map<String, Float> out = new HashMap<>();
        for (String shape : Genome.SHAPES) {
            // Every shape gets an entry, so callers never see a missing key; shapes the frame
            // lacks get 1.0.
            out.put(shape, (float) partFactor(species, ancestry, shape, strength));
        }
        return out;
    }

    /** The hybrid size factor: the log-weighted mean of the ancestors' sizes
     *  over the frame's own, raised to {@code strength} and clamped to
     *  0.7–1.45. Species without a size carry no weight. */
    public static double sizeFactor(String species, Map<String, Double> ancestry, double strength, ToDoubleFunction<String> sizeOf) {
        double own = sizeOf.applyAsDouble(species);
        // A frame with no positive size, or a pure ancestry, gets 1.0.
        if (own <= 0.0 || ancestry.size() < 2) return 1.0;
        double logSum = 0.0;
        double weight = 0.0;
        for (Map.Entry<String, Double> ancestor : ancestry.entrySet()) {
            double size = sizeOf.applyAsDouble(ancestor.getKey());
            if (size <= 0.0) continue;
            logSum += ancestor.getValue() * Math.log(size);
            weight += ancestor.getValue();
        }
        if (weight <= 0.0) return 1.0;
        // Same geometric mean as partFactor. Example: a frame of size 2.0 with ancestors of size
        // 2.0 and 4.0 at 0.5 each gives a target of sqrt(8) ≈ 2.83 and a ratio of about 1.41 at
        // strength 1, just under the 1.45 cap.
        double target = Math.exp(logSum / weight);
        return Math.max(0.7, Math.min(1.45, Math.pow(target / own, strength)));
    }

    /**
     * The body size for bodyRatio: a plain species from BODY, a variant from its measurement when
     * that is above zero, otherwise from its base species' entry; null when neither is known.
     */
    @Nullable
    private static Double body(String speciesOrKind) {
        if (!Variants.isVariant(speciesOrKind)) return BODY.get(speciesOrKind);
        Variants.Measure measure = Variants.measure(speciesOrKind);
        return measure != null && !(measure.body() <= 0.0)
            ? measure.body() : BODY.get(Variants.base(speciesOrKind));
    }

    /** A kind's size from the registered width of its base species' isleofberk
     *  entity type; 0 when there is none. */
    public static double registeredSize(String speciesOrKind) {
        String base = Variants.base(speciesOrKind);
        // Looks the base species up in the isleofberk namespace even when the kind comes from
        // another namespace.
        EntityType<?> type = ForgeRegistries.ENTITIES.getValue(
            new ResourceLocation("isleofberk", base));
        // The type's own name must match the base requested, so a type returned under another name
        // gives 0.0 instead of a wrong width.
        return type != null && type.getRegistryName() != null
                && type.getRegistryName().m_135815_().equals(base)
            ? type.m_20678_() : 0.0;
    }

    /** The size factor of a dragon from its tagged ancestry; 1.0 for
     *  non-hybrids. */
    public static float sizeFactor(Entity entity, @Nullable CompoundTag genes) {
        Map<String, Double> ancestry = ancestry(genes);
        // This check runs before kind, so pure dragons skip the entity lookup entirely.
        if (ancestry.size() < 2) return 1.0f;
        String species = kind(entity);
        if (species == null) return 1.0f;
        // The strength comes from Config.hybridLook, and sizes come from registered entity widths.
        return (float) sizeFactor(species, ancestry, Config.hybridLook(), Hybrid::registeredSize);
    }

    /** One shape's proportion for a species or variant kind: a measured variant
     *  answers from its measurement, otherwise its base species' table entry. */
    @Nullable
    static Double proportion(String speciesOrKind, String shape) {
        String species = speciesOrKind;
        if (Variants.isVariant(species)) {
            Variants.Measure measure = Variants.measure(species);
            // A measured variant answers only from its own table; a shape missing there gives null
            // with no fallback to the base. Only unmeasured variants drop to the base species.
            if (measure != null) return measure.proportions().get(shape);
            species = Variants.base(species);
        }
        Map<String, Double> proportions = PROPORTIONS.get(species);
        return proportions == null ? null : proportions.get(shape);
    }

    /** A readable label for a species id: a variant's own label, or the part of
     *  its id after '@' in words. */
    public static String speciesLabel(String species) {
        if (Variants.isVariant(species)) {
            String label = Variants.label(species);
            // With no label, the text after '@' is used; if there is no '@', indexOf returns -1,
            // so the whole id is used.
            return label != null ? label : words(species.substring(species.indexOf('@') + 1));
        }
        return words(species);
    }

    static String words(String id) {
        StringBuilder out = new StringBuilder();
        // Example: "monstrous_nightmare" becomes "Monstrous Nightmare". Empty pieces from doubled
        // or edge underscores are skipped, and letters after the first keep their case.
        for (String word : id.split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** "70% Skrill, 30% Terrible Terror" — largest share first; shares of 10%
     *  and over and whole shares drop the decimal. */
    public static String describe(Map<String, Double> ancestry) {
        List<Map.Entry<String, Double>> entries = new ArrayList<>(ancestry.entrySet());
        // Sorted by weight, largest first; the input map is not reordered.
        entries.sort((first, second) -> Double.compare(second.getValue(), first.getValue()));
        StringJoiner out = new StringJoiner(", ");
        for (Map.Entry<String, Double> entry : entries) {
            double percent = entry.getValue() * 100.0;
            // Shares of 10% and above are rounded to whole numbers, so 0.125 prints as 13. Smaller
            // shares keep one decimal unless they sit within 0.05 of a whole number, so 0.045
            // prints 4.5 while 0.05 prints 5. Locale.ROOT keeps the decimal point a dot.
            String text = percent >= 10.0 || Math.abs(percent - Math.round(percent)) < 0.05
                ? String.valueOf(Math.round(percent))
                : String.format(Locale.ROOT, "%.1f", percent);
            out.add(text + "% " + speciesLabel(entry.getKey()));
        }
        return out.toString();
    }
}
