/*
 * Tracks dragon egg parentage as entities enter server levels: egg placements by players, fresh
 * egg entities, dropped egg items and new living entities that may be hatchlings. The placement
 * list is shared between onPlaceEgg, which adds to it, and onNewEgg, which consumes it. Each
 * joining entity is routed by kind, and the SolviLorSeen flag keeps the one-time work from
 * repeating. For a hatchling, parents are copied from the egg first, because nest and camouflage
 * each read and rewrite the baby's parents before stats, the lineage store, hatch traits and the
 * spark announcement follow.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Carries dragon parentage from a breeding pair onto its egg, from a broken
 * egg onto the dropped egg item, and from an egg onto the hatchling.
 *
 * <p>Each entity is handled once: on first join it gets a
 * {@code SolviLorSeen} flag in its persistent data. Parentage is read and
 * written with {@link Parents} on both stacks and entities. Recent egg
 * placements are remembered briefly so the egg entity that appears can pick
 * up the placed stack's parents.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class Eggs {

    private Eggs() {}

    /**
     * A recent egg placement: where and when, and the parents of the placed
     * stack — {@code null} if the stack carried none.
     */
    private record Placement(ResourceKey<Level> dimension, Vec3 pos, long time,
                             @Nullable CompoundTag parents) {}

    /**
     * Entries are dropped when consumed by an egg, pruned when more than one time unit old on the
     * next placement, and cleared when the server stops.
     */
    private static final List<Placement> PLACEMENTS = new ArrayList<>();

    /** Remember where a dragon egg was just placed, and its parents. */
    @SubscribeEvent
    public static void onPlaceEgg(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getWorld() instanceof ServerLevel level)) return;
        if (!Kinds.isEggItem(event.getItemStack())) return;
        long now = level.m_46467_();
        // Pruning happens before adding: with now = 100, a placement at 98 is dropped while one at
        // 99 stays, so only this and the previous time unit remain.
        PLACEMENTS.removeIf(p -> now - p.time > 1);
        // A placement is recorded even when the stack has no parents, so the egg that appears
        // consumes it instead of falling back to nearby breeders.
        PLACEMENTS.add(new Placement(level.m_46472_(), Vec3.m_82512_(event.getPos()), now,
                Parents.of(event.getItemStack())));
    }

    /**
     * Every entity entering a server level passes through here. Items go to
     * {@link #onItemDropped}; living non-player entities are handled once,
     * as a new egg or a possible hatchling, unless they already carry parents.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJoin(EntityJoinWorldEvent event) {
        // Client-side worlds are skipped, so all lineage work happens only on the server.
        if (!(event.getWorld() instanceof ServerLevel level)) return;

        Entity entity = event.getEntity();
        if (entity instanceof ItemEntity item) {
            // Item entities never reach the living-entity path below, even if they are never
            // flagged.
            onItemDropped(level, item);
            return;
        }
        if (!(entity instanceof LivingEntity living) || entity instanceof Player) return;
        // Non-egg living entities get their stats applied on every join.
        if (!Kinds.isEggEntity(entity)) {
            // This runs before the seen check, so non-egg living entities get their stats again on
            // every join, including reloads.
            Traits.applyStats(living);
        }

        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_("SolviLorSeen")) return;
        // The flag is set before the parent check, so entities that already carry parents are also
        // marked and never examined again.
        data.m_128379_("SolviLorSeen", true);
        if (Parents.of(entity) != null) return; // already has parentage
        if (Kinds.isEggEntity(entity)) onNewEgg(level, entity);
        else onPossibleHatchling(level, living);
    }

    /** A fresh egg entity: take a matching recent placement's parents, or link it to nearby breeders. */
    private static void onNewEgg(ServerLevel level, Entity egg) {
        // The first matching placement wins; a match needs the same dimension, a time difference
        // of at most 1, and an m_82557_ value below 9.0 from the egg's position.
        for (Iterator<Placement> it = PLACEMENTS.iterator(); it.hasNext(); ) {
            Placement p = it.next();
            if (p.dimension.equals(level.m_46472_())
                    && level.m_46467_() - p.time <= 1
                    && p.pos.m_82557_(egg.m_20182_()) < 9.0) {
                if (p.parents != null) Parents.set(egg, p.parents);
                // The placement is removed even when it carried no parents, so it cannot serve a
                // second egg and this egg does not fall back to breeders.
                it.remove();
                return;
            }
        }
        List<Animal> partners = Breeding.findBreeders(level, egg);
        // Only the first two breeders found are used; with fewer than two, the egg stays without
        // parents.
        if (partners.size() >= 2) Breeding.link(egg, partners.get(0), partners.get(1));
    }

    /** A dragon egg item without parents appeared on the ground: try to give it some. */
    private static void onItemDropped(ServerLevel level, ItemEntity item) {
        ItemStack stack = item.m_32055_();
        // These checks run before the flag is set, so egg items that already have parents or a
        // positive f_19797_ are never flagged here.
        if (!Kinds.isEggItem(stack) || Parents.of(stack) != null || item.f_19797_ > 0) return;

        // Handle each item once; items with a thrower are left alone.
        CompoundTag data = item.getPersistentData();
        if (data.m_128471_("SolviLorSeen")) return;
        data.m_128379_("SolviLorSeen", true);
        // The flag is set before this check, so an item with a thrower is marked and skipped for
        // good.
        if (item.m_32057_() != null) return;

        // 1. An egg entity right where the item appeared: copy the nearest
        //    one's parentage onto the stack.
        List<LivingEntity> broken = level.m_6443_(LivingEntity.class,
                item.m_142469_().m_82400_(1.0), e -> Kinds.isEggEntity(e)
                        && e.m_20182_().m_82557_(item.m_20182_()) < 1.0);
        // This returns whenever an egg entity is present, even if it has no parents, so breeders
        // are never consulted in that case.
        if (!broken.isEmpty()) {
            // Nearest first, using m_20280_ to the item.
            broken.sort(Comparator.comparingDouble(e -> e.m_20280_(item)));
            CompoundTag kin = Parents.of(broken.get(0));
            if (kin != null) {
                Parents.set(stack, kin);
                // The modified stack is set back on the item entity so the new parents take effect
                // on it.
                item.m_32045_(stack);
            }
            return;
        }

        // 2. Two nearby breeders that were in love: give the stack their
        //    heritage and roll for twins.
        List<Animal> partners = Breeding.findBreeders(level, item);
        // Both of the first two breeders must pass wasInLove; if either fails, the stack stays
        // without parents.
        if (partners.size() >= 2 && Breeding.wasInLove(partners.get(0))
                && Breeding.wasInLove(partners.get(1))) {
            // Heritage is computed before the parents are remembered.
            LineageData store = LineageData.get(level.m_142572_());
            CompoundTag inherited = Breeding.heritage(store, partners.get(0), partners.get(1));
            store.remember(partners.get(0));
            store.remember(partners.get(1));
            Parents.set(stack, inherited);
            item.m_32045_(stack);
            // Fertility.bred may queue both parents' cooldowns and this item for a twin at the end
            // of the next server tick.
            Fertility.bred(level, item, partners.get(0), partners.get(1), new Random());
        }
    }

    /** A new living entity without parents: find the egg it may have hatched from. */
    private static void onPossibleHatchling(ServerLevel level, LivingEntity baby) {
        // Nearest egg with parentage within 1.5 blocks of the baby.
        List<LivingEntity> eggs = level.m_6443_(LivingEntity.class,
                baby.m_142469_().m_82400_(1.5),
                e -> Kinds.isEggEntity(e) && Parents.of(e) != null);
        // The m_20280_ comparisons here and in inRange against max * max show these are squared
        // distances.
        eggs.sort(Comparator.comparingDouble(e -> e.m_20280_(baby)));
        if (eggs.isEmpty()) return;
        LivingEntity egg = eggs.get(0);
        // A non-baby only counts if it stands almost exactly on the egg.
        if (!baby.m_6162_() && egg.m_20280_(baby) > 0.25) return;
        // This must come first, because nest and camouflage read Parents.of(baby) and return early
        // without parents carrying Genes.
        Parents.set(baby, Parents.of(egg));
        nest(level, egg, baby);
        camouflage(level, egg, baby);
        // Stats are applied again now that the genes are settled.
        Traits.applyStats(baby);
        LineageData.get(level.m_142572_()).remember(baby);
        Traits.onHatch(level, baby);
        announceSpark(level, baby);
    }

    /**
     * Adjusts the nest's stat in the baby's alleles according to the nest
     * around the egg, and may set the baby's eyes to the nest's eyes.
     */
    private static void nest(ServerLevel level, Entity egg, LivingEntity baby) {
        CompoundTag parents = Parents.of(baby);
        // Without a Genes compound there is nothing to adjust, so the baby keeps its copied
        // parents unchanged.
        if (parents == null || !parents.m_128441_("Genes")) return;

        Nature.Nest n = nestAround(level, egg.m_142538_());
        if (n == null) return;
        CompoundTag genes = parents.m_128469_("Genes");
        CompoundTag alleles = genes.m_128469_("Alleles");
        // Only an allele already present under the nest's stat key is changed; none is created.
        if (!alleles.m_128441_(n.stat)) return; // no such allele to change
        // The nest replaces the stat's current float with Nature.nestStat of that value.
        alleles.m_128350_(n.stat, Nature.nestStat(alleles.m_128457_(n.stat)));

        if (Nature.nestChangesEyes(new Random()))
            alleles.m_128359_("Eyes", n.eyes);
        // The nested tags are written back level by level and stored with Parents.set so that the
        // change persists on the baby.
        genes.m_128365_("Alleles", alleles);
        parents.m_128365_("Genes", genes);
        Parents.set(baby, parents);
    }

    /** Stores the camouflage colour of the biome the egg sits in on the baby's genes. */
    static void camouflage(ServerLevel level, LivingEntity egg, LivingEntity baby) {
        CompoundTag parents = Parents.of(baby);
        if (parents == null || !parents.m_128441_("Genes")) return;

        // The biome's path is used; if the biome has no key, an empty string goes to
        // Nature.biomeColour.
        String biome = level.m_204166_(egg.m_142538_())
                .m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
        CompoundTag genes = parents.m_128469_("Genes");
        genes.m_128405_("Camo", Nature.biomeColour(biome));
        parents.m_128365_("Genes", genes);
        Parents.set(baby, parents);
    }

    /**
     * Classify the blocks around an egg into a nest, or none: hot wins,
     * then cold, then wet.
     */
    @Nullable
    private static Nature.Nest nestAround(ServerLevel level, BlockPos at) {
        boolean cold = false, wet = false;
        // The box spans 7 by 4 by 7 positions, from 3 blocks out sideways, 2 below and 1 above.
        // The first hot block ends the scan at once, which is why hot wins.
        for (BlockPos p : BlockPos.m_121940_(at.m_142082_(-3, -2, -3), at.m_142082_(3, 1, 3))) {
            BlockState s = level.m_8055_(p);
            if (s.m_60819_().m_205070_(FluidTags.f_13132_)
                    || s.m_60713_(Blocks.f_50083_) || s.m_60713_(Blocks.f_50450_)) return Nature.Nest.HOT;
            if (s.m_60713_(Blocks.f_50126_) || s.m_60713_(Blocks.f_50354_) || s.m_60713_(Blocks.f_50568_)
                    || s.m_60713_(Blocks.f_50125_) || s.m_60713_(Blocks.f_50127_)) cold = true;
            if (s.m_60819_().m_205070_(FluidTags.f_13131_)) wet = true;
        }
        // Cold outranks wet. With neither, null makes nest leave the alleles alone.
        return cold ? Nature.Nest.COLD : wet ? Nature.Nest.WET : null;
    }

    /** If the baby has a new spark, tells every player within range. */
    private static void announceSpark(ServerLevel level, LivingEntity baby) {
        CompoundTag genes = Genes.of(baby);
        if (genes == null) return;
        // Type 10 selects compound entries, so each spark is read as a compound with a New flag.
        ListTag sparks = genes.m_128437_("Sparks", 10);
        for (int i = 0; i < sparks.size(); i++) {
            if (!sparks.m_128728_(i).m_128471_("New")) continue;
            for (ServerPlayer p : level.m_6907_()) {
                if (!inRange(p, baby)) continue;
                p.m_6352_(Text.of("new_glow").m_130940_(ChatFormatting.AQUA),
                        Util.f_137441_);
            }
            // Only the first new spark triggers the message, so each player in range gets at most
            // one per hatch.
            return;
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears placements so that none carries over between server runs.
        PLACEMENTS.clear();
    }

    private static boolean inRange(ServerPlayer player, Entity baby) {
        double max = Config.announceRange();
        // Compares squared distances: a range of 32 allows squared distances up to 1024.
        return player.m_20280_(baby) <= max * max;
    }
}
