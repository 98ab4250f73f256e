/*
 * Builds and stores the inheritable gene record for eggs and dragons. The genes compound sits
 * under KEY inside the record kept by Parents. An entity without one keeps its alleles and
 * bloodline in its persistent data instead. inherit is the breeding entry point: it reads each
 * parent's colours, mix, sparks and glow and, through decide, their alleles, and writes one child
 * compound. The helpers it uses read the same colour and mix layout that they write back.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;

/** An egg's or dragon's inheritable genes: colours, glow, sparks, mix and alleles. */
public final class Genes {

    /**
     * Key of the genes compound inside the Parents record, as read by of and written back by
     * store.
     */
    public static final String KEY = "Genes";
    /** The allele compound. */
    public static final String ALLELES = "Alleles";
    /**
     * DARK and LIGHT hold colour source names and SHARE a float share; the mix fallback gives
     * LIGHT SHARE and DARK one minus SHARE, and treats a missing SHARE as 0.5.
     */
    public static final String DARK = "Dark", LIGHT = "Light", SHARE = "Share";
    public static final String SEED = "Seed";
    /** List of glow source names. */
    public static final String GLOW = "Glow";
    /**
     * A list of spark compounds; sparks treats SEED as their identity, so two sparks with equal
     * seeds count as one.
     */
    public static final String SPARKS = "Sparks";
    /**
     * A list of compounds, each with a source name under "S" and a float weight under "W", in the
     * layout written by mixTag and read by both mixOf overloads.
     */
    public static final String MIX = "Mix";
    public static final String GLOW_HUE = "GlowHue", GLOW_BOOST = "GlowBoost";
    public static final String CHIMERA = "Chimera";
    public static final String MIX_LEFT = "MixL", MIX_RIGHT = "MixR";
    public static final String THROWBACK = "Throwback";
    public static final String THROWBACK_GEN = "ThrowbackGen";

    private Genes() {}

    /** A copy of the entity's alleles: from its genes if present, else from its persistent data. */
    public static CompoundTag allelesOf(Entity entity) {
        CompoundTag g = of(entity);
        if (g != null && g.m_128441_(ALLELES)) return g.m_128469_(ALLELES).m_6426_();
        return entity.getPersistentData().m_128469_("BerkAlleles").m_6426_();
    }

    /** Fills in missing alleles (or creates wild ones) and persists any change back to the owner. */
    public static CompoundTag decide(Entity entity, Random random) {
        // This works on a copy, so nothing reaches the entity until store runs.
        CompoundTag mine = allelesOf(entity);
        // A "Health" entry marks a full allele set; such a set is only topped up, so existing
        // values survive.
        if (mine.m_128441_("Health")) {
            boolean changed = Genome.addShapes(mine, random);
            changed |= Genome.upgrade(mine);
            for (Recessive trait : Recessive.values()) {
                if (!mine.m_128441_(trait.key)) {
                    mine.m_128405_(trait.key, trait.wildCopies(random));
                    changed = true;
                }
            }
            // An empty Nature string means no personality has been chosen yet.
            if (mine.m_128461_("Nature").isEmpty()) {
                mine.m_128359_("Nature", Nature.wildPersonality(random));
                changed = true;
            }
            // Only a real change is written back, so repeated calls on a complete set leave the
            // owner untouched.
            if (changed) store(entity, mine);
            return mine;
        }
        // Without a full set a wild genome is rolled, but any recessive copy counts already on
        // record carry over into it.
        CompoundTag fresh = Genome.wild(random);
        for (Recessive trait : Recessive.values())
            if (mine.m_128441_(trait.key)) fresh.m_128405_(trait.key, mine.m_128451_(trait.key));
        mine = fresh;
        mine.m_128359_("Nature", Nature.wildPersonality(random));
        store(entity, mine);
        return mine;
    }

    private static void store(Entity entity, CompoundTag mine) {
        // Genes with alleles keep them there; otherwise they go into persistent data.
        CompoundTag genes = of(entity);
        // Where the alleles are written follows where allelesOf read them, so a later read finds
        // the same values.
        if (genes != null && genes.m_128441_(ALLELES)) {
            genes.m_128365_(ALLELES, mine.m_6426_());
            CompoundTag record = Parents.of(entity);
            // The updated genes go back into the record and the whole record is passed to
            // Parents.set, so the change is saved through Parents rather than only held here.
            record.m_128365_(KEY, genes);
            Parents.set(entity, record);
        } else {
            entity.getPersistentData().m_128365_("BerkAlleles", mine.m_6426_());
        }
    }

    public static boolean isDragon(Entity entity) { return IobBridge.isDragon(entity); }

    /** Blood-line stored beside the Parents/Genes record, or in persistent data without one. */
    public static String bloodlineOf(Entity entity) {
        // A null record or one with no "Bloodline" entry falls back to persistent data, which is
        // also where setBloodline writes when there is no record.
        CompoundTag parents = Parents.of(entity);
        if (parents != null && parents.m_128441_("Bloodline")) return parents.m_128461_("Bloodline");
        return entity.getPersistentData().m_128461_("BerkBloodline");
    }

    public static void setBloodline(Entity entity, String bloodline) {
        CompoundTag parents = Parents.of(entity);
        if (parents != null) {
            parents.m_128359_("Bloodline", bloodline);
            Parents.set(entity, parents);
        } else {
            entity.getPersistentData().m_128359_("BerkBloodline", bloodline);
        }
    }

    /** The recessive traits' copy counts, in {@link Recessive#values()} order. */
    public static int[] copies(CompoundTag alleles) {
        // Index i matches Recessive.values()[i]; a trait missing from the alleles counts as 0.
        return java.util.Arrays.stream(Recessive.values())
                .mapToInt(r -> alleles.m_128451_(r.key)).toArray();
    }

    /** Traits with two or more copies, one representative per {@link Recessive#group}. */
    public static List<Recessive> shownTraits(CompoundTag genes) {
        CompoundTag alleles = genes.m_128469_(ALLELES);
        List<Recessive> shown = new ArrayList<>();
        Set<String> claimed = new java.util.HashSet<>();
        for (Recessive r : Recessive.values())
            if (alleles.m_128451_(r.key) >= 2 && claimed.add(r.group)) shown.add(r);
        return shown;
    }

    @Nullable public static CompoundTag of(Entity entity) {
        CompoundTag parents = Parents.of(entity);
        // Null both when the entity has no Parents record and when that record has no genes.
        return parents != null && parents.m_128441_(KEY) ? parents.m_128469_(KEY) : null;
    }

    /** The glow sources in stored order; without a stored list, the dark and light colours. */
    public static List<String> glowSources(CompoundTag genes) {
        List<String> out = new ArrayList<>();
        ListTag list = genes.m_128437_(GLOW, 8);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        // Only an empty stored list triggers the fallback. Equal dark and light colours give one
        // entry, not two.
        if (out.isEmpty()) {
            out.add(genes.m_128461_(DARK));
            if (!genes.m_128461_(LIGHT).equals(genes.m_128461_(DARK))) out.add(genes.m_128461_(LIGHT));
        }
        return out;
    }

    /** Colour state: dark, light, scale share, glow sources. */
    private record Colours(String dark, String light, float share, List<String> glow) {}

    @Nullable private static Colours coloursOf(Entity e) {
        CompoundTag g = of(e);
        if (g != null) return new Colours(g.m_128461_(DARK), g.m_128461_(LIGHT),
                g.m_128457_(SHARE), glowSources(g));
        // An entity without genes takes its colours from species and variant. Species "x" with an
        // empty variant name becomes "x/x", used as dark, light and the only glow source.
        String species = IobBridge.species(e);
        if (species == null) return null;
        String variant = IobBridge.variantName(e);
        if (variant.isEmpty()) variant = species;
        String source = species + "/" + variant;
        // Share 0 for night_fury, 1 for light_fury and 0.5 otherwise. This share decides which
        // parent gives the dark colour in inherit.
        float share = species.equals("night_fury") ? 0f : species.equals("light_fury") ? 1f : 0.5f;
        return new Colours(source, source, share, List.of(source));
    }

    /** @param mix source → share, written in iteration order */
    public static ListTag mixTag(Map<String, Double> mix) {
        ListTag out = new ListTag();
        mix.forEach((source, share) -> {
            CompoundTag c = new CompoundTag();
            c.m_128359_("S", source);
            // Each weight is narrowed from double to float when stored.
            c.m_128350_("W", share.floatValue());
            out.add(c);
        });
        return out;
    }

    /** The colour mix stored under the given key, shares of equal sources summed. */
    public static Map<String, Double> mixOf(CompoundTag mixes, String name) {
        Map<String, Double> mix = new LinkedHashMap<>();
        ListTag list = mixes.m_128437_(name, 10);
        for (int i = 0; i < list.size(); i++)
            mix.merge(list.m_128728_(i).m_128461_("S"), (double) list.m_128728_(i).m_128457_("W"), Double::sum);
        return mix;
    }

    /** "" for an entity with genes; otherwise its dark colour, or "" if it has none. */
    public static String ownColour(Entity e) {
        CompoundTag g = of(e);
        // Entities with genes give "" here, so a non-empty result always comes from species and
        // variant.
        if (g != null) return "";
        Colours c = coloursOf(e);
        return c == null ? "" : c.dark;
    }

    public static Map<String, Double> mixOf(CompoundTag genes) {
        Map<String, Double> mix = new LinkedHashMap<>();
        ListTag list = genes.m_128437_(MIX, 10);
        for (int i = 0; i < list.size(); i++)
            mix.merge(list.m_128728_(i).m_128461_("S"), (double) list.m_128728_(i).m_128457_("W"), Double::sum);
        // With share 0.3 the fallback gives dark 0.7 and light 0.3. If dark equals light, the
        // merge sums both to 1.0 under one source.
        if (mix.isEmpty() && genes.m_128441_(DARK)) {   // two-colour genes without a stored mix
            float share = genes.m_128441_(SHARE) ? genes.m_128457_(SHARE) : 0.5f;
            mix.merge(genes.m_128461_(DARK), 1.0 - share, Double::sum);
            mix.merge(genes.m_128461_(LIGHT), (double) share, Double::sum);
        }
        return mix;
    }

    /** The mix an entity expresses: its genes, or its own colour. */
    private static Map<String, Double> mixOf(Entity e) {
        CompoundTag g = of(e);
        // A genes mix that comes out empty falls through to the entity's own colour. That colour
        // gets the full weight, and an entity with no colours gives an empty map.
        if (g != null) { Map<String, Double> m = mixOf(g); if (!m.isEmpty()) return m; }
        Colours c = coloursOf(e);
        return c == null ? Map.of() : Map.of(c.dark, 1.0);
    }

    /** Both parents' sparks, plus a rare new one. */
    private static ListTag sparks(Entity parentA, Entity parentB, Random random) {
        // Keyed by seed, so sparks with the same seed collapse into one.
        Map<Long, CompoundTag> all = new LinkedHashMap<>();
        for (Entity parent : new Entity[]{parentA, parentB}) {
            // Legendary glow stored on the entity itself.
            CompoundTag legend = parent.getPersistentData().m_128469_("BerkLegendGlow");
            // putIfAbsent keeps the first legendary spark seen for a seed. A stored spark with the
            // same seed then replaces it through put below.
            if (!legend.m_128456_()) all.putIfAbsent(legend.m_128454_("Seed"), legend.m_6426_());
            CompoundTag g = of(parent);
            if (g == null) continue;
            ListTag list = g.m_128437_(SPARKS, 10);
            for (int i = 0; i < list.size(); i++)
                all.put(list.m_128728_(i).m_128454_(SEED), list.m_128728_(i).m_6426_());
        }
        // The new spark is put last, so if its random seed matched an inherited one it would
        // replace that entry.
        if (random.nextDouble() < Config.glowMutationChance()) {
            CompoundTag spark = new CompoundTag();
            spark.m_128356_(SEED, random.nextLong());
            spark.m_128405_("Color", Nature.glowColour(random));
            spark.m_128405_("Style", random.nextInt(Nature.SPARK_STYLES));
            spark.m_128379_("New", true);                   // stripped below from inherited sparks
            all.put(spark.m_128454_(SEED), spark);
        }
        ListTag out = new ListTag();
        all.values().forEach(out::add);
        // Every seed in a parent's stored sparks was put into the map in the first loop, so
        // all.get here never returns null. A new spark keeps its "New" flag only if its seed
        // matches no parent spark.
        for (Entity parent : new Entity[]{parentA, parentB}) {
            CompoundTag g = of(parent);
            if (g == null) continue;
            ListTag list = g.m_128437_(SPARKS, 10);
            for (int i = 0; i < list.size(); i++) all.get(list.m_128728_(i).m_128454_(SEED)).m_128473_("New");
        }
        return out;
    }

    /** The child's genes at lay time. Null when either parent has no colours. */
    @Nullable public static CompoundTag inherit(Entity parentA, Entity parentB, double inbreeding, Random random) {
        Colours ca = coloursOf(parentA), cb = coloursOf(parentB);
        if (ca == null || cb == null) return null;
        // The parent with the lower share comes first; ties are random.
        if (ca.share > cb.share || (ca.share == cb.share && random.nextBoolean())) {
            // After the swap ca is the parent with the lower share: ca supplies the child's dark
            // colour and cb its light colour. The swap only reorders the colours; decide and the
            // other parent-based steps still use parentA and parentB as given.
            Colours t = ca; ca = cb; cb = t;
        }
        // For example, shares 0 and 1 give a mean of 0.5; a gaussian draw of 1.0 adds 0.12 for
        // 0.62. A result of 0.9 would be clamped to 0.8, and one below 0.2 to 0.2.
        float child = (ca.share + cb.share) / 2f + (float) random.nextGaussian() * 0.12f;
        CompoundTag out = new CompoundTag();
        out.m_128359_(DARK, Heredity.passColour(ca.dark, ca.light, random));
        out.m_128359_(LIGHT, Heredity.passColour(cb.dark, cb.light, random));
        out.m_128350_(SHARE, Math.max(0.2f, Math.min(0.8f, child)));
        out.m_128356_(SEED, random.nextLong());
        // Both parents' glow sources, deduplicated.
        Set<String> glow = new LinkedHashSet<>(ca.glow);
        glow.addAll(cb.glow);
        ListTag gl = new ListTag();
        glow.forEach(s -> gl.add(net.minecraft.nbt.StringTag.m_129297_(s)));
        out.m_128365_(GLOW, gl);
        // Each parent's alleles are decided (and persisted) before combining into the child's.
        CompoundTag mother = decide(parentA, random), father = decide(parentB, random);
        CompoundTag childAlleles = Genome.child(mother, father, inbreeding, random);
        childAlleles.m_128359_("Nature", Nature.childPersonality(
                mother.m_128461_("Nature"), father.m_128461_("Nature"), random));
        // Elder parents adjust the child's stats.
        int elders = (DragonLife.isElder(parentA) ? 1 : 0) + (DragonLife.isElder(parentB) ? 1 : 0);
        for (String stat : Alleles.STATS)
            childAlleles.m_128350_(stat, Nature.elderStat(childAlleles.m_128457_(stat), elders));
        out.m_128365_(SPARKS, sparks(parentA, parentB, random));
        // The mix is written in the same S/W layout that mixTag produces.
        ListTag mixes = new ListTag();
        Heredity.childMix(mixOf(parentA), mixOf(parentB), random)
                .forEach((source, share) -> {
                    CompoundTag c = new CompoundTag();
                    c.m_128359_("S", source);
                    c.m_128350_("W", share.floatValue());
                    mixes.add(c);
                });
        out.m_128365_(MIX, mixes);
        // Glow hue and boost blend from both parents.
        CompoundTag pa = of(parentA), pb = of(parentB);
        // A parent without genes contributes 0 to the hue and boost blends.
        out.m_128350_(GLOW_HUE, Nature.childGlowHue(
                pa == null ? 0f : pa.m_128457_(GLOW_HUE),
                pb == null ? 0f : pb.m_128457_(GLOW_HUE), random));
        out.m_128350_(GLOW_BOOST, Nature.childGlowBoost(
                pa == null ? 0f : pa.m_128457_(GLOW_BOOST),
                pb == null ? 0f : pb.m_128457_(GLOW_BOOST), random));
        // Rare chimera: each side keeps one parent's tidied mix and eye colour.
        if (random.nextDouble() < Config.chimeraChance()) {
            out.m_128379_(CHIMERA, true);
            out.m_128365_(MIX_LEFT, mixTag(Heredity.tidy(mixOf(parentA))));
            out.m_128365_(MIX_RIGHT, mixTag(Heredity.tidy(mixOf(parentB))));
            // The left eye is taken from parentA's alleles and "EyesR" from parentB's "Eyes".
            childAlleles.m_128359_("Eyes", mother.m_128461_("Eyes"));
            childAlleles.m_128359_("EyesR", father.m_128461_("Eyes"));
        }
        // The alleles are attached last, so the elder stat changes and chimera eyes are already in
        // them.
        out.m_128365_(ALLELES, childAlleles);
        return out;
    }
}
