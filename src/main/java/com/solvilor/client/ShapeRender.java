/*
 * Scales model bones while an entity is drawn, using a stack of drawings that beginDrawing pushes
 * and endDrawing pops. For each bone, begin reads the current entity's looks (its own, else a
 * preview's) and works out a scale from shape alleles, hybrid factors and lost limbs. It
 * multiplies the bone's scale by that and hands back the old scale, which end must put back. Bone
 * accessors are method handles found on the first bone class seen, and bone facts and hybrid
 * factors are cached in maps that clear empties. Fitted prosthetics go, in the first pass only, to
 * a buffer of their own that prostheticBuffer picks and redraw flushes; in later passes they are
 * hidden.
 */
package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.BodyParts;
import com.solvilor.Config;
import com.solvilor.Genome;
import com.solvilor.Hybrid;
import com.solvilor.Limbs;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Scales GeckoLib bones while a dragon is drawn: to show its body shapes, to hide lost limbs
 * and to send fitted prosthetics to buffers of their own.
 *
 * The bone class is reached through method handles looked up on the first bone seen, so any
 * failure there turns the whole thing off and dragons are drawn whole.
 *
 * Render-thread only.
 */
public final class ShapeRender {
    /**
     * One drawing of an entity: what is drawn, the buffers it is drawn to, and how far into
     * it the drawing has come.
     */
    static final class Drawing {
        final Entity entity;
        /**
         * May be null; prostheticBuffer then gives no buffer of its own, so prosthetics are drawn
         * into the dragon's buffer.
         */
        @Nullable final MultiBufferSource buffers;
        final float partialTick;
        /** How many root bones have been begun in this drawing. */
        int pass;

        /**
         * pass starts at 0, and the first root bone that begin sees raises it to 1.
         */
        Drawing(Entity entity, @Nullable MultiBufferSource buffers, float partialTick) {
            this.entity = entity;
            this.buffers = buffers;
            this.partialTick = partialTick;
        }
    }

    /**
     * above is the parent's part, and inLimb is true when this bone or any ancestor starts a limb.
     */
    private record BoneInfo(@Nullable BodyParts.Part part, @Nullable BodyParts.Part above, @Nullable Limbs.Limb limb,
                            boolean inLimb) {}

    /** The entities being drawn, the innermost last. */
    private static final ArrayDeque<Drawing> DRAWING = new ArrayDeque<>();

    /** What is being drawn right now, if anything. */
    @Nullable
    static Drawing current() {
        // Null when the stack is empty, since peekLast does not throw.
        return DRAWING.peekLast();
    }

    /** The looks of whatever is being drawn right now, wherever it comes from. */
    @Nullable
    static CompoundTag looksNow() {
        return looks();
    }

    /** The buffers prosthetics are drawn to; flushed after each redraw. */
    static MultiBufferSource.BufferSource ownBuffers() {
        return OWN_BUFFERS;
    }

    /** Skins of fitted prosthetics, by entity id. */
    private static final Map<Integer, ResourceLocation> PROSTHETIC_SKINS = new HashMap<>();
    /** The renderers' renderRecursively handles, by renderer class. */
    private static final Map<Class<?>, MethodHandle> REDRAW = new HashMap<>();
    /** Buffers of our own for prosthetics, flushed after each redraw. */
    private static final MultiBufferSource.BufferSource OWN_BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(4096));

    /** Cached bone facts: part, parent's part, limb, and whether the bone is in a limb (incl. itself). */
    private static final Map<Object, BoneInfo> PARTS = Collections.synchronizedMap(new WeakHashMap<>());
    /** Looks shown on preview entities, by entity id. */
    private static final Map<Integer, CompoundTag> PREVIEWS = new HashMap<>();

    /**
     * All null until lookUp runs on the first bone seen; each is adapted to take the bone as
     * Object so callers need not know its class.
     */
    private static MethodHandle name;
    private static MethodHandle parent;
    private static MethodHandle children;
    private static MethodHandle pivotX;
    private static MethodHandle getX;
    private static MethodHandle getY;
    private static MethodHandle getZ;
    private static MethodHandle setX;
    private static MethodHandle setY;
    private static MethodHandle setZ;
    /** One failure turns this off for good; dragons are then drawn whole. */
    private static boolean broken;

    private ShapeRender() {
    }

    /**
     * Each call must be matched by endDrawing; a drawing nested inside another sits above it, so
     * bones always read the innermost entity.
     */
    public static void beginDrawing(Entity entity, @Nullable MultiBufferSource buffers, float partialTick) {
        DRAWING.addLast(new Drawing(entity, buffers, partialTick));
    }

    @Nullable
    static ResourceLocation prostheticSkinOf(int entityId) {
        return PROSTHETIC_SKINS.get(entityId);
    }

    /**
     * A null skin removes the entry rather than storing null.
     */
    static void prostheticSkin(int entityId, @Nullable ResourceLocation skin) {
        if (skin == null) {
            PROSTHETIC_SKINS.remove(entityId);
        } else {
            PROSTHETIC_SKINS.put(entityId, skin);
        }
    }

    public static void endDrawing() {
        // An extra endDrawing on an empty stack is ignored instead of throwing.
        if (!DRAWING.isEmpty()) {
            DRAWING.removeLast();
        }
    }

    static void preview(int entityId, CompoundTag genes) {
        // A crude bound: past 512 entries every preview is dropped, and those entities show their
        // own looks only until preview is called again.
        if (PREVIEWS.size() > 512) {
            PREVIEWS.clear();
        }
        PREVIEWS.put(entityId, genes);
    }

    static void clear() {
        DRAWING.clear();
        PROSTHETIC_SKINS.clear();
        PREVIEWS.clear();
        PARTS.clear();
        HYBRID_SHAPES.clear();
        HybridGraft.clear();
    }

    /**
     * The looks of the entity being drawn right now: its own, else those of its preview.
     * Nothing when nothing is being drawn.
     */
    @Nullable
    private static CompoundTag looks() {
        Drawing drawing = DRAWING.peekLast();
        if (drawing == null) {
            return null;
        }
        // The entity's m_142049_ value keys both lookups; the preview is used only when
        // GeneTextures has nothing for it.
        CompoundTag looks = GeneTextures.looksOf(drawing.entity.m_142049_());
        return looks != null ? looks : PREVIEWS.get(drawing.entity.m_142049_());
    }

    /** Hybrid factors by entity id, with the looks they were worked out for. */
    private static final Map<Integer, Object[]> HYBRID_SHAPES = new HashMap<>();

    /** The scale of a hidden bone: small enough not to be seen. */
    private static final float GONE = 0.0005F;

    /**
     * The per-shape factors of a hybrid, worked out from its ancestry through
     * {@code Hybrid.partFactors}. {@code null} when the looks are not a hybrid, when fewer
     * than two kinds run in it, or when the entity has no kind.
     */
    @Nullable
    private static Map<String, Float> hybridFactors(CompoundTag looks) {
        // Without a "Hybrid" entry, as checked through m_128441_, there are no factors at all.
        if (!looks.m_128441_("Hybrid")) {
            return null;
        }
        Drawing drawing = DRAWING.peekLast();
        // Callers reach this only with looks from looks(), which returns null when nothing is
        // being drawn, so a drawing is on the stack.
        Object[] known = HYBRID_SHAPES.get(drawing.entity.m_142049_());
        // The cache hits only for the same tag object; a new tag with equal contents is worked out
        // again. A null result is cached too, so a hybrid without enough ancestry is not redone
        // each bone.
        if (known != null && known[0] == looks) {
            return (Map<String, Float>) known[1];
        }
        Map<String, Double> ancestry = Hybrid.ancestry(looks);
        String kind = Hybrid.kind(drawing.entity);
        // Needs at least two entries in the ancestry and a known kind.
        Map<String, Float> factors = ancestry.size() >= 2 && kind != null
                ? Hybrid.partFactors(kind, ancestry, Config.hybridLook()) : null;
        // Past 1024 entities the whole cache is dropped rather than trimmed.
        if (HYBRID_SHAPES.size() > 1024) {
            HYBRID_SHAPES.clear();
        }
        HYBRID_SHAPES.put(drawing.entity.m_142049_(), new Object[]{looks, factors});
        return factors;
    }

    /**
     * The scale of each body shape for these looks, or {@code null} when the looks carry no
     * shape alleles and are no hybrid, or when no shape differs from 1.
     */
    @Nullable
    private static Map<String, Float> shapes(CompoundTag looks) {
        CompoundTag alleles = looks.m_128469_("Alleles");
        Map<String, Float> hybrid = hybridFactors(looks);
        // Looks with neither a "Wings" allele nor hybrid factors skip the shape loop entirely.
        if (!alleles.m_128441_("Wings") && hybrid == null) {
            return null;
        }
        Map<String, Float> shapes = new HashMap<>();
        boolean any = false;
        for (String shape : Genome.SHAPES) {
            // An unset allele counts as 1.
            float value = alleles.m_128457_(shape);
            // Zero or negative readings also count as 1.
            if (value <= 0.0F) {
                value = 1.0F;
            }
            if (hybrid != null) {
                // The allele and the hybrid factor multiply: an allele of 1.2 with a factor of 0.9
                // gives 1.08.
                value *= hybrid.get(shape);
            }
            shapes.put(shape, value);
            // Within 0.002 of 1 a shape counts as unchanged: if every shape is like 1.001, null is
            // returned and bones get no shape scaling.
            if (Math.abs(value - 1.0F) > 0.002F) {
                any = true;
            }
        }
        return any ? shapes : null;
    }

    /**
     * Scales a bone for the looks of what is being drawn and gives back the scale it had, or
     * {@code null} when the bone is left as it is.
     */
    @Nullable
    public static float[] begin(Object bone) {
        if (broken) {
            return null;
        }
        // Bones drawn for a hybrid graft take no body shapes and count no passes.
        boolean borrowed = HybridGraft.grafting > 0;
        try {
            CompoundTag looks = looks();
            if (looks == null) {
                return null;
            }
            // The handles are found once, from this bone's class, and then used for every later
            // bone.
            if (name == null) {
                lookUp(bone.getClass());
            }
            Drawing drawing = DRAWING.peekLast();
            // A root bone starts a new pass.
            if (!borrowed && parent.invoke(bone) == null) {
                drawing.pass++;
            }
            Map<String, Float> shapes = borrowed ? null : shapes(looks);
            int lost = looks.m_128451_("Lost");
            // Only bits set in both masks count: Lost 0b0110 with Prosthetics 0b0011 gives fitted
            // 0b0010.
            int fitted = looks.m_128451_("Prosthetics") & lost;
            // With no shapes and no lost limbs there is nothing to change.
            if (shapes == null && lost == 0) {
                return null;
            }
            BoneInfo info = infoOf(bone);
            // BodyParts.scale uses the bone's part and its parent's part; with no shapes the bone
            // stays at 1 unless a limb hides it.
            float scale = shapes == null ? 1.0F : BodyParts.scale(info.part, info.above, shapes);
            if (info.limb != null && Limbs.lacks(lost, fitted, info.limb)) {
                scale = GONE;
            }
            // A fitted prosthetic is hidden after the first pass.
            if (info.limb != null && (fitted & info.limb.bit()) != 0 && drawing.pass > 1) {
                scale = GONE;
            }
            // An exact 1 leaves the bone untouched, and the null tells end there is nothing to
            // restore.
            if (scale == 1.0F) {
                return null;
            }
            // The scale is multiplied rather than set, so any scale the animation gave is kept:
            // 0.8 times 1.2 gives 0.96, and a hidden bone gets 0.8 times 0.0005.
            float[] before = {(float) getX.invoke(bone), (float) getY.invoke(bone), (float) getZ.invoke(bone)};
            setX.invoke(bone, before[0] * scale);
            setY.invoke(bone, before[1] * scale);
            setZ.invoke(bone, before[2] * scale);
            return before;
        } catch (Throwable e) {
            // Every later call returns at the top, so this warning is logged only once.
            broken = true;
            SolviLor.LOG.warn("Can't draw body shapes or lost limbs with this GeckoLib; dragons are drawn whole", e);
            return null;
        }
    }

    /**
     * The buffer a bone of a fitted prosthetic is drawn to in the first pass, in the
     * prosthetic's skin, or {@code null} to draw it into the dragon's own buffer.
     */
    @Nullable
    public static VertexConsumer prostheticBuffer(Object bone) {
        if (broken || HybridGraft.grafting > 0) {
            return null;
        }
        try {
            Drawing drawing = DRAWING.peekLast();
            // Own buffers are used only in the first pass, matching begin, which hides fitted
            // prosthetics in later passes.
            if (drawing == null || drawing.pass != 1 || drawing.buffers == null) {
                return null;
            }
            ResourceLocation skin = PROSTHETIC_SKINS.get(drawing.entity.m_142049_());
            CompoundTag looks = looks();
            if (skin == null || looks == null) {
                return null;
            }
            // Same mask as in begin: a prosthetic counts only where its limb is also lost.
            int fitted = looks.m_128451_("Prosthetics") & looks.m_128451_("Lost");
            if (fitted == 0) {
                return null;
            }
            if (name == null) {
                lookUp(bone.getClass());
            }
            BoneInfo info = infoOf(bone);
            if (info.limb == null || (fitted & info.limb.bit()) == 0) {
                return null;
            }
            // The consumer belongs to OWN_BUFFERS, so nothing reaches the screen until redraw
            // flushes it.
            return OWN_BUFFERS.m_6299_(RenderType.m_110458_(skin));
        } catch (Throwable e) {
            broken = true;
            return null;
        }
    }

    /**
     * Draws a bone and its children again through the renderer's {@code renderRecursively}
     * into the given buffer, then flushes our own buffers.
     */
    public static void redraw(Object renderer, Object bone, PoseStack pose, VertexConsumer buffer,
                              int light, int overlay, float red, float green, float blue, float alpha) {
        try {
            // Handles are cached per renderer class but looked up with this bone's exact class as
            // the first parameter type.
            MethodHandle handle = REDRAW.get(renderer.getClass());
            if (handle == null) {
                handle = MethodHandles.publicLookup().findVirtual(renderer.getClass(),
                        "renderRecursively", MethodType.methodType(void.class, bone.getClass(),
                                PoseStack.class, VertexConsumer.class,
                                int.class, int.class, float.class, float.class, float.class, float.class));
                REDRAW.put(renderer.getClass(), handle);
            }
            handle.invoke(renderer, bone, pose, buffer, light, overlay, red, green, blue, alpha);
            // Flushing right after the redraw draws the prosthetic's vertices before the buffer is
            // asked for again.
            OWN_BUFFERS.m_109911_();
        } catch (Throwable e) {
            // Setting broken also stops begin and prostheticBuffer, so later bones are drawn
            // whole.
            broken = true;
            SolviLor.LOG.warn("Couldn't draw a prosthetic on its own; it is drawn in the dragon's colours", e);
        }
    }

    /** Gives the bone its scale back. */
    public static void end(Object bone, @Nullable float[] before) {
        // Null means begin left the bone alone.
        if (before == null) {
            return;
        }
        try {
            // Putting back the exact values keeps scales from compounding from one frame to the
            // next.
            setX.invoke(bone, before[0]);
            setY.invoke(bone, before[1]);
            setZ.invoke(bone, before[2]);
        } catch (Throwable e) {
            broken = true;
        }
    }

    /** The part and limb of a bone, worked out from its name and its parent's, and cached. */
    private static BoneInfo infoOf(Object bone) throws Throwable {
        // Keyed by the bone object in a weak map, so entries drop away once bones are collected.
        BoneInfo known = PARTS.get(bone);
        if (known != null) {
            return known;
        }
        Object above = parent.invoke(bone);
        // Recursing up the parent chain fills the cache for every ancestor too, so a sibling finds
        // its parent already known.
        BoneInfo up = above == null ? null : infoOf(above);
        String boneName = String.valueOf(name.invoke(bone));
        BodyParts.Part abovePart = up == null ? null : up.part;
        BodyParts.Part own = BodyParts.of(boneName, abovePart);
        boolean aboveLimb = up != null && up.inLimb;
        // The model's x is the pivot's negated.
        float fileX = -(float) pivotX.invoke(bone);
        // holdsWing starts at depth 0 from this bone, looking only at its descendants.
        Limbs.Limb limb = Limbs.starting(boneName, aboveLimb, own, abovePart, fileX, holdsWing(bone, 0));
        BoneInfo info = new BoneInfo(own, abovePart, limb, aboveLimb || limb != null);
        PARTS.put(bone, info);
        return info;
    }

    /** Whether any bone below this one has "wing" in its name, up to 64 levels down. */
    private static boolean holdsWing(Object bone, int depth) throws Throwable {
        // The depth cap keeps the recursion bounded however deep the bone tree runs.
        if (depth > 64) {
            return false;
        }
        // Depth-first, stopping at the first child whose name, lower-cased, contains "wing".
        for (Object child : (List<?>) children.invoke(bone)) {
            String childName = String.valueOf(name.invoke(child)).toLowerCase(Locale.ROOT);
            if (childName.contains("wing") || holdsWing(child, depth + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first missing member throws, and begin or prostheticBuffer then set broken, so no
     * drawing uses a partial set of handles after that.
     */
    private static void lookUp(Class<?> type) throws ReflectiveOperationException {
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        name = lookup.findGetter(type, "name", String.class).asType(MethodType.methodType(Object.class, Object.class));
        parent = lookup.findGetter(type, "parent", type).asType(MethodType.methodType(Object.class, Object.class));
        children = lookup.findGetter(type, "childBones", List.class).asType(MethodType.methodType(Object.class, Object.class));
        pivotX = lookup.findGetter(type, "rotationPointX", float.class).asType(MethodType.methodType(float.class, Object.class));
        getX = handle(lookup, type, "getScaleX", MethodType.methodType(float.class));
        getY = handle(lookup, type, "getScaleY", MethodType.methodType(float.class));
        getZ = handle(lookup, type, "getScaleZ", MethodType.methodType(float.class));
        setX = handle(lookup, type, "setScaleX", MethodType.methodType(void.class, float.class));
        setY = handle(lookup, type, "setScaleY", MethodType.methodType(void.class, float.class));
        setZ = handle(lookup, type, "setScaleZ", MethodType.methodType(void.class, float.class));
    }

    private static MethodHandle handle(MethodHandles.Lookup lookup, Class<?> type, String method, MethodType signature)
            throws ReflectiveOperationException {
        // The receiver type is widened to Object: getScaleX becomes (Object)float and setScaleX
        // becomes (Object, float)void.
        return lookup.findVirtual(type, method, signature).asType(signature.insertParameterTypes(0, Object.class));
    }
}
