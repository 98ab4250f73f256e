package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.BodyParts;
import com.solvilor.Hybrid;
import com.solvilor.IobBridge;
import com.solvilor.Kinds;
import com.solvilor.Variants;
import com.solvilor.WingedFlight;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Quaternion;
import com.mojang.math.Vector3f;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Draws the parts a hybrid takes from other species (wings, tail, head) with the
 * donor species' own GeckoLib model: a stand-in of the donor is animated like the
 * hybrid, and the donor's bones for that region are scaled to the hybrid's body and
 * drawn at the hybrid's bone.
 *
 * <p>
 * GeckoLib is reached by reflection only; if that fails once ({@link #broken}),
 * hybrids keep their own parts.
 */
public final class HybridGraft {
    /**
     * No instances; all state is static and shared by every drawing.
     */
    private HybridGraft() {
    }

    /** Depth of graft drawing in progress; bones drawn while it is positive are left alone. */
    static int grafting;

    /**
     * Set on the first failure in draw and never cleared, not even by clear, so every later draw
     * returns false at once.
     */
    private static boolean broken;

    /** Bone. */
    private static Field name;

    /** Bone. */
    private static Field parentBone;

    /** Bone. */
    private static Field childBones;

    /** Bone. */
    private static Method rx;

    /** Bone. */
    private static Method ry;

    /** Bone. */
    private static Method rz;

    /** Bone. */
    private static Field px;

    /** Bone. */
    private static Field py;

    /** Bone. */
    private static Field pz;

    /** Bone. */
    private static Method initialSnapshot;

    /** BoneSnapshot. */
    private static Field sx;

    /** BoneSnapshot. */
    private static Field sy;

    /** BoneSnapshot. */
    private static Field sz;

    /** GeoModel. */
    private static Field topBones;

    /** GeoModelProvider. */
    private static Method modelLocation;

    /** GeoModelProvider. */
    private static Method getModel;

    /** AnimatedGeoModel. */
    private static Method setLivingAnimations;

    /** AnimationEvent. */
    private static Constructor<?> animationEvent;

    private static Method getInstanceId;

    /** EntityModelData. */
    private static Constructor<?> modelData;

    private static Field isSitting;
    private static Field isChild;
    private static Field netHeadYaw;
    private static Field headPitch;

    /** GeoEntityRenderer, found by name and arity. */
    private static Method renderRecursively;

    /**
     * Case-insensitive and matched anywhere in a bone name. A bone matching it, or lying under an
     * ancestor that matches, never heads a region, so gear bones are never replaced. For ancestors
     * only, names starting with "not" are exempt.
     */
    private static final Pattern GEAR = Pattern.compile("(?i)(saddle|bags|rider|passenger|chest_?bag)");

    /** State flags copied from the hybrid to its stand-ins, as getter and setter names. */
    private static final String[][] STATES = {
            { "isFlying", "setIsFlying" },
            { "isGoingUp", "setIsGoingUp" },
            { "isGoingDown", "setIsGoingDown" },
            { "isLanding", "setIsLanding" },
            { "isDragonSitting", "setIsDragonSitting" },
            { "isDragonSleeping", "setIsDragonSleeping" },
            { "isDragonIncapacitated", "setIsDragonIncapacitated" },
            { "isDragonOnGround", "setIsDragonOnGround" },
            { "isDragonRoaring", "setIsDragonRoaring" },
            { "isUsingAbility", "setIsUsingAbility" },
            { "isUsingSECONDAbility", "setIsUsingSECONDAbility" } };

    /**
     * The region a bone heads, if any; its side by pivot X (-1, 0 or 1, zero being
     * the middle); and the rest rotation of the bones above it.
     */
    private record Root(@Nullable String region, int side, Quaternion above) {
    }

    /**
     * Keyed by bone objects from both hybrid and donor models; the weak keys let entries go once
     * their bones are no longer referenced.
     */
    private static final Map<Object, Root> ROOTS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Empties every cache; the broken flag and the reflective handles found by lookUp are kept.
     */
    static void clear() {
        ROOTS.clear();
        DONOR_ROOTS.clear();
        STANDINS.clear();
        ANIMATED_FOR.clear();
        SWAPPED.clear();
    }

    /**
     * Draws the donor species' parts at a bone of a hybrid whose genes swap that
     * region. Wings without a bone of their own are drawn at a fixed mount point
     * next to the bone named for it, and that bone is still drawn.
     *
     * @return whether the bone's own drawing is to be skipped
     */
    public static boolean draw(Object data, Object bone, PoseStack pose, int light,
            int overlay, float r, float g, float b, float a) {
        // While grafting is positive, draw is being re-entered for donor bones that
        // renderRecursively is drawing. Returning false lets those bones draw normally instead of
        // being grafted again.
        if (broken || grafting > 0) {
            return false;
        }
        try {
            ShapeRender.Drawing pass = ShapeRender.current();
            if (pass == null || Kinds.isEggEntity(pass.entity) || !(pass.entity instanceof LivingEntity host)) {
                return false;
            }
            Map<String, String> swapped = swapped(host);
            if (swapped.isEmpty()) {
                return false;
            }
            // A non-null name means lookUp ran to the end, because name is assigned last there.
            if (name == null) {
                lookUp(bone.getClass());
            }
            Root root = rootOf(bone);
            String breed = Hybrid.kind(host);

            float ox = px.getFloat(bone);
            float oy = py.getFloat(bone);
            float oz = pz.getFloat(bone);
            // By default the graft sits at the bone's own pivot and the bone itself is hidden.
            boolean replaces = true;

            if (root.region == null) {
                // Not a region of its own: only a wing mount point can make it one.
                Mount mount = mountAt(breed, (String) name.get(bone));
                if (mount == null || !swapped.containsKey("wings")) {
                    return false;
                }
                // The mount supplies the side and pivot, but the rest rotation above still comes
                // from this bone. replaces is false, so the named bone keeps drawing next to the
                // wings.
                root = new Root("wings", mount.side, root.above);
                ox = mount.x;
                oy = mount.y;
                oz = mount.z;
                replaces = false;
            }
            // The bone heads a region, but this hybrid keeps that region from its own kind.
            String foreign = swapped.get(root.region);
            if (foreign == null) {
                return false;
            }
            // Only the main pass draws the parts; other passes just skip the bone.
            if (pass.pass != 1) {
                return replaces;
            }

            // Null when the donor's base type is not registered or does not create a living
            // entity.
            LivingEntity appearance = standIn(host, foreign);
            if (appearance == null) {
                return false;
            }
            Donor model = donor(appearance, pass);
            if (model == null) {
                return false;
            }
            // For example, a hybrid left wing (side -1) with donor wing roots at sides -1 and 1 is
            // given only the side -1 root.
            List<Object> wanted = matching(root, model.roots.getOrDefault(root.region, List.of()));
            if (wanted.isEmpty()) {
                return false;
            }

            ResourceLocation skin = skin(appearance, foreign, host);
            if (skin == null) {
                return false;
            }
            // When the host has no kind, the donor species is passed as both arguments.
            float size = (float) Hybrid.bodyRatio(breed == null ? foreign : breed, foreign);
            // Mean pivot of the chosen donor parts. For example, two wing roots at x -3 and 3,
            // both at y 20, give cx 0 and cy 20. Each term is divided before it is added.
            float cx = 0, cy = 0, cz = 0;
            for (Object part : wanted) {
                cx += px.getFloat(part) / wanted.size();
                cy += py.getFloat(part) / wanted.size();
                cz += pz.getFloat(part) / wanted.size();
            }

            // The skin, and the membranes if the donor has a texture for them.
            List<RenderType> renderTypes = new ArrayList<>(List.of(RenderType.m_110458_(skin)));
            ResourceLocation membranes = membranes(appearance);
            if (membranes != null) {
                renderTypes.add(RenderType.m_110473_(membranes));
            }

            // Raised before any donor bone is drawn, so the nested draw calls for those bones
            // return early. The finally keeps the count and the pose stack balanced even if
            // drawing throws.
            grafting++;
            int pushed = 0;
            try {
                // The whole set of donor parts is drawn once per render type: skin first, then
                // membranes when present.
                for (RenderType renderType : renderTypes) {
                    VertexConsumer buffer = ShapeRender.ownBuffers().m_6299_(renderType);
                    // To the hybrid's pivot, in blocks.
                    pose.m_85836_();
                    pushed++;
                    // Pivots are in sixteenths of a block, so a pivot of 8 becomes a 0.5 block
                    // offset.
                    pose.m_85837_(ox / 16, oy / 16, oz / 16);
                    for (Object part : wanted) {
                        pose.m_85836_();
                        pushed++;
                        // Undo the rest rotation above the hybrid's bone, apply the donor's.
                        Quaternion rotation = root.above.m_80161_();
                        rotation.m_80157_();
                        rotation.m_80148_(rootOf(part).above);
                        pose.m_85845_(rotation);
                        // Scaling comes before the centring offset, so that offset is scaled too.
                        // A point p lands at size times (p minus the mean), which keeps the mean
                        // pivot exactly on the hybrid's pivot at any size.
                        pose.m_85841_(size, size, size);
                        // Bring the donor parts' mean pivot to the origin.
                        pose.m_85837_(-cx / 16, -cy / 16, -cz / 16);
                        // data is the renderer passed into draw. The donor bone and its children
                        // are therefore drawn by the hybrid's renderer, with the donor skin's
                        // buffer.
                        renderRecursively(data, part, pose, buffer, light, overlay, r, g, b, a);
                        pose.m_85849_();
                        pushed--;
                    }
                    pose.m_85849_();
                    pushed--;
                    ShapeRender.ownBuffers().m_109911_();
                }
            } finally {
                for (; pushed > 0; pushed--) {
                    pose.m_85849_();
                }
                grafting--;
            }
            // A mount-point graft returns false here, so the hybrid's own bone still draws.
            return replaces;
        } catch (Throwable error) {
            // Any throwable, whether a missing handle or a failed reflective call, disables
            // grafting for good. The warning is logged once, because later calls stop at the first
            // check.
            broken = true;
            SolviLor.LOG.warn(
                    "Can't draw hybrids' parts from other species with this GeckoLib; they keep their own",
                    error);
            return false;
        }
    }

    /** Per entity id: the looks tag last seen and the regions it swaps. */
    private static final Map<Integer, Object[]> SWAPPED = new HashMap<>();

    /**
     * The regions the hybrid takes from other species, region to species. Empty
     * means there is nothing to do.
     */
    private static Map<String, String> swapped(LivingEntity host) {
        CompoundTag looks = ShapeRender.looksNow();
        if (looks == null || !looks.m_128441_("HybridParts")) {
            return Map.of();
        }
        Object[] cached = SWAPPED.get(host.m_142049_());
        // The cached map is reused only while looksNow returns the same tag object; a new tag,
        // even with equal contents, is computed again.
        if (cached != null && cached[0] == looks) {
            return (Map<String, String>) cached[1];
        }
        String breed = Hybrid.kind(host);
        Map<String, String> swapped = breed == null ? Map.of()
                : Hybrid.swapped(breed, Hybrid.parts(looks));
        // Past 1024 hosts the whole cache is emptied rather than dropping single entries.
        if (SWAPPED.size() > 1024) {
            SWAPPED.clear();
        }
        SWAPPED.put(host.m_142049_(), new Object[] { looks, swapped });
        return swapped;
    }

    private static Root rootOf(Object bone) throws ReflectiveOperationException {
        // Each bone is classified once; later calls for the same bone object reuse the cached
        // Root.
        Root known = ROOTS.get(bone);
        if (known != null) {
            return known;
        }
        Root root = rootOfUncached(bone);
        ROOTS.put(bone, root);
        return root;
    }

    private static Root rootOfUncached(Object bone) throws ReflectiveOperationException {
        // Ancestors are inserted at the front, so walk runs from the top bone down to the direct
        // parent. At most 64 ancestors are taken.
        List<Object> walk = new ArrayList<>();
        for (Object at = parentBone.get(bone); at != null && walk.size() < 64; at = parentBone.get(at)) {
            walk.add(0, at);
        }
        // From the top down: the part named above, whether any bone above is gear,
        // and the rest rotation of all of them.
        BodyParts.Part region = null;
        boolean gear = false;
        Quaternion above = Quaternion.f_80118_.m_80161_();
        for (Object at : walk) {
            String boneName = (String) name.get(at);
            // Each name is resolved with the part named above it as context, so the last
            // ancestor's part becomes the context for this bone.
            region = part(boneName, region);
            gear |= GEAR.matcher(boneName).find() && !boneName.toLowerCase(Locale.ROOT).startsWith("not");
            // Rest rotations of the ancestors only, composed top-down; the bone's own rotation is
            // not included.
            above.m_80148_(rest(at));
        }
        String mine = (String) name.get(bone);
        BodyParts.Part own = part(mine, region);
        // Only the topmost bone of a part heads a region, and never gear.
        String heads = null;
        // A non-null region means an ancestor already names a part. So in a tail chain only the
        // topmost tail bone heads the region, and gear bones, or bones under gear, never do.
        if (region == null && own != null && !gear && !GEAR.matcher(mine).find()) {
            heads = switch (own) {
                case WINGS -> "wings";
                case TAIL -> "tail";
                case NECK, HEAD -> "head";
                default -> null;
            };
        }
        float across = px.getFloat(bone);
        // Within half a unit of zero counts as the middle. For example, pivot X 0.3 gives 0, 2.6
        // gives 1 and -2.6 gives -1.
        int side = Math.abs(across) < 0.5F ? 0 : across > 0 ? 1 : -1;
        return new Root(heads, side, above);
    }

    /** The part a bone's name stands for; wing arms are wings when nothing above names a part. */
    @Nullable
    private static BodyParts.Part part(String name, @Nullable BodyParts.Part above) {
        // A name containing "wfarm" counts as wings only when nothing above names a part;
        // otherwise BodyParts decides.
        if (above == null && name.toLowerCase(Locale.ROOT).contains("wfarm")) {
            return BodyParts.Part.WINGS;
        }
        return BodyParts.of(name, above);
    }

    /** The rotation a bone stands at when at rest. */
    private static Quaternion rest(Object bone) throws ReflectiveOperationException {
        // The initial snapshot is preferred; the bone's current rotation is used only when there
        // is no snapshot.
        Object initial = initialSnapshot.invoke(bone);
        float x;
        float y;
        float z;
        if (initial != null) {
            x = sx.getFloat(initial);
            y = sy.getFloat(initial);
            z = sz.getFloat(initial);
        } else {
            x = (float) rx.invoke(bone);
            y = (float) ry.invoke(bone);
            z = (float) rz.invoke(bone);
        }
        // Z, then Y, then X.
        Quaternion q = Vector3f.f_122227_.m_122270_(z);
        q.m_80148_(Vector3f.f_122225_.m_122270_(y));
        q.m_80148_(Vector3f.f_122223_.m_122270_(x));
        return q;
    }

    /**
     * The donor parts for a side: those on the same side, else those in the
     * middle, else all of them.
     */
    private static List<Object> matching(Root root, List<Object> parts) throws ReflectiveOperationException {
        // A single part, or a hybrid bone in the middle, takes every donor part unfiltered.
        if (parts.size() <= 1 || root.side == 0) {
            return parts;
        }
        List<Object> same = new ArrayList<>();
        for (Object part : parts) {
            if (rootOf(part).side == root.side) {
                same.add(part);
            }
        }
        if (!same.isEmpty()) {
            return same;
        }
        // No part matched the side, so the list is refilled with middle parts. If there are none
        // of those either, all parts are returned.
        for (Object part : parts) {
            if (rootOf(part).side == 0) {
                same.add(part);
            }
        }
        return same.isEmpty() ? parts : same;
    }

    // ---- the donor ----

    /** A wing mount point on a bone of a hybrid kind without wing bones. */
    private record Mount(String bone, int side, float x, float y, float z) {
    }

    /**
     * The two mounts are mirrored in X, and each side matches the sign of its X.
     */
    private static final List<Mount> BACK = List.of(
            new Mount("leftBodyFin", -1, -2.6F, 19.4F, -5F),
            new Mount("rightBodyFin", 1, 2.6F, 19.4F, -5F));

    /** Mount points by hybrid kind. */
    private static final Map<String, List<Mount>> MOUNTS = Map.of(
            "speed_stinger", BACK,
            "speed_stinger_leader", BACK);

    /**
     * Null when the kind is unknown or has no mounts, or when the bone is not listed. The first
     * mount with a matching bone name wins.
     */
    @Nullable
    private static Mount mountAt(@Nullable String breed, String bone) {
        if (breed == null) {
            return null;
        }
        return MOUNTS.getOrDefault(breed, List.of()).stream()
                .filter(mount -> mount.bone.equals(bone))
                .findFirst().orElse(null);
    }

    /** A donor model and its region-heading bones by region. */
    private record Donor(Object data, Map<String, List<Object>> roots) {
    }

    /**
     * Region roots per donor model object, kept weakly so a reloaded model is scanned again.
     */
    private static final Map<Object, Map<String, List<Object>>> DONOR_ROOTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static Map<String, List<Object>> rootsOf(Object donorData) throws ReflectiveOperationException {
        Map<String, List<Object>> known = DONOR_ROOTS.get(donorData);
        if (known != null) {
            return known;
        }
        Map<String, List<Object>> roots = new HashMap<>();
        // Breadth-first from the top-level bones. The walk stops descending at region heads, so
        // their inner bones are not listed separately. At most 4096 bones are visited.
        Deque<Object> todo = new ArrayDeque<>((List<?>) topBones.get(donorData));
        for (int seen = 0; !todo.isEmpty() && seen++ < 4096;) {
            Object at = todo.poll();
            Root root = rootOf(at);
            if (root.region != null) {
                // The bone heads its region; its children come along when it is drawn.
                roots.computeIfAbsent(root.region, k -> new ArrayList<>()).add(at);
            } else {
                todo.addAll((List<?>) childBones.get(at));
            }
        }
        DONOR_ROOTS.put(donorData, roots);
        return roots;
    }

    /** Donor stand-ins per hybrid entity id and species, kept in the hybrid's state. */
    private static final Map<Integer, Map<String, LivingEntity>> STANDINS = new HashMap<>();

    /** The drawing each donor stand-in was last animated for, so it is animated once per drawing. */
    private static final Map<String, Object> ANIMATED_FOR = new HashMap<>();

    @Nullable
    private static LivingEntity standIn(LivingEntity host, String breed) {
        Map<String, LivingEntity> mine = STANDINS.computeIfAbsent(
                host.m_142049_(), k -> new HashMap<>());
        LivingEntity standIn = mine.get(breed);
        if (standIn == null || standIn.f_19853_ != host.f_19853_) {
            if (STANDINS.size() > 256) {
                STANDINS.clear();
            }
            var type = ForgeRegistries.ENTITIES.getValue(
                    new ResourceLocation("isleofberk", Variants.base(breed)));
            if (type == null || !(type.m_20615_(host.f_19853_) instanceof LivingEntity made)) {
                return null;
            }
            standIn = made;
            // Variants share a base entity type and are picked by the saved variant name.
            var model = Variants.model(breed);
            if (model != null) {
                CompoundTag saved = standIn.m_20240_(new CompoundTag());
                saved.m_128359_("VariantName", model.variant());
                standIn.m_20258_(saved);
            }
            STANDINS.computeIfAbsent(host.m_142049_(), k -> new HashMap<>()).put(breed, standIn);
        }

        // Position, rotation, limb swing, age and state follow the hybrid.
        standIn.m_6034_(host.m_20185_(), host.m_20186_(), host.m_20189_());
        standIn.f_19854_ = host.f_19854_;
        standIn.f_19855_ = host.f_19855_;
        standIn.f_19856_ = host.f_19856_;
        standIn.m_146922_(host.m_146908_());
        standIn.f_19859_ = host.f_19859_;
        standIn.m_146926_(host.m_146909_());
        standIn.f_19860_ = host.f_19860_;
        standIn.f_20883_ = host.f_20883_;
        standIn.f_20884_ = host.f_20884_;
        standIn.f_20885_ = host.f_20885_;
        standIn.f_20886_ = host.f_20886_;
        standIn.f_20924_ = host.f_20924_;
        standIn.f_20923_ = host.f_20923_;
        standIn.f_20925_ = host.f_20925_;
        standIn.f_19797_ = host.f_19797_;
        standIn.m_6853_(host.m_20096_());

        if (host instanceof AgeableMob hosted && standIn instanceof AgeableMob imitated
                && hosted.m_6162_() != imitated.m_6162_()) {
            imitated.m_146762_(hosted.m_146764_());
        }
        for (String[] pair : STATES) {
            Boolean flag = IobBridge.flag(host, pair[0]);
            if (flag != null && !flag.equals(IobBridge.flag(standIn, pair[0]))) {
                IobBridge.setFlag(standIn, pair[1], flag);
            }
        }
        // A winged hybrid's stand-in flies whenever the hybrid is off the ground.
        if (WingedFlight.winged(host)) {
            boolean flying = !host.m_20096_();
            if (!Boolean.valueOf(flying).equals(IobBridge.flag(standIn, "isFlying"))) {
                IobBridge.setFlag(standIn, "setIsFlying", flying);
            }
        }
        return standIn;
    }

    @Nullable
    private static Donor donor(LivingEntity appearance, ShapeRender.Drawing pass) throws Throwable {
        EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(appearance);
        Method get = provider(renderer.getClass());
        if (get == null) {
            return null;
        }
        Object provider = get.invoke(renderer);
        Object location = modelLocation.invoke(provider, appearance);
        Object data = getModel.invoke(provider, location);
        if (data == null) {
            return null;
        }

        String cacheKey = appearance.m_6095_().getRegistryName() + "@" + System.identityHashCode(appearance);
        // One animation per stand-in and drawing.
        if (ANIMATED_FOR.get(cacheKey) != pass) {
            if (ANIMATED_FOR.size() > 512) {
                ANIMATED_FOR.clear();
            }
            ANIMATED_FOR.put(cacheKey, pass);
            animate(renderer, provider, appearance, pass.partialTick);
        }
        return new Donor(data, rootsOf(data));
    }

    /** Poses the donor model's bones for the stand-in, as GeckoLib's entity renderer would. */
    private static void animate(Object renderer, Object provider, LivingEntity appearance,
            float partialTick) throws Throwable {
        // Yaws, pitch and limb swing are interpolated by partialTick. Limb swing amount is capped
        // at 1, and limb swing is tripled when m_6162_ is true.
        float bodyYaw = Mth.m_14189_(partialTick, appearance.f_20884_, appearance.f_20883_);
        float headYaw = Mth.m_14189_(partialTick, appearance.f_20886_, appearance.f_20885_);
        float pitch = Mth.m_14179_(partialTick, appearance.f_19860_, appearance.m_146909_());
        float limbSwingAmount = Math.min(1.0F, Mth.m_14179_(partialTick, appearance.f_20923_, appearance.f_20924_));
        float limbSwing = appearance.f_20925_ - appearance.f_20924_ * (1 - partialTick);
        if (appearance.m_6162_()) {
            limbSwing *= 3.0F;
        }

        Object modelData = HybridGraft.modelData.newInstance();
        isSitting.set(modelData, appearance.m_20159_());
        isChild.set(modelData, appearance.m_6162_());
        netHeadYaw.set(modelData, Mth.m_14177_(headYaw - bodyYaw));
        headPitch.set(modelData, pitch);

        // Counts as moving when the swing amount is 0.15 or more in size; for example, 0.1 is
        // still and 0.2 is moving.
        boolean isMoving = !(limbSwingAmount > -0.15F && limbSwingAmount < 0.15F);
        Object event = animationEvent.newInstance(appearance, limbSwing, limbSwingAmount,
                partialTick, isMoving, Collections.singletonList(modelData));
        int instance = (int) getInstanceId.invoke(renderer, appearance);
        setLivingAnimations.invoke(provider, appearance, instance, event);
    }

    /** The donor's membranes texture, if one exists beside its own texture. */
    @Nullable
    private static ResourceLocation membranes(LivingEntity appearance) {
        // The donor's own texture name with "_membranes" appended; it is returned only when
        // TextureFiles finds that file.
        EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(appearance);
        ResourceLocation own = renderer.m_5478_(appearance);
        if (own == null) {
            return null;
        }
        ResourceLocation membranes = TextureFiles.suffixed(own, "_membranes");
        return TextureFiles.exists(membranes) ? membranes : null;
    }

    /**
     * The skin for the donor parts: painted for the hybrid's looks where possible,
     * else the donor's own texture.
     */
    @Nullable
    private static ResourceLocation skin(LivingEntity appearance, String breed, LivingEntity host) throws Throwable {
        // Falls back to the donor's own texture whenever the looks tag, the provider method or a
        // ResourceLocation model location is missing, or when no painted skin is made.
        EntityRenderer<? super LivingEntity> renderer = Minecraft.m_91087_().m_91290_().m_114382_(appearance);
        ResourceLocation own = renderer.m_5478_(appearance);
        CompoundTag genome = ShapeRender.looksNow();
        Method getProvider = provider(renderer.getClass());
        if (genome == null || getProvider == null || own == null) {
            return own;
        }
        Object location = modelLocation.invoke(getProvider.invoke(renderer), appearance);
        if (!(location instanceof ResourceLocation model)) {
            return own;
        }
        String family = IobBridge.species(appearance);
        ResourceLocation painted = GeneTextures.partSkin(host.m_142049_(), own, model,
                family == null ? breed : family, genome);
        return painted != null ? painted : own;
    }

    /**
     * Absence is cached too, as an empty Optional, so renderer classes without the method are not
     * searched again.
     */
    private static final Map<Class<?>, Optional<Method>> PROVIDERS = new HashMap<>();

    @Nullable
    private static Method provider(Class<?> renderer) {
        return PROVIDERS.computeIfAbsent(renderer, type -> {
            try {
                return Optional.of(type.getMethod("getGeoModelProvider"));
            } catch (NoSuchMethodException e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** Draws a bone and its children with the hybrid's GeckoLib renderer. */
    private static void renderRecursively(Object renderer, Object bone, PoseStack pose,
            VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a)
            throws Throwable {
        // Found once, from the first renderer seen: a public method with this name and nine
        // parameters whose first parameter accepts the bone. It is then reused for every renderer.
        if (renderRecursively == null) {
            // Found by name, arity and bone type rather than by full signature.
            for (Method method : renderer.getClass().getMethods()) {
                if (method.getName().equals("renderRecursively") && method.getParameterCount() == 9
                        && method.getParameterTypes()[0].isInstance(bone)) {
                    renderRecursively = method;
                    break;
                }
            }
            if (renderRecursively == null) {
                throw new NoSuchMethodException("renderRecursively");
            }
        }
        renderRecursively.invoke(renderer, bone, pose, buffer, light, overlay, r, g, b, a);
    }

    /**
     * Every GeckoLib class is loaded through the bone class's loader so the handles match the
     * running library. Any missing member throws, and draw then disables grafting.
     */
    private static void lookUp(Class<?> boneClass) throws Exception {
        ClassLoader loader = boneClass.getClassLoader();
        parentBone = boneClass.getField("parent");
        childBones = boneClass.getField("childBones");
        px = boneClass.getField("rotationPointX");
        py = boneClass.getField("rotationPointY");
        pz = boneClass.getField("rotationPointZ");
        rx = boneClass.getMethod("getRotationX");
        ry = boneClass.getMethod("getRotationY");
        rz = boneClass.getMethod("getRotationZ");
        initialSnapshot = boneClass.getMethod("getInitialSnapshot");

        Class<?> snapshot = Class.forName("software.bernie.geckolib3.core.snapshot.BoneSnapshot", false, loader);
        sx = snapshot.getField("rotationValueX");
        sy = snapshot.getField("rotationValueY");
        sz = snapshot.getField("rotationValueZ");

        Class<?> model = Class.forName("software.bernie.geckolib3.geo.render.built.GeoModel", false, loader);
        topBones = model.getField("topLevelBones");

        Class<?> provider = Class.forName("software.bernie.geckolib3.model.provider.GeoModelProvider", false, loader);
        modelLocation = provider.getMethod("getModelLocation", Object.class);
        getModel = provider.getMethod("getModel", ResourceLocation.class);

        Class<?> animated = Class.forName("software.bernie.geckolib3.model.AnimatedGeoModel", false, loader);
        Class<?> event = Class.forName("software.bernie.geckolib3.core.event.predicate.AnimationEvent",
                false, loader);
        Class<?> animatable = Class.forName("software.bernie.geckolib3.core.IAnimatable", false, loader);
        setLivingAnimations = animated.getMethod("setLivingAnimations", Object.class, Integer.class, event);
        animationEvent = event.getConstructor(animatable, float.class, float.class, float.class,
                boolean.class, List.class);

        Class<?> data = Class.forName("software.bernie.geckolib3.model.provider.data.EntityModelData",
                false, loader);
        HybridGraft.modelData = data.getConstructor();
        isSitting = data.getField("isSitting");
        isChild = data.getField("isChild");
        netHeadYaw = data.getField("netHeadYaw");
        headPitch = data.getField("headPitch");

        Class<?> renderer = Class.forName("software.bernie.geckolib3.renderers.geo.GeoEntityRenderer", false, loader);
        getInstanceId = renderer.getMethod("getInstanceId", LivingEntity.class);

        // Assigned last on purpose: draw treats a non-null name as proof that every handle above
        // was found.
        name = boneClass.getField("name");
    }
}
