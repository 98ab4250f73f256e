/*
 * Builds the client-side layers of one hybrid dragon from its genome tag: a marbled body, an
 * optional glow layer, Deadly Nadder wing membranes with their own glow, and a copy of the body
 * trimmed over lost limbs. build drives the work: paint marbles the base texture from parent
 * textures through marbleFor, parentFeatures and BlendMath, then applies recessive recolours and
 * eye colour. build then washes, scars and fades that array in place. glow gathers the texture's
 * own glow map and parent glow maps, adding each map's mean colour to a shines list that build
 * later uses to pick one shared recolour. All members are static and share no state.
 */
package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.BlendMath;
import com.solvilor.Genes;
import com.solvilor.GeoMap;
import com.solvilor.Limbs;
import com.solvilor.Recessive;

import java.io.IOException;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** Turns a genome into the painted pixels and glow copies that make a body.*/
final class SkinPainter {
    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private SkinPainter() {
    }

    /** The leucistic cream a hybrid is washed toward. */
    static final int LEUCISTIC_COLOUR = 0xF6F1E4;

    /** How strongly that cream takes hold: most of the way there but never gone. */
    static final double LEUCISTIC_AMOUNT = 0.72;

    /** The washed, rusty red the erythristic set settles toward. */
    static final int[] ERYTHRISTIC_DARK = {70, 12, 8};

    /**
     * Light end of the erythristic range; ERYTHRISTIC_DARK is the dark end, and the two are passed
     * to tint in that order.
     */
    static final int[] ERYTHRISTIC_LIGHT = {235, 110, 55};

    /** The pinkish red of albino eyes. */
    static final int[] ALBINO_EYES = {235, 80, 100};

    /** The orange of an ember spark. */
    static final int EMBER_GLOW = 0xFF6A1A;

    /** No more than this many parent glow maps are drawn onto one layer.*/
    static final int MAX_GLOWS_DRAWN = 4;

    /** The painted layers of one hybrid; the optional ones are null when absent. */
    record Painted(TextureFiles.Pixels body,
                   @Nullable TextureFiles.Pixels glow,
                   @Nullable TextureFiles.Pixels wings,
                   @Nullable TextureFiles.Pixels wingGlow,
                   /** Trim over lost limbs, null when none is fitted. */
                   @Nullable TextureFiles.Pixels prosthetic) {
    }

    /** The texture worn by this hybrid, with its glow, wing and prosthetic layers.
      Null when a source texture cannot be read. */
    @Nullable
    static Painted build(ResourceLocation original, ResourceLocation model, String species,
                         CompoundTag genes) {
        // Every exception below, including read failures and reflective errors from paint, is
        // caught at the end, logged, and turned into a null result, so callers must handle null.
        try {
            String modelJson = TextureFiles.text(model);
            TextureFiles.Pixels base = TextureFiles.read(original);
            // An empty species string marks an egg; eggs skip the washes, scars, prosthetics,
            // sparks, ember and legend glow.
            boolean egg = species.isEmpty();
            // bred hangs on the Dark entry; without it the body is a plain clone of the base, and
            // every trait and glow-drift step gated on bred is skipped.
            boolean bred = genes.m_128441_("Dark");
            boolean elder = genes.m_128471_("Elder");
            // The unbred path clones because the washes below edit bodyPixels in place, while
            // base.data() is read again later for sparks, glow and drift.
            int[] bodyPixels = bred ? paint(base, modelJson, genes, egg)
                    : base.data().clone();
            // Body-space positions of each pixel place the washes; the eyes and
            // rider are kept out of them.
            float[] bodyPositions = TextureFiles.positions(modelJson, base.width(), base.height());
            // eyes stays null for an egg or when the model gives no positions, and only the washes
            // inside this block use it.
            boolean[] eyes = null;
            if (!egg) {
                if (bodyPositions != null) {
                    eyes = TextureFiles.withRider(TextureFiles.eyeMask(modelJson, base),
                            modelJson, base);
                    // Traits run in shownTraits order; an unbred dragon walks an empty list, so of
                    // this block only the scars can still reach it.
                    for (var trait : bred ? Genes.shownTraits(genes) : java.util.List.<Recessive>of()) {
                        switch (trait) {
                            case GRADIENT -> BlendMath.gradient(bodyPixels,
                                    bodyPositions);
                            case FRECKLES -> BlendMath.freckles(bodyPixels,
                                    bodyPositions, genes.m_128454_("Seed"));
                            case CAMOUFLAGE -> {
                                // Washes only when a camouflage colour is stored.
                                if (genes.m_128441_("Camo"))
                                    BlendMath.wash(bodyPixels, genes.m_128451_("Camo"),
                                            0.50, eyes);
                            }
                            case SEASONAL -> {
                                if (genes.m_128471_("Snow"))
                                    BlendMath.wash(bodyPixels, 0xE8F2FA, 0.65, eyes);
                            }
                            // Shifting strength grows with Night: a Night of 5 gives 5 * 0.14 =
                            // 0.70, while 0 gives a wash of zero strength.
                            case SHIFTING -> BlendMath.wash(bodyPixels, 0x3A2A8C,
                                    genes.m_128451_("Night") * 0.14, eyes);
                            default -> { }
                        }
                    }
                    // Silvering only shows on an elder.
                    if (bred && genes.m_128471_("Elder")
                            && Genes.shownTraits(genes).contains(Recessive.SILVERING))
                        BlendMath.silvering(bodyPixels, bodyPositions, eyes);
                    // Scars are not gated on bred, so any hatched dragon with body positions gets
                    // them, driven by ScarSeed and the Scars value.
                    if (genes.m_128441_("Scars")) {
                        BlendMath.scars(bodyPixels, bodyPositions,
                                genes.m_128454_("ScarSeed"),
                                genes.m_128451_("Scars"));
                    }
                }
            }
            // An elder's hide fades.
            if (elder)
                BlendMath.fade(bodyPixels);
            // Prosthetic trim covers only limbs that are both lost and fitted.
            int fitted = genes.m_128451_("Prosthetics") & genes.m_128451_("Lost");
            int[] prostheticPixels = null;
            if (!egg && fitted != 0 && modelJson != null) {
                // The trim layer starts from the finished body, washes, scars and fade included;
                // the body array itself is never tinted here.
                prostheticPixels = bodyPixels.clone();
                for (Limbs.Kind kind : Limbs.Kind.values()) {
                    // Every Limb of the current kind goes into one set, so GeoMap.limbPixels
                    // returns a single mask for the whole group.
                    var limbs = java.util.EnumSet.noneOf(Limbs.Limb.class);
                    for (Limbs.Limb limb : Limbs.Limb.values())
                        if (limb.kind == kind) limbs.add(limb);
                    boolean[] part = GeoMap.limbPixels(modelJson, base.width(),
                            base.height(), limbs);
                    // keep is the complement of the limb mask and goes to tint in the slot where
                    // paint passes its feature mask.
                    boolean[] keep = new boolean[part.length];
                    for (int i = 0; i < part.length; i++) keep[i] = !part[i];
                    // Automatic tail fins get a gold trim, other tail fins a red one.
                    int[][] palettes = switch (kind) {
                        // Gold trim needs an AutoFins bit that is also a fitted bit; AutoFins
                        // 0b100 with fitted 0b001 gives 0, so the red trim is used.
                        case TAIL_FIN -> (genes.m_128451_("AutoFins") & fitted) != 0
                                ? new int[][] {{40, 30, 12}, {240, 196, 70}}
                                : new int[][] {{80, 16, 12}, {215, 62, 42}};
                        case WING -> new int[][] {{62, 36, 20}, {196, 140, 84}};
                        case LEG -> new int[][] {{58, 60, 66}, {212, 216, 222}};
                    };
                    // Index 0 is the dark end and index 1 the light end, the same order as the
                    // other tint calls.
                    BlendMath.tint(prostheticPixels, keep, palettes[0], palettes[1]);
                }
            }
            // shines gets one colour per glow source (own map, drawn parents, each spark, ember)
            // and feeds mixedGlow further down.
            java.util.List<Integer> shines = new java.util.ArrayList<>();
            // An empty part names the body layer; the membrane call passes "_membranes" so Nadder
            // parents supply their matching texture.
            int[] glowPixels = glow(base, original, modelJson, model, species, genes, "",
                    shines);
            // Stored sparks are added to the glow layer.
            ListTag sparks = genes.m_128437_("Sparks", 10);
            // Sparks need body positions; when no glow map applied, a blank all-zero layer is made
            // so the sparks have something to draw on.
            if (!egg && !sparks.isEmpty() && bodyPositions != null) {
                if (glowPixels == null)
                    glowPixels = new int[base.data().length];
                for (int s = 0; s < sparks.size(); s++) {
                    CompoundTag spark = sparks.m_128728_(s);
                    // Sparks are placed against base.data(), not the washed bodyPixels, so washes
                    // and fading do not move them.
                    BlendMath.spark(glowPixels, base.data(), bodyPositions,
                            spark.m_128454_("Seed"), spark.m_128451_("Style"),
                            spark.m_128451_("Color"));
                    shines.add(spark.m_128451_("Color"));
                }
            }
            // Ember shows as a fixed-colour spark once the dragon is grown.
            boolean grown = !genes.m_128471_("Baby") && !genes.m_128471_("BerkJuvenile");
            // Ember needs a bred dragon that is neither Baby nor BerkJuvenile, with the trait
            // shown, as well as body positions.
            if (!egg && bred && grown && bodyPositions != null
                    && Genes.shownTraits(genes).contains(Recessive.EMBER)) {
                if (glowPixels == null)
                    glowPixels = new int[base.data().length];
                // XOR with a fixed constant gives the ember spark a seed other than the genome
                // Seed that the freckles and marble use.
                BlendMath.spark(glowPixels, base.data(), bodyPositions,
                        genes.m_128454_("Seed") ^ 0x5EEDE3BEL, 0, EMBER_GLOW);
                shines.add(EMBER_GLOW);
            }
            // A legend glow is stamped from its own seed and laid over the glow layer.
            CompoundTag legend = genes.m_128469_("LegendGlow");
            // The legend glow is drawn into its own buffer first, so the driftGlow softening with
            // hue 0.0 and boost 0.9 touches only it and not the glow already gathered.
            if (!egg && !legend.m_128456_() && bodyPositions != null) {
                int[] own = new int[base.data().length];
                BlendMath.spark(own, base.data(), bodyPositions, legend.m_128454_("Seed"),
                        legend.m_128451_("Style"), legend.m_128451_("Color"));
                // Softened onto the body, with the eyes left out.
                BlendMath.driftGlow(own, base.data(), base.width(), 0.0, 0.9,
                        TextureFiles.eyeMask(modelJson, base), bodyPositions);
                if (glowPixels == null)
                    glowPixels = new int[base.data().length];
                // Only pixels whose top byte (alpha) is above zero are copied, so legend pixels
                // replace what is beneath them and its transparent pixels leave the existing glow
                // alone.
                for (int i = 0; i < own.length; i++)
                    if (own[i] >>> 24 > 0)
                        glowPixels[i] = own[i];
            }
            // Glows gathered from several colours are recoloured toward one shared
            // colour, when the shines call for it.
            int mixed = bred && glowPixels != null ? BlendMath.mixedGlow(shines) : -1;
            // -1 means no shared colour; unbred dragons and dragons without glow never call
            // mixedGlow at all.
            if (mixed >= 0)
                BlendMath.recolourGlow(glowPixels, mixed, TextureFiles.eyeMask(modelJson, base));
            // Hue and boost shift the glow only when set.
            if (bred && glowPixels != null
                    && (genes.m_128457_("GlowHue") != 0f
                        || genes.m_128457_("GlowBoost") > 0f)) {
                // The drift runs only when GlowHue is non-zero or GlowBoost is positive; a hue of
                // 0 with a boost of 0 or below leaves the glow as it is.
                BlendMath.driftGlow(glowPixels, base.data(), base.width(),
                        genes.m_128457_("GlowHue"), genes.m_128457_("GlowBoost"),
                        TextureFiles.eyeMask(modelJson, base), bodyPositions);
            }
            // A dormant glow only shows while excited.
            if (!genes.m_128471_("Excited") && bred
                    && Genes.shownTraits(genes).contains(Recessive.DORMANT)) glowPixels = null;
            // The dormant check has already dropped the glow after all the glow work, so an
            // unexcited dormant dragon returns a null glow while its body still carries every
            // wash.
            TextureFiles.Pixels body = new TextureFiles.Pixels(
                    bodyPixels, base.width(), base.height());
            TextureFiles.Pixels glow = glowPixels == null ? null
                    : new TextureFiles.Pixels(glowPixels, base.width(), base.height());
            // A Deadly Nadder carries a separate membrane texture.
            TextureFiles.Pixels wings = null;
            TextureFiles.Pixels wingGlow = null;
            // Only this species looks for a "_membranes" texture; every other species, and a
            // Nadder without that file, returns null wings and wing glow.
            if (species.equals("deadly_nadder")) {
                ResourceLocation membranes = TextureFiles.suffixed(original,
                        "_membranes");
                if (TextureFiles.exists(membranes)) {
                    TextureFiles.Pixels wingBase = TextureFiles.read(membranes);
                    // The membranes are painted with the body's model JSON and the same genes, but
                    // at the membrane texture's own size.
                    int[] wingPixels = bred
                            ? paint(wingBase, modelJson, genes, egg)
                            : wingBase.data().clone();
                    // An elder's membranes fade too.
                    if (elder)
                        BlendMath.fade(wingPixels);
                    wings = new TextureFiles.Pixels(wingPixels, wingBase.width(),
                            wingBase.height());
                    // A fresh shines list is passed, so membrane glow colours never affect mixed,
                    // which was already chosen from the body.
                    int[] lit = glow(wingBase, membranes, modelJson, model, species, genes,
                            "_membranes", new java.util.ArrayList<>());
                    // The same dormant rule as the body glow, checked again for the wing layer.
                    if (!genes.m_128471_("Excited") && bred
                            && Genes.shownTraits(genes).contains(Recessive.DORMANT))
                        lit = null;
                    if (lit != null) {
                        // Wing glow is recoloured and drifted with null masks and null positions.
                        // Unlike the body, the drift here runs for every bred dragon, even at zero
                        // hue and boost.
                        if (mixed >= 0)
                            BlendMath.recolourGlow(lit, mixed, null);
                        if (bred)
                            BlendMath.driftGlow(lit, wingBase.data(), wingBase.width(),
                                    genes.m_128457_("GlowHue"),
                                    genes.m_128457_("GlowBoost"), null, null);
                        wingGlow = new TextureFiles.Pixels(lit, wingBase.width(),
                                wingBase.height());
                    }
                }
            }
            // The prosthetic layer shares the base texture's width and height, since it was cloned
            // from the body.
            return new Painted(body, glow, wings, wingGlow,
                    prostheticPixels == null ? null
                    : new TextureFiles.Pixels(prostheticPixels,
                            base.width(), base.height()));
        } catch (Exception e) {
            // The warning logs the whole genome tag along with the exception.
            SolviLor.LOG.warn("Could not make a marbled texture from {}", genes, e);
            return null;
        }
    }

    /** Feature mask of a parent texture, read with the parent's own model when it
      has one. */
    static boolean[] parentFeatures(String speciesAndVariant, TextureFiles.Pixels texture) {
        // json stays null when the parent has no model or reading it fails; the eye mask and
        // positions are then asked for with a null model.
        String json = null;
        try {
            ResourceLocation model = TextureFiles.parentModel(speciesAndVariant);
            if (model != null) json = TextureFiles.text(model);
        } catch (Exception ignored) { }
        // The feature mask is built first from the parent's pixels, eyes and positions, then the
        // rider area is added to it.
        return TextureFiles.withRider(BlendMath.features(texture.data(), texture.width(),
                texture.height(), TextureFiles.eyeMask(json, texture),
                TextureFiles.positions(json, texture.width(), texture.height())),
                json, texture);
    }

    /** Repaints the eye mask in a named eye colour; any other name leaves the eyes
      as they are. */
    static void recolourEyes(int[] painted, boolean[] mask, String colour) {
        // Names are matched exactly as written, so "Amber" falls to default and the eyes keep
        // their painted colour.
        int[] rgb = switch (colour) {
            case "amber" -> new int[] {255, 170, 20};
            case "emerald" -> new int[] {30, 220, 90};
            case "sapphire" -> new int[] {40, 120, 255};
            case "violet" -> new int[] {180, 70, 255};
            case "crimson" -> new int[] {230, 25, 40};
            default -> null;
        };
        if (rgb != null) BlendMath.eyes(painted, mask, rgb[0], rgb[1], rgb[2]);
    }

    /* ---- the marble ----------------------------------------------------- */

    /** Marbles the base from each parent in the mix, by weight; an empty mix keeps
      the base skin. */
    static int[] marbleFor(TextureFiles.Pixels base, java.util.Map<String, Double> mix,
                           long seed, @Nullable float[] positions, @Nullable boolean[] keep)
            throws IOException {
        // The clone lets callers edit the result without touching base.data().
        if (mix.isEmpty()) return base.data().clone(); // no mix: own skin
        java.util.List<int[]> textures = new java.util.ArrayList<>();
        java.util.List<Integer> widths = new java.util.ArrayList<>();
        java.util.List<boolean[]> keeps = new java.util.ArrayList<>();
        // weights is filled in the map's iteration order, so index k lines up with the same
        // parent's entries in textures, widths and keeps.
        double[] weights = new double[mix.size()];
        int k = 0;
        for (var e : mix.entrySet()) {
            // Each parent's pixels are fetched against base, and its feature mask is read with
            // that parent's own model.
            TextureFiles.Pixels colours = TextureFiles.parentPixels(e.getKey(), base);
            textures.add(colours.data());
            widths.add(colours.width());
            keeps.add(parentFeatures(e.getKey(), colours));
            weights[k++] = e.getValue();
        }
        return BlendMath.marbleMix(base.data(), base.width(), base.height(),
                textures, widths, keeps, weights, seed, positions, keep);
    }

    /** Body colours for this hybrid, without its glow. */
    static int[] paint(TextureFiles.Pixels base, @Nullable String modelJson, CompoundTag genes,
                       boolean egg) throws IOException, ReflectiveOperationException {
        // Both parent textures are read even when the chimera or mix branch is taken and only the
        // two-parent marble uses them.
        TextureFiles.Pixels dark = TextureFiles.parentPixels(genes.m_128461_("Dark"), base);
        TextureFiles.Pixels light = TextureFiles.parentPixels(genes.m_128461_("Light"), base);
        float[] positions = TextureFiles.positions(modelJson, base.width(), base.height());
        long seed = genes.m_128454_("Seed");
        // Features such as the eyes are kept out of the marble; an egg keeps none.
        boolean[] keep = egg ? null
                : BlendMath.features(base.data(), base.width(), base.height(),
                        TextureFiles.eyeMask(modelJson, base), positions);
        keep = TextureFiles.withRider(keep, modelJson, base);
        java.util.Map<String, Double> mix = Genes.mixOf(genes);
        // A chimera needs body positions because the two halves are split and joined along them;
        // without positions it falls through to the normal marble.
        boolean chimera = genes.m_128471_("Chimera") && !egg && positions != null;
        int[] painted;
        if (chimera) {
            // Each half of a chimera marbles from its own mix.
            int[] left = marbleFor(base, Genes.mixOf(genes, "MixL"), seed, positions, keep);
            // seed + 1 gives the right half its own marble pattern rather than a copy of the left
            // half's.
            int[] right = marbleFor(base, Genes.mixOf(genes, "MixR"), seed + 1L, positions, keep);
            painted = BlendMath.chimera(left, right, positions);
        } else if (genes.m_128441_("Mix") && mix.size() > 0) {
            // A stored Mix with at least one parent marbles from all of them by weight.
            painted = marbleFor(base, mix, seed, positions, keep);
        } else {
            // With no Mix, two parents are blended by Share, each keeping its own feature mask.
            painted = BlendMath.marble(base.data(), base.width(), base.height(),
                    dark.data(), dark.width(), light.data(), light.width(),
                    genes.m_128457_("Share"), seed, positions, keep,
                    parentFeatures(genes.m_128461_("Dark"), dark),
                    parentFeatures(genes.m_128461_("Light"), light));
        }
        // Eggs stop at the raw marble, with no trait recolours and no eye colour.
        if (egg)
            return painted;
        // Recessive traits recolour the marbled skin.
        for (var trait : Genes.shownTraits(genes)) {
            // Each trait works on the result of the one before, so a LEUCISTIC wash listed after
            // GOLD lays cream over the gold.
            switch (trait) {
                case ALBINO ->
                    // Pale hide.
                    BlendMath.tint(painted, keep, new int[] {200, 184, 188}, new int[] {255, 250, 248});
                case BLACK ->
                    // Near-black hide.
                    BlendMath.tint(painted, keep, new int[] {6, 6, 9}, new int[] {52, 52, 62});
                case GOLD ->
                    // Burnished gold up to bright gold.
                    BlendMath.tint(painted, keep, new int[] {120, 70, 8}, new int[] {255, 222, 96});
                case PIEBALD ->
                    BlendMath.piebald(painted, base.width(), seed, positions);
                case STRIPED ->
                    BlendMath.stripes(painted, base.width(), seed, positions);
                case LEUCISTIC ->
                    // A partial wash of cream over the marbled colours.
                    BlendMath.wash(painted, LEUCISTIC_COLOUR, LEUCISTIC_AMOUNT, keep);
                case ERYTHRISTIC ->
                    // The marbled colours bled toward a rusty red.
                    BlendMath.tint(painted, keep, ERYTHRISTIC_DARK, ERYTHRISTIC_LIGHT);
                default -> { }
            }
        }
        // Eye colour precedence: clouded eyes first, then albino, then a per-side colour for a
        // chimera, and otherwise the single carried colour.
        boolean[] mask = TextureFiles.eyeMask(modelJson, base);
        CompoundTag alleles = genes.m_128469_("Alleles");
        if (mask != null && Genes.shownTraits(genes).contains(Recessive.CLOUDED_EYES)) {
            BlendMath.cloudedEyes(painted, mask);
        } else if (mask != null && Genes.shownTraits(genes).contains(Recessive.ALBINO)) {
            // Albino eyes take their own colour in place of the carried one.
            BlendMath.eyes(painted, mask, ALBINO_EYES[0], ALBINO_EYES[1], ALBINO_EYES[2]);
        } else if (mask != null && chimera) {
            // Side false takes the Eyes allele and side true takes EyesR, so each half of a
            // chimera can carry its own eye colour.
            recolourEyes(painted, BlendMath.side(mask, positions, false), alleles.m_128461_("Eyes"));
            recolourEyes(painted, BlendMath.side(mask, positions, true), alleles.m_128461_("EyesR"));
        } else if (mask != null) {
            recolourEyes(painted, mask, alleles.m_128461_("Eyes"));
        }
        return painted;
    }

    /** The glow layer from the texture's own glow map and its parents' maps; null
      when none applies. A parent of the same shape has its glow copied, any other
      is speckled on. */
    @Nullable
    static int[] glow(TextureFiles.Pixels base, ResourceLocation original,
                      @Nullable String modelJson, ResourceLocation modelId,
                      String species, CompoundTag genes, String part,
                      java.util.List<Integer> shines) throws IOException,
            ReflectiveOperationException {
        // out starts fully zero, and any records whether something was drawn, so an empty layer is
        // returned as null.
        int[] out = new int[base.data().length];
        boolean any = false;
        ResourceLocation own = TextureFiles.suffixed(original, "_glowing");
        if (TextureFiles.exists(own)) {
            // The own glow map is copied only when its size matches the body; a different size is
            // skipped without adding a shine.
            TextureFiles.Pixels pixels = TextureFiles.read(own);
            // The own glow map is used only when it fits the body.
            if (pixels.width() == base.width() && pixels.height() == base.height()) {
                BlendMath.copyGlow(out, base.data(), pixels.data());
                shines.add(BlendMath.meanColour(pixels.data()));
                any = true;
            }
        }
        // Parent glow maps, up to MAX_GLOWS_DRAWN of them.
        long seed = genes.m_128454_("Seed");
        float[] positions = null;
        boolean positionsRead = false;
        int drawn = 0;
        // Parent glow maps are only looked for when the Dark entry exists, the same test build
        // uses for bred.
        java.util.List<String> sources = genes.m_128441_("Dark") ? Genes.glowSources(genes) : java.util.List.of();
        for (String parent : sources) {
            // The cap counts only parents actually drawn, so a parent skipped for a missing
            // texture does not use up a slot.
            if (drawn >= MAX_GLOWS_DRAWN) break;
            // Each parent key is taken as species/variant, and the species is the text before the
            // first slash.
            String parentSpecies = parent.substring(0, parent.indexOf('/'));
            // A part layer uses a Deadly Nadder parent's matching part texture.
            ResourceLocation texture = TextureFiles.source(parent);
            if (texture == null)
                continue;
            // Only Nadder parents switch to their part texture; other parents give their body
            // texture even to the membrane layer.
            if (!part.isEmpty() && parentSpecies.equals("deadly_nadder"))
                texture = TextureFiles.suffixed(texture, part);
            ResourceLocation glowing = TextureFiles.suffixed(texture, "_glowing");
            // A parent is used only when both its texture and its "_glowing" map exist.
            if (!TextureFiles.exists(texture) || !TextureFiles.exists(glowing))
                continue;
            TextureFiles.Pixels glow = TextureFiles.read(glowing);
            TextureFiles.Pixels skin = TextureFiles.read(texture);
            shines.add(BlendMath.meanColour(glow.data()));
            drawn++;
            // The seed moves once per drawn parent: from a Seed of 1 the first parent gets 1 * 31
            // + 17 = 48 and the second 48 * 31 + 17 = 1505, so each speckle differs.
            seed = seed * 31 + 17;
            ResourceLocation parentShape = TextureFiles.parentModel(parent);
            // Shapes match by model id when the parent has one, otherwise by family, so a
            // night_light parent counts as the same shape as a night_fury child.
            boolean sameShape = parentShape != null
                    ? parentShape.equals(modelId)
                    : family(parentSpecies).equals(family(species));
            if (sameShape && glow.width() == base.width()
                    && glow.height() == base.height())
                BlendMath.copyGlow(out, base.data(), glow.data());
            else {
                // Other shapes get a speckle scaled by the parent's glow coverage.
                if (!positionsRead) {
                    // Positions are read once and only when a parent needs a speckle, which spares
                    // the lookup when every parent copies directly.
                    positions = TextureFiles.positions(modelJson, base.width(), base.height());
                    positionsRead = true;
                }
                BlendMath.speckleGlow(out, base.data(), base.width(),
                        glow.data(), BlendMath.glowCoverage(skin.data(), glow.data()), seed, positions);
            }
            any = true;
        }
        // null here tells build there is no glow layer, unless sparks, ember or a legend glow
        // create one.
        return any ? out : null;
    }

    /** night_light counts as the night_fury family when shapes are compared. */
    static String family(String species) {
        // Maps night_light to night_fury and returns any other species unchanged.
        return species.equals("night_light") ? "night_fury" : species;
    }

}
