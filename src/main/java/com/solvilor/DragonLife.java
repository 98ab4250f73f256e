/*
 * Drives a dragon's life on the server from Forge events. A 20-tick check per dragon rolls a
 * missing genome, ages it, moves it from baby to juvenile to grown and on to elder, updates
 * excitement, awards flight XP and runs its nature's habit, while damage and death events add
 * scars and kill XP. Every change to what watchers see is pushed through resendLook, and
 * milestones reach the owner through tellOwner. The whistle side keeps a static list of pending
 * calls: call force-loads the chunk where a dragon was last seen, onServerTick fetches the dragon
 * once it loads or drops the call, and onServerStopping releases any chunks still held.
 */
package com.solvilor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityLeaveWorldEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Everything that happens to a dragon after it exists: growing (juvenile,
 * elder), keeping score (XP, titles, scars), excitement, its nature's habits,
 * and answering the whistle.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class DragonLife {
    /** Scale of a juvenile dragon. */
    public static final float JUVENILE_SIZE = 0.7F;
    /**
     * Scars stop accumulating at this count; onDamage checks it before adding another.
     */
    private static final int MAX_SCARS = 5;
    private DragonLife() {
    }

    /** Elder once its age reaches the configured elder ticks. */
    public static boolean isElder(Entity dragon) {
        // grow never raises age past elderTicks, so once this holds it stays true unless the
        // configured value is raised.
        return DragonData.age(dragon) >= Config.elderTicks();
    }

    /** Age in in-game days. */
    public static int ageDays(Entity dragon) {
        // 24000 ticks make one in-game day; integer division rounds down, so age 50000 gives 2.
        return DragonData.age(dragon) / 24000;
    }

    public static int scars(Entity dragon) {
        return DragonData.scars(dragon);
    }

    /** Riled up: has a target, was hurt lately, is in love, or flies with a rider. */
    static boolean isExcited(Entity dragon) {
        return DragonData.isExcited(dragon);
    }

    // ---- scars and excitement -------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        // Lowest priority makes this run after other listeners, so getAmount is the damage left
        // after their changes.
        LivingEntity entity = event.getEntityLiving();
        if (entity.f_19853_.f_46443_ || !(entity instanceof Mob mob) || !isGrownDragon(mob)) {
            return;
        }
        CompoundTag data = mob.getPersistentData();
        // The hurt time is stored before the scars setting is checked, because excitement reads it
        // whether or not scars are on.
        data.m_128356_(DragonData.LAST_HURT, mob.f_19853_.m_46467_());
        if (!Config.scars()) {
            return;
        }
        // Only a hit that leaves the dragon alive below 40% health scars it.
        float left = mob.m_21223_() - event.getAmount();
        // Example with max health 100 and 60 health: a hit of 25 leaves 35, which is at most 40
        // and scars; a hit of 15 leaves 45 and does not; a hit of 70 leaves -10, a killing blow,
        // and does not.
        if (left <= 0.0F || left > mob.m_21233_() * 0.4F || scars(mob) >= MAX_SCARS) {
            return;
        }
        if (data.m_128441_(DragonData.LAST_SCAR)
                && mob.f_19853_.m_46467_() - data.m_128454_(DragonData.LAST_SCAR) < 6000L) {
            return; // at most one scar per 6000 ticks
        }
        // LAST_SCAR is written only when a scar is given, so the 6000-tick window counts from the
        // last actual scar, not the last hit.
        data.m_128356_(DragonData.LAST_SCAR, mob.f_19853_.m_46467_());
        data.m_128405_(DragonData.SCARS, scars(mob) + 1);
        resendLook(mob);
        tellOwner(mob, "scar");
    }

    /** Only dragons with two dormant alleles show excitement. */
    private static void excitement(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // Dragons with fewer than two dormant alleles never enter or leave the excited state here,
        // so their flag keeps whatever it last held.
        if (Genes.allelesOf(mob).m_128451_(Recessive.DORMANT.key) < 2) {
            return;
        }
        boolean excited = mob.m_5448_() != null
                || data.m_128441_(DragonData.LAST_HURT)
                        && mob.f_19853_.m_46467_() - data.m_128454_(DragonData.LAST_HURT) < 200L
                || mob instanceof Animal animal && animal.m_27593_()
                || mob.m_6688_() instanceof Player && IobBridge.isFlying(mob);
        // The flag is written and the look resent only on a change, so a dragon that stays excited
        // sends nothing on each check.
        if (excited != isExcited(mob)) {
            data.m_128379_(DragonData.EXCITED, excited);
            resendLook(mob);
        }
    }

    // ---- growing up ---------------------------------------------------------

    public static boolean isJuvenile(Entity dragon) {
        return DragonData.isJuvenile(dragon);
    }

    static void finishGrowing(Mob mob) {
        // Clearing WAS_BABY first keeps growUp from later starting a juvenile stage for a dragon
        // that is being made fully grown.
        mob.getPersistentData().m_128473_(DragonData.WAS_BABY);
        if (isJuvenile(mob)) {
            setJuvenile(mob, false);
        }
    }

    private static void setJuvenile(Mob mob, boolean juvenile) {
        CompoundTag data = mob.getPersistentData();
        data.m_128379_(DragonData.JUVENILE, juvenile);
        if (juvenile) {
            // Each juvenile stage starts from the full configured length.
            data.m_128405_(DragonData.JUVENILE_LEFT, Config.juvenileTicks());
        } else {
            data.m_128473_(DragonData.JUVENILE_LEFT);
        }
        // Reapplies the hitbox so the change in juvenile size takes effect at once, then resends
        // the look so watchers see it.
        mob.m_6210_();
        resendLook(mob);
    }

    /** Baby, then juvenile for the configured ticks, then grown. Runs every 20 ticks. */
    private static void growUp(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // While it is a baby the mark is set on every check; the first check after that sees the
        // mark and starts the juvenile stage.
        if (mob.m_6162_()) {
            data.m_128379_(DragonData.WAS_BABY, true);
        } else if (data.m_128471_(DragonData.WAS_BABY)) {
            data.m_128473_(DragonData.WAS_BABY);
            // With juvenile ticks at zero or below, the stage is skipped and adult traits are
            // revealed straight away.
            if (Config.juvenileTicks() <= 0) {
                tellOwner(mob, "grown");
                revealed(mob, Recessive.Kind.ADULT);
                return;
            }
            setJuvenile(mob, true);
            tellOwner(mob, "juvenile");
        } else if (isJuvenile(mob)) {
            // Counts down by 20 to match the 20-tick cadence of onTick; with 1000 juvenile ticks
            // the dragon grows up after 50 checks.
            data.m_128405_(DragonData.JUVENILE_LEFT, data.m_128451_(DragonData.JUVENILE_LEFT) - 20);
            if (data.m_128451_(DragonData.JUVENILE_LEFT) <= 0) {
                setJuvenile(mob, false);
                tellOwner(mob, "grown");
                revealed(mob, Recessive.Kind.ADULT);
            }
        }
    }

    /** Whether the dragon's genes mark it as a chimera. */
    static boolean isChimera(Entity dragon) {
        CompoundTag genes = Genes.of(dragon);
        // A dragon with no genes tag is never a chimera.
        return genes != null && genes.m_128471_("Chimera");
    }

    @SubscribeEvent
    public static void onJuvenileTick(LivingEvent.LivingUpdateEvent event) {
        // This listener takes any Animal, not only dragons; only those with the juvenile flag or
        // chimera genes are affected.
        if (!(event.getEntityLiving() instanceof Animal animal)
                || animal.f_19853_.f_46443_
                || !animal.m_27593_()) {
            return;
        }
        if (isJuvenile(animal)) {
            animal.m_27594_(); // no love for the very young
        } else if (isChimera(animal)) {
            // Chimeras cannot breed.
            animal.m_27594_();
            tellOwner(animal, "chimera_cant_breed");
        }
    }

    public static int xp(Entity dragon) {
        return DragonData.xp(dragon);
    }

    /** A dragon mob that is not an egg. */
    private static boolean isGrownDragon(Entity e) {
        // Babies pass this check too; only eggs are left out, so callers that must skip babies
        // test for that separately.
        return e instanceof Mob && !Kinds.isEggEntity(e) && Genes.isDragon(e);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinWorldEvent event) {
        // Runs on every join, reloads from disk included, so both steps are reapplied each time
        // the dragon enters the world.
        if (event.getWorld().m_5776_() || !(event.getEntity() instanceof Mob mob) || !isGrownDragon(mob)) {
            return;
        }
        if (Config.roamingFlight()) {
            // Repeated joins do nothing more: once the swap is done, no circling goal is found and
            // no second roam goal is added.
            replaceCircling(mob);
        }
        if (isJuvenile(mob)) {
            mob.m_6210_(); // re-apply the small hitbox
        }
    }

    /**
     * Swap the untamed circling flight goal for our roam. The goal selectors are
     * private, so they are found by reflection and the goal by its class name.
     */
    private static void replaceCircling(Mob mob) {
        try {
            // Every GoalSelector field declared on Mob is searched, since the circling goal may
            // sit in any of them.
            for (Field f : Mob.class.getDeclaredFields()) {
                if (f.getType() != GoalSelector.class) {
                    continue;
                }
                f.setAccessible(true);
                GoalSelector selector = (GoalSelector) f.get(mob);
                // Goals are collected first and removed after the loop, so the selector's goals
                // are not changed while they are being iterated.
                List<Goal> circling = new ArrayList<>();
                for (WrappedGoal wrapped : selector.m_148105_()) {
                    if (wrapped.m_26015_().getClass().getSimpleName().equals("UntamedDragonCircleFlightGoal")) {
                        circling.add(wrapped.m_26015_());
                    }
                }
                if (!circling.isEmpty()) {
                    circling.forEach(selector::m_25363_);
                    // The roam goal goes only into selectors where circling goals were found, at
                    // priority 1.
                    selector.m_25352_(1, new RoamGoal(mob));
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // On failure the dragon keeps its original flight goals and the error is only logged.
            SolviLor.LOG.warn("Could not change how {} flies", mob, e);
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingUpdateEvent event) {
        LivingEntity entity = event.getEntityLiving();
        // Only one tick in 20 passes, with the phase shifted per entity by m_142049_ so dragons
        // check on different ticks; growUp and grow count in steps of 20 because of this.
        if (entity.f_19853_.f_46443_ || (entity.f_19797_ + entity.m_142049_()) % 20 != 0) {
            return;
        }
        if (!(entity instanceof Mob mob) || !isGrownDragon(mob)) {
            return;
        }
        ServerLevel level = (ServerLevel) mob.f_19853_;

        // A dragon without a nature has no genome yet: roll one.
        CompoundTag alleles = Genes.allelesOf(mob);
        // alleles is reassigned to the newly decided genome so the nature switch below uses the
        // new nature on this same check.
        if (alleles.m_128461_("Nature").isEmpty()) {
            alleles = Genes.decide(mob, new Random());
            Wild.roll(level, mob);
            Traits.applyStats(mob);
            resendLook(mob);
        }
        Wild.sighted(level, mob);
        if (mob.getPersistentData().m_128471_(DragonData.WHISTLED)) {
            // Refreshing the last-seen spot on every check keeps whereabouts current for a whistle
            // call made after the dragon unloads.
            LineageData.get(level.m_142572_()).seenAt(mob);
        }

        growUp(mob);
        excitement(mob);

        if (mob.m_6162_()) {
            // Babies stop here: they neither age, earn flight XP nor act on their nature.
            return;
        }

        boolean tamed = mob instanceof TamableAnimal t && t.m_21824_();
        // Untamed dragons with no genes tag never age.
        if (tamed || Genes.of(mob) != null) {
            grow(mob, 20);
        }

        if (mob.m_6688_() instanceof Player && IobBridge.isFlying(mob)) {
            // One XP per check, so about one per second of ridden flight.
            addXp(mob, 1);
        }

        // Natures other than greedy and shy have no habit here.
        switch (alleles.m_128461_("Nature")) {
            case "greedy" -> snack(level, mob);
            case "shy" -> startle(level, mob, tamed);
            default -> {
            }
        }
    }

    private static void grow(Mob mob, int ticks) {
        boolean wasElder = isElder(mob);
        // Worked example: with elder ticks 100000 and age 99990, adding 20 gives min(100000,
        // 100010) = 100000, so the dragon turns elder on this call and the messages fire once.
        DragonData.setNumber(mob, DragonData.AGE, Math.min(Config.elderTicks(), DragonData.age(mob) + ticks));
        if (!wasElder && isElder(mob)) {
            CompoundTag look = Looks.of(mob);
            if (look != null) {
                // Unlike resendLook, nothing is sent here when the dragon has no look tag.
                Network.sendGenesToWatchers(mob, look);
            }
            tellOwner(mob, "elder");
            revealed(mob, Recessive.Kind.ELDER);
        }
    }

    /** Greedy: walk to tagged items lying nearby and eat them. */
    private static void snack(ServerLevel level, Mob mob) {
        if (mob.m_20160_() || mob.m_5448_() != null || IobBridge.isFlying(mob)
                || IobBridge.isSitting(mob) || IobBridge.isSleeping(mob)) {
            return;
        }
        // Candidates are items within 8 blocks of the dragon's box whose stack carries the tag
        // f_13156_.
        List<ItemEntity> picks = level.m_6443_(ItemEntity.class, mob.m_142469_().m_82400_(8.0),
                item -> item.m_32055_().m_204117_(ItemTags.f_13156_));
        if (picks.isEmpty()) {
            return;
        }
        // Takes the first match in whatever order the level returns, which need not be the
        // nearest.
        ItemEntity pick = picks.get(0);
        if (mob.m_142469_().m_82400_(1.5).m_82381_(pick.m_142469_())) {
            // Eat one item from the stack and heal a little.
            ItemStack stack = pick.m_32055_().m_41777_();
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                pick.m_146870_();
            } else {
                pick.m_32045_(stack);
            }
            // Each item eaten heals 4 health, at most one item per check.
            mob.m_5634_(4.0F);
        } else {
            // Out of reach, the dragon walks toward the item at speed 1.0 and tries again on the
            // next check.
            mob.m_21573_().m_26519_(pick.m_20185_(), pick.m_20186_(), pick.m_20189_(), 1.0);
        }
    }

    /** Shy: an untamed dragon is spooked by a player within 12 blocks who isn't sneaking. */
    private static void startle(ServerLevel level, Mob mob, boolean tamed) {
        if (tamed || mob.m_5448_() != null) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            // 144 is 12 × 12 because the distance is compared squared; players failing any of the
            // first three checks are skipped entirely.
            if (player.m_7500_() || player.m_5833_() || player.m_6047_()
                    || player.m_20280_(mob) >= 144.0) {
                continue;
            }
            // One qualifying player is enough; this class sets SPOOKED but never clears it.
            DragonData.setFlag(mob, DragonData.SPOOKED, true);
            return;
        }
    }

    // ---- bookkeeping ----------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onKill(LivingDeathEvent event) {
        if (event.getEntityLiving().f_19853_.f_46443_) {
            return;
        }
        // XP goes to the mob the damage source names, and never to a dragon for its own death.
        if (event.getSource().m_7639_() instanceof Mob killer
                && killer != event.getEntityLiving() && isGrownDragon(killer)) {
            // The reward is 10 plus a fifth of the victim's max health, truncated: a victim with
            // 20 max health gives 14, and one with 24 also gives 14.
            addXp(killer, 10 + (int) (event.getEntityLiving().m_21233_() / 5.0F));
        }
    }

    private static void addXp(Mob dragon, int amount) {
        // Titles are compared before and after, so the owner hears of a new title once, at the
        // check that crosses into it.
        String before = Nature.title(xp(dragon));
        DragonData.setNumber(dragon, DragonData.XP, xp(dragon) + amount);
        String after = Nature.title(xp(dragon));
        if (!after.equals(before)) {
            tellOwner(dragon, "title", after);
        }
    }

    /** Tells the owner which recessive traits of this kind now show. */
    private static void revealed(Mob dragon, Recessive.Kind kind) {
        CompoundTag alleles = Genes.allelesOf(dragon);
        for (Recessive recessive : Recessive.values()) {
            if (recessive.kind == kind && Alleles.shows(alleles, recessive)) {
                tellOwner(dragon, "revealed", recessive.label);
            }
        }
        // The look is resent even when nothing of this kind shows.
        resendLook(dragon);
    }

    private static void resendLook(Mob dragon) {
        CompoundTag look = Looks.of(dragon);
        // A dragon without a look tag is sent an empty tag rather than nothing, so watchers always
        // get an update.
        Network.sendGenesToWatchers(dragon, look == null ? new CompoundTag() : look);
    }

    private static void tellOwner(Mob dragon, String key, Object... args) {
        // Only a tamed dragon whose owner resolves to a ServerPlayer produces a message; for all
        // others this does nothing.
        if (dragon instanceof TamableAnimal tamed && tamed.m_142480_() instanceof ServerPlayer owner) {
            Object[] all = new Object[args.length + 1];
            // The dragon's name is always the first message argument, ahead of any the caller
            // passes.
            all[0] = dragon.m_5446_();
            System.arraycopy(args, 0, all, 1, args.length);
            owner.m_6352_(Text.of(key, all).m_130940_(ChatFormatting.GOLD), Util.f_137441_);
        }
    }

    // ---- whistled dragons ------------------------------------------------------

    /** Marks the dragon as bound to a whistle and records where it is. */
    static void watch(Mob dragon) {
        DragonData.setFlag(dragon, DragonData.WHISTLED, true);
        // Records the dragon's spot at bind time, so whereabouts knows it even before the first
        // 20-tick check.
        LineageData.get(((ServerLevel) dragon.f_19853_).m_142572_()).seenAt(dragon);
    }

    // ---- the whistle -----------------------------------------------------------

    /** Records where a whistled dragon was when it unloads; dead ones are skipped. */
    @SubscribeEvent
    public static void onLeave(EntityLeaveWorldEvent event) {
        Entity entity = event.getEntity();
        // Dead dragons are skipped so their stored spot stays where they were last seen alive.
        if (entity instanceof LivingEntity living && living.m_21224_()) {
            return;
        }
        if (event.getWorld() instanceof ServerLevel level
                && entity.getPersistentData().m_128471_(DragonData.WHISTLED)) {
            LineageData.get(level.m_142572_()).seenAt(entity);
        }
    }

    /** A whistle call waiting for its dragon to load, with its chunk held meanwhile. */
    private static final class Call {
        final UUID player;
        final UUID dragon;
        final ServerLevel level;
        final int chunkX;
        final int chunkZ;
        /**
         * Holds what the force-load call returned when the call was made; release undoes the hold
         * only when it is true.
         */
        final boolean forced;
        /**
         * Server ticks this call has waited with the player present, compared against
         * CALL_TIMEOUT.
         */
        int ticks;

        Call(UUID player, UUID dragon, ServerLevel level, int chunkX, int chunkZ, boolean forced) {
            this.player = player;
            this.dragon = dragon;
            this.level = level;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.forced = forced;
        }

        void release() {
            if (forced) {
                level.m_8602_(chunkX, chunkZ, false);
            }
        }
    }

    /**
     * 200 server ticks at the usual 20 per second.
     */
    private static final int CALL_TIMEOUT = 200; // ≈10s of held chunks, then it's lost
    /**
     * Shared by call, onServerTick and onServerStopping; each entry may hold a chunk, so every
     * removal goes through release first.
     */
    private static final List<Call> CALLS = new ArrayList<>();

    /**
     * Call a dragon. A loaded one comes at once. Otherwise the chunk it was last seen
     * in is force-loaded, if it is in the player's dimension, until it loads.
     */
    static void call(ServerPlayer player, UUID id) {
        ServerLevel level = player.m_183503_();
        // A dragon already loaded in the player's level is fetched at once, with no chunk held.
        if (level.m_8791_(id) instanceof Mob mob) {
            fetch(player, mob);
            return;
        }
        LineageData.Spot spot = LineageData.get(player.f_8924_).whereabouts(id);
        // A dragon never seen has no spot and gets the same other-dimension message as one seen
        // elsewhere.
        if (spot == null || !spot.dimension().equals(level.m_46472_().m_135782_().toString())) {
            player.m_6352_(Text.of("whistle.other_dimension"), Util.f_137441_);
            return;
        }
        // A second whistle for a dragon already being called adds nothing and sends no message.
        if (CALLS.stream().anyMatch(c -> c.dragon.equals(id))) {
            return; // already coming
        }
        BlockPos pos = spot.pos();
        // Shifting by 4 turns a block coordinate into its 16-wide chunk coordinate, rounding
        // toward negative: x = 40 gives 2, x = -1 gives -1.
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        CALLS.add(new Call(player.m_142081_(), id, level, cx, cz, level.m_8602_(cx, cz, true)));
        player.m_6352_(Text.of("whistle.coming"), Util.f_137441_);
    }

    /** Teleport a loaded dragon to its owner. */
    private static void fetch(ServerPlayer player, Mob dragon) {
        // Ownership, life and rider are checked only here, so a call for someone else's dragon
        // still holds its chunk and ends with this message.
        if (!(dragon instanceof TamableAnimal tamed) || !tamed.m_21830_(player) || !dragon.m_6084_()) {
            player.m_6352_(Text.of("whistle.not_yours"), Util.f_137441_);
            return;
        }
        if (dragon.m_20160_()) {
            player.m_6352_(Text.of("whistle.ridden"), Util.f_137441_);
            return;
        }
        dragon.m_8127_();
        IobBridge.setFlying(dragon, false); // land where you called it
        // Flying is cleared and the path stopped before the move so the dragon stays where it
        // arrives instead of resuming its old route; its motion is then zeroed.
        dragon.m_21573_().m_26573_();
        dragon.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        dragon.m_20334_(0.0, 0.0, 0.0);
    }

    /** Calls end when the dragon loads, the player leaves the world, or they time out. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works once per server tick, in the end phase.
        if (event.phase != TickEvent.Phase.END || CALLS.isEmpty()) {
            return;
        }
        Iterator<Call> iter = CALLS.iterator();
        while (iter.hasNext()) {
            Call call = iter.next();
            ServerPlayer player = call.level.m_142572_().m_6846_().m_11259_(call.player);
            Entity found = call.level.m_8791_(call.dragon);
            // A player who has logged out or changed level ends the call with no message.
            boolean withPlayer = player != null && player.f_19853_ == call.level;
            // Once the dragon loads, fetch runs and the call ends whatever fetch decides.
            if (withPlayer && found instanceof Mob mob) {
                fetch(player, mob);
            } else if (!withPlayer || ++call.ticks >= CALL_TIMEOUT) {
                if (withPlayer) {
                    player.m_6352_(Text.of("whistle.lost"), Util.f_137441_);
                }
            } else {
                continue;
            }
            // Every ending path releases the chunk before removing the call; continue is the only
            // way to keep a call.
            call.release();
            iter.remove();
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Held chunks are released on shutdown so none stays force-loaded into the next start.
        CALLS.forEach(Call::release);
        CALLS.clear();
    }
}
