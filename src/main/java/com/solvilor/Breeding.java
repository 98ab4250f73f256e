/*
 * Ties bred babies to their parents in the lineage data. Every animal update in love stamps the
 * current game time in a weak map. A baby spawn event, or another caller of link, builds a parents
 * tag holding the parents, a bloodline, inherited genes, an occasional throwback and hybrid
 * ancestry, stores it on the baby and remembers parents and baby. findBreeders reads the same
 * stamps to pick likely parents for an egg, and the map is cleared when the server stops.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SolviLor.MODID)
public final class Breeding {
    private Breeding() {}

    /** How far from an egg its parents are looked for. */
    private static final double BREED_RANGE = 16;

    /** The game time each animal was last seen in love. */
    private static final Map<Animal, Long> IN_LOVE = new WeakHashMap<>();

    /**
     * Window after the last in-love stamp during which an animal still counts as a breeder for
     * findBreeders.
     */
    private static final long LOVE_MEMORY_TICKS = 100;

    @SubscribeEvent
    public static void trackLove(LivingEvent.LivingUpdateEvent event) {
        if (event.getEntityLiving() instanceof Animal animal && !animal.f_19853_.f_46443_
                && animal.m_27593_()) {
            // Overwritten on every passing update, so the value is the last tick the animal was
            // seen in love; weak keys let unloaded animals drop out.
            IN_LOVE.put(animal, animal.f_19853_.m_46467_());
        }
    }

    /**
     * Lowest priority, so it runs after the other listeners of the spawn event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBaby(BabyEntitySpawnEvent event) {
        AgeableMob baby = event.getChild();
        Mob a = event.getParentA();
        Mob b = event.getParentB();
        // A null child means nothing is linked.
        if (baby == null || a.f_19853_.f_46443_) return;
        // Unless the config tracks ordinary mobs, at least one parent must be a dragon.
        if (!Config.trackOrdinaryMobs() && !Genes.isDragon(a) && !Genes.isDragon(b)) return;
        link(baby, a, b);
    }

    static void link(Entity baby, Entity a, Entity b) {
        link(baby, a, b, false);
    }

    /** The shared work of a bred baby, for every path that makes one. */
    static void link(Entity baby, Entity a, Entity b, boolean cross) {
        // Runs only on a server level; elsewhere nothing is recorded.
        if (!(a.f_19853_ instanceof ServerLevel level)) return;
        LineageData data = LineageData.get(level.m_142572_());
        CompoundTag parents = heritage(data, a, b, cross);
        data.remember(a);
        data.remember(b);
        Parents.set(baby, parents);
        baby.getPersistentData().m_128379_("SolviLorSeen", true);
        // Egg entities skip camouflage and are not remembered, and item entities are not
        // remembered either; eggs go to Fertility.bred instead.
        if (baby instanceof LivingEntity livingBaby && !Kinds.isEggEntity(baby)) {
            Eggs.camouflage(level, livingBaby, livingBaby);
        }
        if (!Kinds.isEggEntity(baby) && !(baby instanceof ItemEntity)) data.remember(baby);
        if (Kinds.isEggEntity(baby)) {
            Fertility.bred(level, baby, a, b, new Random());
        }
        SolviLor.LOG.info("Lineage: {} comes from {} and {}",
                baby.m_6095_().getRegistryName(), a.m_5446_().getString(), b.m_5446_().getString());
    }

    static CompoundTag heritage(LineageData data, Entity a, Entity b) {
        return heritage(data, a, b, false);
    }

    /**
     * The parents tag of a baby: the parents, a bloodline from either of them, the inherited
     * genes, any throwback and any hybrid ancestry.
     */
    static CompoundTag heritage(LineageData data, Entity a, Entity b, boolean cross) {
        CompoundTag parents = Parents.make(a.m_142081_(), b.m_142081_());
        Random rng = new Random();
        data.remember(a);
        data.remember(b);
        // The parents' kinship is passed to inheritance as the inbreeding value.
        double inbreeding = data.kinship(a.m_142081_(), b.m_142081_());
        String bloodline = Genes.bloodlineOf(a);
        String other = Genes.bloodlineOf(b);
        // If both parents carry a bloodline a coin flip picks one, if only one does it wins, and
        // with none the Bloodline key is left out.
        if (!bloodline.isEmpty() && !other.isEmpty() && rng.nextBoolean()) bloodline = other;
        else if (bloodline.isEmpty()) bloodline = other;
        if (!bloodline.isEmpty()) parents.m_128359_("Bloodline", bloodline);
        CompoundTag genes = Genes.inherit(a, b, inbreeding, rng);
        // A throwback needs inherited genes and no Chimera flag.
        if (genes != null && !genes.m_128471_("Chimera")) throwback(data, a, b, genes, rng);
        // A cross, or a hybrid parent, makes a hybrid baby.
        boolean crossBreed = cross || Hybrid.isHybrid(a) || Hybrid.isHybrid(b);
        // A hybrid tag comes from an explicit cross or from either parent already being hybrid.
        CompoundTag hybrid = crossBreed
                ? Hybrid.childTag(Hybrid.ancestryOf(a), Hybrid.ancestryOf(b)) : null;
        if (hybrid != null) {
            // A hybrid without inherited genes still gets a Genes tag to hold Hybrid and
            // HybridParts.
            if (genes == null) genes = new CompoundTag();
            genes.m_128365_("Hybrid", hybrid);
            genes.m_128365_("HybridParts", Hybrid.partsTag(
                    Hybrid.childParts(Hybrid.partsOf(a), Hybrid.partsOf(b), rng)));
        }
        if (genes != null) parents.m_128365_("Genes", genes);
        return parents;
    }

    /** Sometimes a far ancestor's colour mix and eyes come back in the baby. */
    private static void throwback(LineageData data, Entity a, Entity b, CompoundTag genes,
                                  Random rng) {
        // Returns before any ancestor search; with a chance of 0.1, about nine calls in ten end
        // here.
        if (rng.nextDouble() >= Config.throwbackChance()) return;
        // The value for each ancestor is stored below as ThrowbackGen.
        Map<UUID, Integer> ancestors = Heredity.ancestorsBetween(
                a.m_142081_(), b.m_142081_(), data::parentsOf, Heredity.THROWBACK_FROM, Heredity.THROWBACK_TO);
        List<UUID> pure = new ArrayList<>();
        for (UUID id : ancestors.keySet()) {
            LineageData.Record rec = data.find(id);
            // Only ancestors whose record holds a colour mix or a colour can come back.
            if (rec != null && (!Genes.mixOf(rec.genes).isEmpty() || !rec.colour.isEmpty())) {
                pure.add(id);
            }
        }
        if (pure.isEmpty()) return;
        UUID from = pure.get(rng.nextInt(pure.size()));
        LineageData.Record ghost = data.find(from);
        Map<String, Double> ghostMix = Genes.mixOf(ghost.genes);
        // A record with only a colour is used as a mix of that one colour at weight 1.0.
        if (ghostMix.isEmpty()) ghostMix = Map.of(ghost.colour, 1.0);
        genes.m_128365_("Mix", Genes.mixTag(
                Heredity.throwbackMix(ghostMix, Genes.mixOf(genes))));
        genes.m_128359_("Throwback", ghost.name);
        genes.m_128405_("ThrowbackGen", ancestors.get(from));
        // The ancestor's eyes come back with it.
        String eyes = ghost.alleles.m_128461_(Alleles.EYES);
        if (!eyes.isEmpty()) {
            // The Alleles tag is put back afterwards in case it was absent and this is a fresh
            // one.
            CompoundTag alleles = genes.m_128469_("Alleles");
            alleles.m_128359_(Alleles.EYES, eyes);
            // A record without EyeA gives its shown eyes to both gene slots.
            boolean twoGenes = ghost.alleles.m_128441_("EyeA");
            alleles.m_128359_("EyeA", twoGenes ? ghost.alleles.m_128461_("EyeA") : eyes);
            alleles.m_128359_("EyeB", twoGenes ? ghost.alleles.m_128461_("EyeB") : eyes);
            genes.m_128365_("Alleles", alleles);
        }
    }

    /** The grown, non-vanilla animals near an egg that were in love within the last
     *  {@link #LOVE_MEMORY_TICKS} ticks or have just bred. */
    static List<Animal> findBreeders(ServerLevel level, Entity egg) {
        long now = level.m_46467_();
        AABB box = egg.m_142469_().m_82400_(BREED_RANGE);
        // The time test accepts stamps from 0 to 100 ticks ago, so a stamp later than now fails;
        // otherwise an age value above 5900 counts as just bred. The sort negates the stamp so the
        // latest lover comes first, while unstamped animals read 0 and go last, with distance
        // breaking ties.
        List<Animal> breeders = level.m_6443_(Animal.class, box, a -> a != egg
                && !Kinds.isEggEntity(a) && !a.m_6162_()
                && a.m_6095_().getRegistryName() != null
                && !a.m_6095_().getRegistryName().m_135827_().equals("minecraft")
                && ((((Object) IN_LOVE.get(a)) instanceof Long t && now - t >= 0 && now - t <= LOVE_MEMORY_TICKS)
                || a.m_146764_() > 5900));
        // Most recently in love first, then by distance.
        breeders.sort(Comparator
                .comparingLong((Animal a) -> -IN_LOVE.getOrDefault(a, 0L))
                .thenComparingDouble(a -> a.m_20280_(egg)));
        return breeders;
    }

    /** Whether the animal has been seen in love since the server started. */
    static boolean wasInLove(Animal a) {
        // Stays true long after love ended, since entries leave only when the animal is collected
        // or the server stops.
        return IN_LOVE.containsKey(a);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears the map so a later server in the same process starts with no stamps.
        IN_LOVE.clear();
    }
}
