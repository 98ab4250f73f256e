/*
 * Watches every living update on the server and keeps, in IN_LOVE_SINCE, the game time at which
 * each animal was first seen passing the check in onTick. Once an animal has waited WAIT ticks, is
 * ready and hybrid breeding is on, onTick looks nearby for the closest partner. That partner must
 * be of a kind that may cross, not covered by an Isle of Berk breeding list, have waited too, and
 * have no native mate near it. breed then picks one of the two at random to make an egg through
 * Isle of Berk's getBreedEggResult and puts both parents on cooldown. The egg is given a variant,
 * lineage and hybrid parts before it is spawned, and tamed parents' owners are told.
 */
package com.solvilor;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Breeding between two different species. When two dragons of different
 * kinds have been in love near each other for a while, with no mate of their
 * own kind about, one parent, picked at random, lays its own kind of egg,
 * and the egg carries a hybrid lineage.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class CrossBreeding
{
    /** How close two dragons must be to cross-breed. */
    private static final double RANGE = 8.0D;

    /** Love cooldown in ticks when Isle of Berk's own cannot be read. */
    private static final int FALLBACK_COOLDOWN = 6000;

    /**
     * Unseeded and shared by every call; it picks the laying parent and is passed to
     * Hybrid.showOther.
     */
    private static final Random RANDOM = new Random();

    /** Ticks an animal must have been in love before it cross-breeds. */
    private static final long WAIT = 200L;

    /** When each animal was first seen in love. */
    private static final Map<Animal, Long> IN_LOVE_SINCE = new WeakHashMap<>();

    private CrossBreeding() {}

    /**
     * Runs for every living entity on every update, so the cheap checks come first and most calls
     * return early.
     */
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingUpdateEvent event)
    {
        // Only Animals in a ServerLevel go on; any other entity returns at once.
        if (!(event.getEntityLiving() instanceof Animal animal)
                || !(animal.f_19853_ instanceof ServerLevel level))
        {
            return;
        }

        // Only check every ten ticks, staggered by entity id.
        if (((animal.f_19797_ + animal.m_142049_()) % 10) != 0)
        {
            // Example: a sum of 37 returns here, and three updates later it reaches 40 and carries
            // on. So each animal does the rest of the work once in ten updates, and animals with
            // different sums do it on different updates.
            return;
        }

        // An animal failing this check loses its recorded start time, so if it passes again later
        // its WAIT starts over.
        if (!animal.m_27593_())
        {
            IN_LOVE_SINCE.remove(animal);
            return;
        }

        long now = level.m_46467_();
        // computeIfAbsent keeps the first time seen, so since stays fixed while the animal keeps
        // passing. Example: first seen at 1000, it waits until a checked update at 1200 or later.
        long since = IN_LOVE_SINCE.computeIfAbsent(animal, dragon -> now);
        // The config is read on each pass, so turning hybrid breeding off takes effect without a
        // restart. ready also makes breed non-null below.
        if ((now - since) < WAIT || !Config.hybridBreeding() || !ready(animal))
        {
            return;
        }

        String breed = Hybrid.kind(animal);
        // Candidates lie in this animal's box grown by RANGE on every side; the animal itself and
        // anything not ready are left out.
        List<Animal> near = level.m_6443_(Animal.class,
                animal.m_142469_().m_82400_(RANGE),
                dragon -> dragon != animal && ready(dragon));

        // A mate of its own kind nearby breeds the Isle of Berk way instead.
        if (hasNativeMate(animal, breed, near))
        {
            return;
        }

        // Comparison uses whatever m_20280_ returns, only against other results of the same call;
        // on a tie the first candidate found is kept.
        Animal partner = null;
        double nearest = Double.MAX_VALUE;
        // Read once per pass, so the excluded pairs are not copied for every candidate.
        List<String> excluded = Config.hybridExcludedPairs();

        for (Animal other : near)
        {
            String otherBreed = Hybrid.kind(other);
            // Candidates with no kind, or a pair Hybrid.canCross rejects (including the excluded
            // list), are skipped.
            if (otherBreed == null || !Hybrid.canCross(breed, otherBreed, excluded))
            {
                continue;
            }

            // Isle of Berk already has a breeding list for these two: leave it be.
            if (IobBridge.hasBreedingList(animal, other)
                    || IobBridge.hasBreedingList(other, animal))
            {
                SolviLor.LOG.debug("Lineage: {} and {} have a breeding list of their own",
                        breed, otherBreed);
                continue;
            }

            // The partner must have waited WAIT ticks by its own entry. One with no entry yet, for
            // example because its staggered check has not run, is skipped now and can be picked on
            // a later pass.
            Long otherSince = IN_LOVE_SINCE.get(other);
            if (otherSince == null || (now - otherSince) < WAIT)
            {
                continue;
            }

            // Skip a partner that has a mate of its own kind near it.
            List<Animal> theirs = level.m_6443_(Animal.class,
                    other.m_142469_().m_82400_(RANGE),
                    dragon -> dragon != other && ready(dragon));
            // This search is centred on the partner, so a native mate out of this animal's range
            // but near the partner still rules it out.
            if (hasNativeMate(other, otherBreed, theirs))
            {
                continue;
            }

            double distance = other.m_20280_(animal);
            if (distance < nearest)
            {
                nearest = distance;
                partner = other;
            }
        }

        // Either animal of a pair may reach this first; after breed both are cooled down, so the
        // other cannot pair again with it on its own pass.
        if (partner != null)
        {
            breed(level, animal, partner);
        }
    }

    /** Is there a dragon in {@code near} this one could pair with natively? */
    private static boolean hasNativeMate(Animal animal, String breed, List<Animal> near)
    {
        // near has already been filtered to ready animals other than this one, so any native pair
        // found is a mate that could breed right now.
        for (Animal other : near)
        {
            String otherBreed = Hybrid.kind(other);
            if (otherBreed != null && Hybrid.nativePair(breed, otherBreed))
            {
                return true;
            }
        }

        return false;
    }

    /** Can this animal cross-breed right now? */
    public static boolean ready(Animal animal)
    {
        // Failing any of these returns false; Kinds.isEggEntity keeps egg entities from ever
        // counting as parents.
        if (!animal.m_27593_() || !animal.m_6084_() || animal.m_6162_() || Kinds.isEggEntity(animal))
        {
            return false;
        }

        String breed = Hybrid.kind(animal);
        // A kind is required. The animal must also either have a "Tail" proportion for that kind
        // or pass Genes.isDragon.
        if (breed == null || (Hybrid.proportion(breed, "Tail") == null && !Genes.isDragon(animal)))
        {
            return false;
        }

        // Juveniles are not grown up yet, whatever their parents say.
        return !DragonLife.isJuvenile(animal)
                && (Config.hybridsFertile() || !Hybrid.isHybrid(animal));
    }

    /** Lays a hybrid egg from one parent, picked at random, and puts both on cooldown. */
    private static void breed(ServerLevel level, Animal first, Animal second)
    {
        // A 50/50 pick; the chosen parent's class supplies getBreedEggResult and its variant, so
        // the egg is of its kind.
        Animal frame = CrossBreeding.RANDOM.nextBoolean() ? first : second;
        Animal other = (frame == first) ? second : first;

        // Made before the cooldowns so the egg comes from the parents as they are now.
        Entity egg = eggOf(level, frame, other);

        // Both parents are spent whether or not an egg was made.
        cooldown(first);
        // cooldown ends both animals' love, so their IN_LOVE_SINCE entries are dropped on their
        // next checked update.
        cooldown(second);

        // With no egg the parents still stay cooled down; nothing is spawned or announced.
        if (egg == null)
        {
            SolviLor.LOG.warn("No egg for a {} hybrid", frame.m_6095_().getRegistryName());
            return;
        }

        // The egg takes the laying parent's position and facing, with pitch 0.
        egg.m_7678_(frame.m_20185_(), frame.m_20186_(), frame.m_20189_(), frame.m_146908_(), 0.0F);

        // The egg takes the laying parent's variant.
        String named = IobBridge.variantName(frame);
        // An empty name means no variant to copy, and the egg keeps its own.
        if (!named.isEmpty())
        {
            try
            {
                // The egg's data is saved to a tag, VariantName is set, and the tag is loaded
                // back. A failure is logged at debug level and the egg still spawns without the
                // variant.
                CompoundTag data = egg.m_20240_(new CompoundTag());
                data.m_128359_("VariantName", named);
                egg.m_20258_(data);
            }
            catch (RuntimeException e)
            {
                SolviLor.LOG.debug("Could not give the egg its variant", e);
            }
        }

        // showOther reads the lineage through Parents.of and does nothing if it is missing, so it
        // runs after Breeding.link. Both run before the egg is passed to m_7967_.
        Breeding.link(egg, frame, other, true);
        showOther(egg, frame, other);
        level.m_7967_(egg);

        // Ten particles and one sound, at the egg's spawn point.
        level.m_8767_(ParticleTypes.f_123750_,
                egg.m_20185_(), egg.m_20186_() + 0.5D, egg.m_20189_(),
                10, 0.6D, 0.4D, 0.6D, 0.02D);
        level.m_6263_(null, egg.m_20185_(), egg.m_20186_(), egg.m_20189_(),
                SoundEvents.f_11752_, SoundSource.NEUTRAL, 1.0F, 0.6F);

        // Keyed by owner id, so a player who owns both parents gets one message, not two.
        Set<UUID> told = new HashSet<>();
        for (Animal parent : new Animal[] {first, second})
        {
            if (parent instanceof TamableAnimal tame
                    && tame.m_142480_() instanceof ServerPlayer owner
                    && told.add(owner.m_142081_()))
            {
                owner.m_6352_(Text.of("hybrid_egg", frame.m_5446_(), other.m_5446_())
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), Util.f_137441_);
            }
        }

        // Logged for every egg made; wild pairs with no owner are only logged.
        SolviLor.LOG.info("Lineage: hybrid egg of {} and {}",
                frame.m_6095_().getRegistryName(), other.m_6095_().getRegistryName());
    }

    /** Records in the egg's genes which parts show the other species. */
    private static void showOther(Entity egg, Animal frame, Animal other)
    {
        // Returns without change if the egg has no lineage or either parent has no kind.
        CompoundTag lineage = Parents.of(egg);
        String breed = Hybrid.kind(frame);
        String otherBreed = Hybrid.kind(other);
        if (lineage == null || breed == null || otherBreed == null)
        {
            return;
        }

        CompoundTag genes = lineage.m_128469_("Genes");
        Map<String, String> parts = Hybrid.parts(genes);
        // Hybrid.showOther changes parts in place, using the shared RANDOM.
        Hybrid.showOther(parts, breed, otherBreed, CrossBreeding.RANDOM);
        genes.m_128365_("HybridParts", Hybrid.partsTag(parts));
        // The changed genes are put back into lineage, and Parents.set then stores the lineage on
        // the egg.
        lineage.m_128365_("Genes", genes);
        Parents.set(egg, lineage);
    }

    /** Isle of Berk's own egg for a pair of these parents, from its getBreedEggResult. */
    @Nullable
    private static Entity eggOf(ServerLevel level, Animal frame, Animal other)
    {
        // Searches the laying parent's class first, then each superclass up to Object, so a
        // subclass's method is tried before an inherited one. Any two-argument getBreedEggResult
        // is called with the level and the other parent. The first call that returns an Entity
        // wins; other results keep the search going. Failures are logged and give null.
        try
        {
            for (Class<?> type = frame.getClass(); type != null && type != Object.class;
                 type = type.getSuperclass())
            {
                for (Method method : type.getDeclaredMethods())
                {
                    if (!method.getName().equals("getBreedEggResult")
                            || method.getParameterCount() != 2)
                    {
                        continue;
                    }

                    method.setAccessible(true);
                    if (method.invoke(frame, level, other) instanceof Entity made)
                    {
                        return made;
                    }
                }
            }
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            SolviLor.LOG.warn("Could not make an egg for {}", frame, e);
        }

        return null;
    }

    /**
     * Ends an animal's love and puts it on Isle of Berk's own breeding
     * cooldown, or on the fallback when that cannot be read.
     */
    private static void cooldown(Animal animal)
    {
        // Stays at 6000 unless the lookup below succeeds with a positive Integer.
        int ticks = FALLBACK_COOLDOWN;

        try
        {
            Method waitTime = null;
            // Stops at the first class that declares the method, or when the hierarchy runs out.
            for (Class<?> type = animal.getClass(); type != null && waitTime == null; type = type.getSuperclass())
            {
                try
                {
                    waitTime = type.getDeclaredMethod("getInLoveCoolDownInMCDays");
                }
                catch (NoSuchMethodException ignored)
                {
                    // Keep looking up the hierarchy.
                }
            }

            if (waitTime != null)
            {
                waitTime.setAccessible(true);
                // Converts the value from getInLoveCoolDownInMCDays through mcDaysToMinutes in
                // Isle of Berk's Util class, found by name, so a missing class falls into the
                // catch.
                Class<?> util = Class.forName("com.GACMD.isleofberk.util.Util");
                Method toMinutes = util.getMethod("mcDaysToMinutes", int.class);
                Object minutes = toMinutes.invoke(null, waitTime.invoke(animal));
                // A null, a value that is not an Integer, or one that is not positive keeps the
                // fallback.
                if (minutes instanceof Integer inMinutes && inMinutes > 0)
                {
                    ticks = inMinutes;
                }
            }
        }
        catch (ReflectiveOperationException | RuntimeException ignored)
        {
            // Isle of Berk's cooldown could not be read: keep the fallback.
        }

        // The cooldown is set first, then love is ended; both happen whether or not the lookup
        // succeeded.
        animal.m_146762_(ticks);
        animal.m_27594_();
    }
}
