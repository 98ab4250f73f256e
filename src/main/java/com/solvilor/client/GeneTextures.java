/*
 * Keeps the latest gene tag the server sent for each creature and, every frame, lays a painted
 * texture over any creature whose genes call for one. The tag map, skin cache and free-slot list
 * live only on the game thread. A render-tick handler uploads finished paintings, drops creatures
 * missing for over 600 frames, then calls apply for each creature in the world. apply builds a
 * cache key and either uses a cached skin or queues the painting on a single worker thread, whose
 * results come back through a queue tagged with the epoch they started in. Logging out or
 * reloading resources bumps the epoch and empties the cache, so results painted before the clear
 * are thrown away.
 */
package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.Hybrid;
import com.solvilor.IobBridge;
import com.solvilor.Kinds;
import com.solvilor.Parents;
import com.solvilor.Recessive;
import com.solvilor.Wild;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Swaps a creature's texture at render time for one painted from its genes.
 *
 * <p>The server sends each creature's genes. While the creature is in the
 * world, its texture is replaced by an image painted from those genes — dark
 * markings, scars, glows, prosthetic limbs.
 *
 * <p>A painting is built once per appearance, never on the main thread: a
 * worker thread builds each painting while the game carries on, and finished
 * paintings are uploaded to the graphics card a few per frame.
 */
@Mod.EventBusSubscriber(modid = "solvilor", value = Dist.CLIENT)
public final class GeneTextures {

    /**
     * How many painted images can be held on the graphics card at once. Each
     * costs one image of the card's memory.
     */
    private static final int SLOTS = 1024;

    /* -- the current read of each creature --------------------------------- */

    private static final Map<Integer, CompoundTag> LIVE = new HashMap<>();

    /* -- the images ready to be shown -------------------------------------- */

    /** One creature's images for one appearance, each a slot on the card. */
    private record Skin(ResourceLocation body, @Nullable ResourceLocation glow,
                        @Nullable ResourceLocation wings, @Nullable ResourceLocation wingGlow,
                        /** A second image, to carry the limb a graft has replaced. */
                        @Nullable ResourceLocation prosthetic) {}

    /**
     * Every built appearance, keyed by the original texture, the model and the
     * genes. Kept in least-recently-used order so {@link #makeRoom} can free the
     * oldest. A null value marks a painting that failed.
     */
    private static final Map<String, Skin> SKINS = new LinkedHashMap<>(256, 0.75f, true);

    /** The card slots freed by dropped appearances, set aside for reuse. */
    private static final ArrayDeque<ResourceLocation> FREE = new ArrayDeque<>();

    /** Each known creature's texture before any of ours was put on it. */
    private static final Map<Integer, ResourceLocation> ORIGINALS = new HashMap<>();

    /** The first card slot never yet used. */
    private static int nextSlot;

    private GeneTextures() {
    }

    /** Entities already reshaped for their genes, so each is handed over once. */
    private static final Set<Integer> RESIZED = new HashSet<>();

    /** The gene read for one creature, if the server has sent one. */
    @Nullable
    static CompoundTag looksOf(int entityId) {
        // Null until receive has stored a tag for this id, and again once beforeFrame has dropped
        // the id after it went missing.
        return LIVE.get(entityId);
    }

    /** Called when the server says what a creature's genes are. */
    public static void receive(int entityId, CompoundTag genes) {
        LIVE.put(entityId, genes);
        // Forgets that this creature was already reshaped, so the next frame copies the new genes
        // onto it.
        RESIZED.remove(entityId);
    }

    /** The size factor a creature's genes grant, or 1 when none are known or it is an egg. */
    public static float sizeOf(Entity entity) {
        // For example, a Size allele of 0 falls back to 1, and a juvenile then ends at 0.7 times
        // the wild and hybrid factors.
        CompoundTag genes = LIVE.get(entity.m_142049_());
        if (genes == null || Kinds.isEggEntity(entity)) return 1f;
        CompoundTag alleles = genes.m_128469_("Alleles");
        float factor = alleles.m_128457_("Size");
        if (factor <= 0f) factor = 1f;
        factor *= Wild.sizeBonus(genes.m_128471_("Alpha"), genes.m_128471_("Legendary"));
        factor *= Hybrid.sizeFactor(entity, genes);
        if (genes.m_128471_("BerkJuvenile")) factor *= 0.7f;
        return factor;
    }

    @SubscribeEvent
    public static void beforeFrame(TickEvent.RenderTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs once per frame, at the start phase only, and only while a world is loaded.
        if (event.phase != TickEvent.Phase.START || mc.f_91073_ == null) return;
        // Uploads come first, so skins finished since the last frame can already be used by apply
        // below.
        finishPaintings();
        /* Let go of anything that has been out of the world for more than 600 frames. */
        Iterator<Map.Entry<Integer, CompoundTag>> seen = LIVE.entrySet().iterator();
        while (seen.hasNext()) {
            Map.Entry<Integer, CompoundTag> next = seen.next();
            // A null lookup means the creature is not in the loaded world this frame.
            Entity there = mc.f_91073_.m_6815_(next.getKey());
            if (there == null) {
                // merge returns the new count, so the entry is dropped on the 601st frame in a row
                // without the creature.
                if (MISSING.merge(next.getKey(), 1, Integer::sum) > 600) {
                    MISSING.remove(next.getKey());
                    seen.remove();
                    RESIZED.remove(next.getKey());
                    DESCRIBED.remove(next.getKey());
                }
                continue;
            }
            // Any frame with the creature present resets its count, so only frames missed in a row
            // add up.
            MISSING.remove(next.getKey());
        }
        /* Lay each known look over its creature. */
        LIVE.forEach((id, genes) -> {
            Entity entity = mc.f_91073_.m_6815_(id);
            if (entity == null) return;
            apply(entity, genes);
            /* Copy the size-related genes onto the creature once, when it first becomes known. */
            if (!Kinds.isEggEntity(entity) && RESIZED.add(id)) {
                entity.getPersistentData().m_128379_("BerkJuvenile", genes.m_128471_("BerkJuvenile"));
                entity.getPersistentData().m_128379_("BerkAlpha", genes.m_128471_("Alpha"));
                entity.getPersistentData().m_128379_("BerkLegendary", genes.m_128471_("Legendary"));
                entity.getPersistentData().m_128405_("BerkLimbsLost", genes.m_128451_("Lost"));
                entity.getPersistentData().m_128405_("BerkProsthetics", genes.m_128451_("Prosthetics"));
                entity.getPersistentData().m_128405_("BerkAutoFins", genes.m_128451_("AutoFins"));
                entity.getPersistentData().m_128379_("BerkFinNeedsRider", genes.m_128471_("FinNeedsRider"));
                /* And hand a copy of its genes to the lineage bookkeeping. */
                if (genes.m_128441_("Alleles")) {
                    CompoundTag lineage = new CompoundTag();
                    lineage.m_128365_("Genes", genes.m_6426_());
                    Parents.set(entity, lineage);
                }
                /* Recompute its size, so the new shape shows at once. */
                entity.m_6210_();
            }
        });
    }

    /** How many frames each known creature has been missing from the world. */
    private static final Map<Integer, Integer> MISSING = new HashMap<>();

    /** Forget everything one world painted, so the next doesn't inherit it. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggedOutEvent event) {
        // Goes first so the epoch is bumped before the rest is cleared, leaving worker results
        // still in flight stale.
        forgetSkins();
        /* The world's art and its models are gone with it. */
        TextureFiles.clearAssets();
        ShapeRender.clear();
        ORIGINALS.clear();
        LIVE.clear();
        MISSING.clear(); RESIZED.clear(); DESCRIBED.clear();
    }

    /**
     * The single way to throw every painted image away.
     *
     * <p>A new epoch is what makes this safe without waiting for the worker: it
     * may keep painting, but anything it returns afterwards carries a stale epoch
     * and is thrown away instead of being uploaded onto a card that has just been
     * emptied.
     */
    static void forgetSkins() {
        // Paintings already submitted captured the old value, so finishPaintings discards them
        // when they come back.
        epoch++;
        // Clearing PENDING lets apply submit every key again in the new epoch.
        PENDING.clear();
        DONE.clear();
        SKINS.clear();
        FREE.clear();
        // With FREE emptied too, slot names are handed out again from the first one, and the next
        // upload registers a new image under each.
        nextSlot = 0;
    }

    /** Throws the painted images away when resources are reloaded, so they are rebuilt from the new art. */
    @Mod.EventBusSubscriber(modid = "solvilor", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Reload {
        private Reload() {}

        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            // The art cache is cleared before the skins, so repaints started after this read the
            // reloaded files.
            event.registerReloadListener((ResourceManagerReloadListener) rm -> {
                TextureFiles.clearAssets();
                forgetSkins();
            });
        }
    }

    /** Use the right paint for this creature, for its current appearance. */
    static void apply(Entity entity, CompoundTag genes) {
        // Paints only for dark markings, an elder, scars or a legend glow, or when the Prosthetics
        // and Lost bit masks overlap: Prosthetics 2 with Lost 3 gives 2 and paints, while
        // Prosthetics 4 with Lost 3 gives 0.
        if (!genes.m_128441_("Dark") && !genes.m_128471_("Elder") && !genes.m_128441_("Scars")
                && !genes.m_128441_("LegendGlow")
                && (genes.m_128451_("Prosthetics") & genes.m_128451_("Lost")) == 0) {
            return; // nothing to paint
        }
        try {
            boolean isEgg = Kinds.isEggEntity(entity);
            ResourceLocation model = IobBridge.modelInUse(entity);
            String species = IobBridge.species(entity);
            if (model == null || species == null) return;
            /* Remember the texture it wears when it isn't one of ours. */
            ResourceLocation wearing = IobBridge.textureInUse(entity);
            // Names in the solvilor namespace are our own upload slots, so only another texture
            // is recorded as the creature's own.
            if (wearing != null && !wearing.m_135827_().equals("solvilor")) {
                ORIGINALS.put(entity.m_142049_(), wearing);
            }
            ResourceLocation original = ORIGINALS.get(entity.m_142049_());
            // A creature that has only ever been seen wearing one of our slots has no original to
            // paint from.
            if (original == null) return;
            // Eggs ignore their surroundings, and passing genes itself makes extras return an
            // empty string.
            CompoundTag state = isEgg ? genes : surroundings(entity, genes);
            // Creatures that share an original texture, model, gene text and surroundings share
            // one cached skin.
            String key = original + "|" + model + "|" + describe(entity.m_142049_(), genes) + "|"
                    + extras(genes, state);
            if (!SKINS.containsKey(key)) {
                // PENDING keeps a key from being submitted again while the worker still has it;
                // eggs go with a blank species and a copy of the state.
                if (PENDING.add(key)) submit(key, original, model, isEgg ? "" : species, state.m_6426_());
                return; // not painted yet
            }
            Skin skin = SKINS.get(key);
            // A failed painting stays cached as null, so it is not retried until eviction or
            // forgetSkins.
            if (skin == null) return; // painting failed
            // Passed even when the skin has no prosthetic image.
            if (!isEgg) ShapeRender.prostheticSkin(entity.m_142049_(), skin.prosthetic);
            IobBridge.useTextures(entity, skin.body, skin.glow, species.equals("deadly_nadder") && !isEgg,
                    skin.wings, skin.wingGlow);
        } catch (RuntimeException e) {
            // a creature that can't be painted keeps its own look
        }
    }

    /*
     * All image building happens on one low-priority thread, outside the frame.
     * Uploading to the graphics card is the only part that must be on the
     * game's own thread, so finished paintings come back as a queue drained a
     * few per frame.
     */
    private static final Set<String> PENDING = new HashSet<>();
    /** Finished images awaiting upload. A bumped epoch marks pre-clear work. */
    private static final Queue<Done> DONE = new ConcurrentLinkedQueue<>();
    private static volatile int epoch;
    private record Done(int epoch, String key, @Nullable SkinPainter.Painted painted) {}
    /**
     * One thread, so paintings run one at a time in the order they were submitted.
     */
    private static final ExecutorService PAINTER =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "Berk Lineage painter");
                t.setDaemon(true);
                // Below the default priority of 5, so painting yields to the game's threads.
                t.setPriority(2);
                return t;
            });
    /**
     * Each finished painting can need up to five uploads, so at most fifteen images go to the card
     * per frame.
     */
    private static final int UPLOADS_PER_FRAME = 3;

    /** Start painting on the worker. */
    private static void submit(String key, ResourceLocation original, ResourceLocation model,
                               String species, CompoundTag genes) {
        // Read on the game thread at submission time, not when the worker runs.
        final int started = epoch;
        PAINTER.execute(() -> {
            SkinPainter.Painted painted = null;
            try {
                painted = SkinPainter.build(original, model, species, genes);
            } catch (Throwable e) {
                SolviLor.LOG.warn("Could not paint {}", original, e);
            }
            DONE.add(new Done(started, key, painted));
        });
    }

    /** Move a few finished paintings onto the card, on the game's own thread. */
    private static void finishPaintings() {
        for (int i = 0; i < UPLOADS_PER_FRAME; i++) {
            Done done = DONE.poll();
            if (done == null) return;
            // Stale results still count toward this frame's three.
            if (done.epoch != epoch) continue; // painted before the card was cleared
            PENDING.remove(done.key);
            if (done.painted == null) { SKINS.put(done.key, null); continue; }
            // Runs before the body upload, so all five images of this painting find room together.
            makeRoom();
            ResourceLocation body = upload(done.painted.body());
            // The key is now out of PENDING and still absent from SKINS, so the next apply for it
            // submits the painting again.
            if (body == null) continue; // no room on the card
            SKINS.put(done.key, new Skin(body, upload(done.painted.glow()),
                    upload(done.painted.wings()), upload(done.painted.wingGlow()),
                    upload(done.painted.prosthetic())));
        }
    }

    /** The painted image for a separately drawn part, or null until it is ready. */
    @Nullable
    static ResourceLocation partSkin(int entityId, ResourceLocation original, ResourceLocation model,
            String species, CompoundTag genes) {
        // A part needs painting only for dark markings; this returns null otherwise, so the caller
        // keeps the part's texture.
        if (!genes.m_128441_("Dark")) return null; // no dark markings
        // The part prefix keeps these keys apart from whole-body keys, and they leave out the
        // surroundings.
        String key = "part|" + original + "|" + model + "|" + describe(entityId, genes);
        if (!SKINS.containsKey(key)) {
            if (PENDING.add(key)) submit(key, original, model, species, genes.m_6426_());
            return null; // not painted yet
        }
        Skin skin = SKINS.get(key);
        return skin == null ? null : skin.body;
    }

    private static final Map<Integer, Described> DESCRIBED = new HashMap<>();
    private record Described(CompoundTag genes, String text) {}

    /** The genes' text, written out afresh only when the creature's genes object has changed. */
    private static String describe(int entityId, CompoundTag genes) {
        Described seen = DESCRIBED.get(entityId);
        // Compared by identity: receive stores a new tag, so a new gene packet forces the text to
        // be written again.
        if (seen == null || seen.genes != genes) {
            // Once over 4096 creatures have been described, every cached text is dropped and
            // rebuilt as needed.
            if (DESCRIBED.size() > 4096) DESCRIBED.clear();
            seen = new Described(genes, genes.toString());
            DESCRIBED.put(entityId, seen);
        }
        return seen.text;
    }

    /**
     * The parts of the state that come from the surroundings — snow, night,
     * being a baby — so two creatures only share an image when those match.
     * Blank when the surroundings don't matter.
     */
    private static String extras(CompoundTag genes, CompoundTag state) {
        // surroundings returns the same object when nothing in the surroundings matters.
        if (state == genes) return "";
        // A snowy creature at night level 2 that shows no baby look reads as snow2.
        return (state.m_128471_("Snow") ? "snow" : "") + state.m_128451_("Night")
                + (state.m_128471_("Baby") ? "baby" : "");
    }

    /**
     * The genes as they should read in the creature's own surroundings.
     * Returned as the original object when nothing about the surroundings
     * matters, so the common case allocates nothing.
     */
    private static CompoundTag surroundings(Entity entity, CompoundTag genes) {
        CompoundTag alleles = genes.m_128469_("Alleles");
        // Each of these looks needs two copies of its recessive allele.
        boolean seasonal = alleles.m_128451_(Recessive.SEASONAL.key) >= 2;
        boolean shifting = alleles.m_128451_(Recessive.SHIFTING.key) >= 2;
        /* A baby with two ember alleles shows its baby look. */
        boolean baby = entity instanceof LivingEntity living && living.m_6162_()
                && alleles.m_128451_(Recessive.EMBER.key) >= 2;
        if (!seasonal && !shifting && !baby) return genes;
        // The copy keeps the flags set below off the creature's own tag.
        CompoundTag read = genes.m_6426_();
        if (baby) read.m_128379_("Baby", true);
        if (seasonal && entity.f_19853_.m_204166_(entity.m_142538_())
                .m_203334_().m_198904_(entity.m_142538_())) {
            read.m_128379_("Snow", true); // cold enough to snow where it stands
        }
        if (shifting) {
            // The world time wrapped into one day of 24000 ticks.
            long time = entity.f_19853_.m_46468_() % 24000L;
            // Light until 11500, darkening to full by 13500, dark until 22000, then lightening; at
            // 12500 this gives 0.5, which rounds to night level 2.
            double dark = time < 11500 ? 0 : time < 13500 ? (time - 11500) / 2000.0
                    : time < 22000 ? 1 : (24000 - time) / 2000.0;
            read.m_128405_("Night", (int) Math.round(dark * 4));
        }
        return read;
    }

    /**
     * Free the oldest appearances' card slots if there is no room to paint into.
     *
     * <p>The worst-case need is five slots — body, glow, wings, wing glow and a
     * prosthetic arrive together — so room is made before the first of them.
     */
    private static void makeRoom() {
        // Frees only when fewer than five slots are free or unused: with 2 free and nextSlot 1021
        // there are exactly five and nothing is evicted.
        while (FREE.size() + (SLOTS - nextSlot) < 5 && !SKINS.isEmpty()) {
            // The map is in access order, so the first entry is the one least recently put or read
            // with get; containsKey alone does not move an entry.
            Map.Entry<String, Skin> eldest = SKINS.entrySet().iterator().next();
            SKINS.remove(eldest.getKey());
            Skin given = eldest.getValue();
            // A failed painting holds no slots, so dropping it frees nothing and the loop goes on.
            if (given == null) continue;
            for (ResourceLocation slot : new ResourceLocation[] { given.body, given.glow,
                    given.wings, given.wingGlow, given.prosthetic }) {
                if (slot != null) FREE.add(slot);
            }
        }
    }

    /** Put painted pixels on the card. Null if it is full. */
    @Nullable
    private static ResourceLocation upload(@Nullable TextureFiles.Pixels painted) {
        // Null when there is nothing to upload or when no slot is free and all 1024 have been
        // used.
        if (painted == null || (FREE.isEmpty() && nextSlot >= SLOTS)) return null;
        int[] px = painted.data();
        int w = painted.width();
        int h = painted.height();
        NativeImage image = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The pixels are stored row by row, so the array must hold at least width times
                // height entries.
                image.m_84988_(x, y, px[y * w + x]);
            }
        }
        /* Reuse a released slot before taking one that's never been used. */
        ResourceLocation slot = FREE.isEmpty()
                ? new ResourceLocation("solvilor", "textures/genes/" + (nextSlot++) + ".png")
                : FREE.poll();
        // A reused slot name is registered again, now with the new image.
        Minecraft.m_91087_().m_91097_().m_118495_(slot, new DynamicTexture(image));
        return slot;
    }
}
