/*
 * Turns a heavy hit on a grown dragon into the loss of a random limb, and works out from three bit
 * masks in DragonData (limbs lost, prosthetics fitted, auto fins) whether the dragon can still fly
 * or walk. onDamage decides whether a hit maims and hands the chosen limb to maim, which updates
 * the masks, grounds the dragon if needed, plays effects and tells nearby players. fit adds
 * prosthetics or auto fins to lost limbs, and onTick rechecks the masks every server tick. Every
 * change ends in changed, which records the dragon in the lineage data and sends its look to
 * watching clients.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Limb loss, and the prosthetics and fins that replace lost limbs. A dragon brought low
 * enough by a hit may lose a limb instead of just taking the damage.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class Maiming {
    /**
     * Shared by onDamage for both the maim roll and the choice of limb.
     */
    private static final Random RANDOM = new Random();

    private Maiming() {
    }

    /** Whether {@code dragon} can actually stay up. */
    public static boolean canFly(Mob dragon) {
        int lost = DragonData.limbsLost(dragon);
        // With nothing lost there is nothing to stop flight, so Limbs is only consulted for a
        // maimed dragon.
        if (lost == 0) return true;
        // On the client the fin-needs-rider setting comes from a flag in the persistent data.
        boolean finNeedsRider = dragon.f_19853_.f_46443_
                ? dragon.getPersistentData().m_128471_("BerkFinNeedsRider")
                : Config.finNeedsRider();
        // The rider flag is true only when m_6688_() returns a Player; it goes to Limbs.canFly
        // together with the three masks and the finNeedsRider setting, and Limbs makes the
        // decision.
        return Limbs.canFly(lost, DragonData.prosthetics(dragon), DragonData.autoFins(dragon),
                dragon.m_6688_() instanceof Player, finNeedsRider);
    }

    /**
     * The species whose fins this dragon has: its own, or for a hybrid the species of its
     * tail. May be null.
     */
    @Nullable
    public static String finSpecies(Mob dragon) {
        String own = IobBridge.species(dragon);
        String kind = Hybrid.kind(dragon);
        if (kind == null) return own;
        String tail = Hybrid.tailSpecies(kind, Hybrid.parts(Genes.of(dragon)));
        // For a hybrid whose tail species equals its own kind, the dragon's own species is kept
        // when known; otherwise the tail species is reduced with Variants.base, so a hybrid can
        // carry another species' fins.
        return tail.equals(kind) && own != null ? own : Variants.base(tail);
    }

    /** Whether the dragon can walk with its remaining limbs and prosthetics. */
    public static boolean canWalk(LivingEntity dragon) {
        int lost = DragonData.limbsLost(dragon);
        return lost == 0 || Limbs.canWalk(lost, DragonData.prosthetics(dragon));
    }

    /**
     * LOWEST priority runs this after other handlers, so getAmount() is the damage that will
     * actually be dealt.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntityLiving();
        if (!Config.maiming() || !(entity.f_19853_ instanceof ServerLevel level)
                || !(entity instanceof Mob dragon) || dragon.m_6162_()
                || Kinds.isEggEntity(dragon) || !Genes.isDragon(dragon)) {
            return;
        }
        if (Config.maimTamedOnly() && !(dragon instanceof TamableAnimal tame && tame.m_21824_())) {
            return;
        }
        float after = dragon.m_21223_() - event.getAmount();
        // A hit that leaves zero or less never maims, and neither does one that leaves more than
        // maimAtHealth; with a threshold of 6, health 10 and damage 5 leave 5 and qualify, while
        // damage 3 leaves 7 and does not.
        if (after <= 0 || after > Config.maimAtHealth()) return;
        long now = level.m_46467_();
        // A stored value of 0 means the dragon was never maimed.
        long last = dragon.getPersistentData().m_128454_("BerkLastMaim");
        // The cooldown applies only when the stored time is not ahead of now: last 1000, now 1500
        // and a cooldown of 600 give 500 < 600, so no maim, while a last value greater than now
        // lets the hit through.
        if (last > 0 && now - last >= 0 && now - last < Config.maimCooldownTicks()) return;
        // nextDouble is in [0, 1), so a chance of 0.25 maims about one qualifying hit in four and
        // a chance of 0 never maims.
        if (RANDOM.nextDouble() >= Config.maimChance()) return;
        int lost = DragonData.limbsLost(dragon);
        List<Limbs.Limb> available = new ArrayList<>();
        // Only limbs this dragon can lose and has not lost yet.
        for (Limbs.Limb limb : Limbs.losable(finSpecies(dragon))) {
            if ((lost & limb.bit()) == 0) available.add(limb);
        }
        // A dragon that has already lost every limb losable for its fin species is left alone.
        if (available.isEmpty()) return;
        Limbs.Limb limb = available.get(RANDOM.nextInt(available.size()));
        maim(level, dragon, limb);
    }

    /** Takes the limb, removes anything fitted to it, and grounds a flier that can no longer fly. */
    public static void maim(ServerLevel level, Mob dragon, Limbs.Limb limb) {
        // Each limb is one bit, so OR adds this limb to the lost mask without touching others, and
        // the AND with the inverted bit below clears only this limb from the other two masks.
        DragonData.setNumber(dragon, "BerkLimbsLost", DragonData.limbsLost(dragon) | limb.bit());
        // A lost limb carries no prosthetic or auto fin.
        DragonData.setNumber(dragon, "BerkProsthetics", DragonData.prosthetics(dragon) & ~limb.bit());
        DragonData.setNumber(dragon, "BerkAutoFins", DragonData.autoFins(dragon) & ~limb.bit());
        // onDamage reads this game time back for the cooldown.
        dragon.getPersistentData().m_128356_("BerkLastMaim", level.m_46467_());
        // canFly runs on the masks just written, so grounding reflects the limb just lost.
        boolean grounded = !canFly(dragon);
        if (grounded && IobBridge.isFlying(dragon)) IobBridge.setFlying(dragon, false);
        // Stats are reapplied before changed, so the record and look sent out show the maimed
        // state.
        Traits.applyStats(dragon);
        changed(dragon);
        level.m_8767_(ParticleTypes.f_123798_, dragon.m_20185_(),
                dragon.m_20227_(0.6D), dragon.m_20189_(), 20,
                dragon.m_20205_() * 0.4D, dragon.m_20206_() * 0.3D, dragon.m_20205_() * 0.4D, 0.2D);
        level.m_6263_(null, dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(), SoundEvents.f_12313_,
                SoundSource.HOSTILE, 1.2F, 0.6F);
        // The switch covers every Kind without a default, so a new Kind must get a case here for
        // this to compile.
        String need = switch (limb.kind) {
            case WING, TAIL_FIN -> "fly";
            case LEG -> "walk";
        };
        // Tail fins get their own message.
        boolean fin = limb.kind == Limbs.Kind.TAIL_FIN;
        // A player hears of it if they own the dragon, at any distance in this level, or stand
        // within 48 blocks; comparing against 48 squared avoids a square root.
        for (ServerPlayer player : level.m_6907_()) {
            boolean owner = dragon instanceof TamableAnimal tame
                    && player.m_142081_().equals(tame.m_142504_());
            if (owner || player.m_20280_(dragon) <= 48.0D * 48.0D) {
                player.m_6352_(fin
                        ? Text.of("maimed_fin", dragon.m_5446_(), limb.label)
                                .m_130940_(ChatFormatting.RED)
                        : Text.of("maimed", dragon.m_5446_(), limb.label, need)
                                .m_130940_(ChatFormatting.RED),
                        Util.f_137441_);
            }
        }
    }

    /**
     * Fits a prosthetic to the first lost limb of this kind that lacks one, marking it as an
     * auto fin when {@code auto} is set. When none lacks one and {@code auto} is set, turns the
     * first fitted limb that is not yet an auto fin into one. Returns the limb changed, or
     * {@code null} when there is nothing to be done.
     */
    static Limbs.Limb fit(Mob dragon, Limbs.Kind kind, boolean auto) {
        // The masks are read once; every write below builds on these snapshots.
        int lost = DragonData.limbsLost(dragon);
        int prosthetics = DragonData.prosthetics(dragon);
        int autos = DragonData.autoFins(dragon);
        Limbs.Limb upgrade = null;
        // Limbs are scanned in declaration order, so the earliest matching lost limb wins.
        for (Limbs.Limb limb : Limbs.Limb.values()) {
            if (limb.kind != kind || (lost & limb.bit()) == 0) continue;
            // The first lost limb of the kind that Limbs.lacks reports gets a prosthetic and
            // returns at once; its auto fin bit is set when auto is true and cleared otherwise.
            if (Limbs.lacks(lost, prosthetics, limb)) {
                DragonData.setNumber(dragon, "BerkProsthetics", prosthetics | limb.bit());
                DragonData.setNumber(dragon, "BerkAutoFins", auto
                        ? autos | limb.bit() : autos & ~limb.bit());
                Traits.applyStats(dragon);
                changed(dragon);
                return limb;
            }
            // Only with auto set, the earliest lost limb of the kind not reported by lacks and not
            // yet an auto fin is kept as the upgrade candidate.
            if (auto && (autos & limb.bit()) == 0 && upgrade == null) upgrade = limb;
        }
        // Reached only when no limb of the kind was fitted above; the upgrade sets just the auto
        // fin bit.
        if (upgrade != null) {
            DragonData.setNumber(dragon, "BerkAutoFins", autos | upgrade.bit());
            changed(dragon);
        }
        return upgrade;
    }

    /**
     * On the server the lineage record is refreshed first; then everyone tracking the dragon gets
     * its look, as an empty tag when Looks returns null.
     */
    private static void changed(Mob dragon) {
        if (dragon.f_19853_ instanceof ServerLevel level) {
            LineageData.get(level.m_142572_()).remember(dragon);
        }
        CompoundTag look = Looks.of(dragon);
        Network.sendGenesToWatchers(dragon, look == null ? new CompoundTag() : look);
    }

    /** Keeps limb data consistent and stops a dragon that can no longer fly from flying. */
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingUpdateEvent event) {
        if (!(event.getEntityLiving() instanceof Mob dragon)) return;
        // Limb data is only edited on the server; clients get the result through changed.
        if (dragon.f_19853_.f_46443_) return;
        int lost = DragonData.limbsLost(dragon);
        if (lost == 0) return;
        // Only tail fins stay lost; any other lost limb is restored.
        if ((lost & ~Limbs.FIN_BITS) != 0) {
            DragonData.setNumber(dragon, "BerkLimbsLost", lost & Limbs.FIN_BITS);
            DragonData.setNumber(dragon, "BerkProsthetics",
                    DragonData.prosthetics(dragon) & Limbs.FIN_BITS);
            DragonData.setNumber(dragon, "BerkAutoFins",
                    DragonData.autoFins(dragon) & Limbs.FIN_BITS);
            Traits.applyStats(dragon);
            changed(dragon);
        }
        // Runs every tick even when no mask changed, so a dragon whose rider or settings change is
        // brought down; m_20242_(false) goes along with clearing the flying state.
        if (!canFly(dragon) && IobBridge.isFlying(dragon)) {
            IobBridge.setFlying(dragon, false);
            dragon.m_20242_(false);
        }
    }
}
