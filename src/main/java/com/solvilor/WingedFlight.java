/*
 * Lets a mob of a species that cannot fly fly on wings it borrows from another kind. The winged
 * check reads the real genes on the server and the clientLooks hook on the client. Each tick, the
 * client only passes the local player's mount to clientSteer. The server keeps a ridden mob
 * gravity-free while it is airborne and caps an unridden mob's fall to a glide.
 */
package com.solvilor;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Flight for creatures of a non-flying species that carry wings borrowed from a
 *  flying kind (read from the HybridParts list in their genes).
 *
 *  The server handles gravity and gliding; the rider's steering runs on the
 *  client through {@link #clientSteer}, which the physical client installs at
 *  setup together with {@link #clientLooks}. */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class WingedFlight {
    private WingedFlight() {}

    /** Steers a ridden winged mob on the client; a no-op until the client installs it. */
    public static BiConsumer<Mob, Boolean> clientSteer = (dragon, canFly) -> {};
    /** The genes a creature shows on the client; returns null until the client installs it. */
    public static Function<Entity, CompoundTag> clientLooks = entity -> null;

    /** Fastest fall speed of an unridden winged mob while it glides. */
    private static final double GLIDE = 0.12;

    /** Whether a creature of a non-flying species wears borrowed wings that let it fly. */
    public static boolean winged(Entity entity) {
        String species = Hybrid.species(entity);
        // Species that fly on their own are excluded, so only borrowed wings count.
        if (species == null || Hybrid.flies(species)) return false;
        String kind = Hybrid.kind(entity);
        if (kind == null) return false;
        // The client reads the looks it was sent, the server the real genes.
        CompoundTag looks = entity.f_19853_.f_46443_
                ? clientLooks.apply(entity)
                : Genes.of(entity);
        // A mob counts as wingless when it has no HybridParts list, or when clientLooks is still
        // the default and returns null.
        if (looks == null || !looks.m_128441_("HybridParts")) return false;
        return Hybrid.fliesOnBorrowedWings(kind, Hybrid.parts(looks));
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingUpdateEvent event) {
        // Mobs that are not a Mob, mobs for which m_6162_ is true, and wingless mobs are left
        // alone.
        if (!(event.getEntityLiving() instanceof Mob mob) || mob.m_6162_()
                || !winged(mob)) return;
        boolean canFly = Maiming.canFly(mob);

        Entity rider = mob.m_6688_();
        if (mob.f_19853_.f_46443_) {
            // Client: only the controlling player's steering runs here.
            if (rider instanceof Player && mob.m_6109_())
                clientSteer.accept(mob, canFly);
            return;
        }
        // Server.
        if (rider instanceof Player) {
            // Gravity is off only while the mob is airborne, and the flag is written only when it
            // changes. While gravity is off, the server zeroes velocity and fall distance every
            // tick, so the rider's steering alone moves the mount.
            boolean want = canFly && !mob.m_20096_();
            if (want != mob.m_20068_()) mob.m_20242_(want);
            if (want) { mob.m_20256_(Vec3.f_82478_); mob.f_19789_ = 0; }
        } else {
            // Clears the no-gravity flag left over from riding once the rider is gone.
            if (mob.m_20068_()) mob.m_20242_(false);
            // Unridden, a mob that can fly glides down instead of free-falling.
            if (!mob.m_20096_() && canFly) {
                mob.f_19789_ = 0;
                Vec3 v = mob.m_20184_();
                // Only falls faster than GLIDE are capped: a vertical speed of -0.3 becomes -0.12,
                // while -0.05 is kept.
                if (v.f_82480_ < -GLIDE)
                    mob.m_20334_(v.f_82479_, -GLIDE, v.f_82481_);
            }
        }
    }
}
