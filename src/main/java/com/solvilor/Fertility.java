/*
 * Applies fertility effects after breeding through two static queues. bred or twinNextTick fill
 * the queues, and onTick drains them at the end of the next server tick. Queued parents get their
 * m_146764_ value rescaled by cooldown(). Queued eggs are passed to layTwin, which marks both eggs
 * with a shared pair id, spawns the copy and tells nearby players. Both queues are also emptied
 * when the server stops.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dragon fertility, read from the genes, does two things:
 *   1. Cooldown — the breeding cooldown of both parents is scaled by their
 *      own fertility.
 *   2. Twins — a configurable chance of a second egg, rolled on the pair's
 *      mean fertility.
 *
 * Both are queued when two dragons breed and applied at the end of the next
 * server tick.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class Fertility {

    private Fertility() {}

    /** Gene key of the twin pair id shared by both eggs of a twin pair. */
    public static final String TWINS = "Twins";

    /** Parents who just bred: cooldown scaling due. */
    private static final List<Entity> COOLDOWNS = new ArrayList<>();

    /** Eggs that get a twin at the next tick. */
    private static final List<Entity> TWIN_OF = new ArrayList<>();

    /** Fertility multiplier from this dragon's genes (1.0 when missing or not positive). */
    public static double of(Entity dragon) {
        CompoundTag alleles = Genes.allelesOf(dragon);
        // A missing Fertility allele, or a value of 0 or below, gives the neutral multiplier 1.0.
        if (!alleles.m_128441_("Fertility")) return 1.0;
        float f = alleles.m_128457_("Fertility");
        return f <= 0.0f ? 1.0 : f;
    }

    /**
     * Pure: a breeding cooldown divided by the fertility, clamped between
     * 0.5 and 2.0, so between half and double. A non-positive cooldown stays
     * as it is.
     */
    public static int cooldown(int base, double fertility) {
        if (base <= 0) return base;
        // Examples: base 6000 with fertility 1.5 gives 4000; fertility 4 is clamped to 2, giving
        // 3000; fertility 0.2 is clamped to 0.5, giving 12000.
        return (int) Math.round(base / Math.max(0.5, Math.min(2.0, fertility)));
    }

    /**
     * Pure: the pair's twin chance — the base rate times the cube of the
     * mean fertility, clamped to between 0 and 0.5.
     */
    public static double twinChance(double base, double fa, double fb) {
        double mean = (fa + fb) / 2.0;
        // Examples: base 0.1 with fertilities 1.2 and 0.8 has mean 1.0, giving 0.1; fertilities 2
        // and 2 give 0.8, clamped to 0.5.
        return Math.max(0.0, Math.min(0.5, base * mean * mean * mean));
    }

    /**
     * Two dragons produced an egg: queue both parents' cooldowns and roll
     * whether the egg gets a twin.
     */
    static void bred(ServerLevel level, Entity egg, Entity a, Entity b, Random random) {
        // If either parent is not a dragon, nothing is queued and no twin roll is made.
        if (!Genes.isDragon(a) || !Genes.isDragon(b)) return;
        COOLDOWNS.add(a);
        COOLDOWNS.add(b);
        if (random.nextDouble() < twinChance(Config.twinChance(), of(a), of(b)))
            TWIN_OF.add(egg);
    }

    /** Queues the egg to get a twin at the next tick. */
    public static void twinNextTick(Entity egg) {
        TWIN_OF.add(egg);
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        // Only the END phase acts, so each queue is processed once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!COOLDOWNS.isEmpty()) {
            for (Entity parent : COOLDOWNS) {
                // Only AgeableMob parents that pass m_6084_ and have a positive m_146764_ are
                // rescaled; others are just dropped from the queue.
                if (parent instanceof AgeableMob m && m.m_6084_() && m.m_146764_() > 0) {
                    // Scale a parent's cooldown at most once every 40 ticks.
                    long now = m.f_19853_.m_46467_();
                    // A parent queued twice within 40 time units is scaled only once; with no
                    // BerkFertilityAt yet, the first scaling always passes.
                    if (m.getPersistentData().m_128441_("BerkFertilityAt")
                            && now - m.getPersistentData().m_128454_("BerkFertilityAt") < 40) continue;
                    m.getPersistentData().m_128356_("BerkFertilityAt", now);
                    m.m_146762_(cooldown(m.m_146764_(), of(m)));
                }
            }
            COOLDOWNS.clear();
        }
        if (!TWIN_OF.isEmpty()) {
            // The queue is copied and cleared first, so any egg queued while twins are being laid
            // waits for the next tick.
            List<Entity> layers = new ArrayList<>(TWIN_OF);
            TWIN_OF.clear();
            for (Entity egg : layers) {
                // Eggs that are gone, not yet added, or not in a server level are dropped without
                // a twin.
                if (egg.m_6084_() && egg.isAddedToWorld() && egg.f_19853_ instanceof ServerLevel level)
                    layTwin(level, egg);
            }
        }
    }

    /**
     * The second egg gets the first's parents, and both are marked with a
     * shared pair id.
     */
    private static void layTwin(ServerLevel level, Entity egg) {
        // A fresh id per pair ties exactly these two eggs together.
        String pair = UUID.randomUUID().toString();
        Entity second;
        if (egg instanceof ItemEntity item) {
            ItemStack stack = item.m_32055_();
            CompoundTag parents = Parents.of(stack);
            // An item without parents gets no twin and no announcement.
            if (parents == null) return;
            markTwins(parents, pair);
            Parents.set(stack, parents);
            item.m_32045_(stack); // write the stack back to the item entity

            // A single-item copy, already flagged as seen so it is not
            // handled again on join.
            ItemStack copy = stack.m_41777_();
            // The twin is always a single egg, even if the original stack held more.
            copy.m_41764_(1);
            ItemEntity twin = new ItemEntity(level, item.m_20185_(), item.m_20186_(), item.m_20189_(), copy);
            // Pre-flagging makes Eggs.onJoin skip the twin, so it is not given parents or rolled
            // for twins again.
            twin.getPersistentData().m_128379_("SolviLorSeen", true);
            twin.m_32060_();
            second = twin;
        } else {
            CompoundTag parents = Parents.of(egg);
            if (parents == null) return;
            markTwins(parents, pair);
            Parents.set(egg, parents);
            second = egg.m_6095_().m_20615_(level);
            if (second == null) return;
            // A full copy of the first egg, with a new UUID.
            CompoundTag nbt = egg.m_20240_(new CompoundTag());
            // The UUID is removed before loading so the copy does not take the first egg's id; a
            // random one is then set.
            nbt.m_128473_("UUID");
            second.m_20258_(nbt);
            second.m_20084_(UUID.randomUUID());
            // Placed beside the first egg at a random angle.
            double a = level.f_46441_.nextDouble() * Math.PI * 2.0;
            double reach = 1.1;
            second.m_7678_(egg.m_20185_() + Math.cos(a) * reach, egg.m_20186_(),
                    egg.m_20189_() + Math.sin(a) * reach, egg.m_146908_(), 0.0f);
        }
        level.m_7967_(second);

        // Twelve particles spread around a point half a block above the first egg.
        level.m_8767_(ParticleTypes.f_123748_, egg.m_20185_(), egg.m_20186_() + 0.5, egg.m_20189_(),
                12, 0.6, 0.4, 0.6, 0.0);
        for (ServerPlayer p : level.m_6907_()) {
            double range = Config.announceRange();
            // Squared distance is compared to the squared range, matching Eggs.inRange.
            if (p.m_20280_(egg) <= range * range)
                p.m_6352_(Text.of("twins").m_130940_(ChatFormatting.LIGHT_PURPLE),
                        Util.f_137441_);
        }
        SolviLor.LOG.info("Lineage: twin eggs at {}", egg.m_142538_());
    }

    private static void markTwins(CompoundTag parents, String pairId) {
        // The Genes compound is written back after the pair id is set, so the id ends up in
        // parents.
        CompoundTag genes = parents.m_128469_("Genes");
        genes.m_128359_(TWINS, pairId);
        parents.m_128365_("Genes", genes);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        COOLDOWNS.clear();
        TWIN_OF.clear();
    }
}
