/*
 * Installs both WingedFlight hooks at client setup. Each tick the local player controls a winged
 * mount, it turns movement keys and camera angles into the mount's velocity. A mount's entry in
 * SPEED_NOW marks it as flying and holds the velocity the next tick eases from. Take-off adds the
 * entry; landing or losing flight removes it.
 */
package com.solvilor.client;

import com.solvilor.WingedFlight;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-side steering for a ridden winged mob. Velocity is eased toward the
 *  direction the rider commands rather than set outright, so the flight keeps
 *  momentum. Installed into WingedFlight's hooks at client setup. */
@Mod.EventBusSubscriber(modid = "solvilor", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClientFlight {
    private ClientFlight() {}

    private static final double SPEED = 0.6;    // cruise / glide speed
    private static final double RESPONSE = 0.25; // how briskly velocity chases the target
    private static final double CLIMB = 0.32;    // upward push while jump is held
    private static final double SINK = 0.04;     // slow descent with neither forward input nor jump
    private static final double TAKE_OFF = 0.45; // upward speed on take-off

    /** Each flying mob's current velocity, by entity id. Cleared whole once it
     *  grows past 64 entries. */
    private static final Map<Integer, Vec3> SPEED_NOW = new HashMap<>();

    @SubscribeEvent
    public static void onSetup(FMLClientSetupEvent event) {
        WingedFlight.clientLooks = entity -> GeneTextures.looksOf(entity.m_142049_());
        WingedFlight.clientSteer = ClientFlight::steer;
    }

    private static void steer(Mob mount, boolean wings) {
        LocalPlayer me = Minecraft.m_91087_().f_91074_;
        if (me == null || mount.m_6688_() != me) return;

        // A mount with no stored velocity still counts as flying when it is gravity-free and
        // airborne, so the branch below can switch its gravity back on.
        boolean flying = SPEED_NOW.containsKey(mount.m_142049_())
                || (mount.m_20068_() && !mount.m_20096_());
        if (!wings) { // cannot fly: drop out of flight
            if (flying) mount.m_20242_(false);
            SPEED_NOW.remove(mount.m_142049_());
            return;
        }

        boolean up = me.f_108618_.f_108572_;    // jump
        float forward = me.f_108618_.f_108567_; // W/S
        float sideways = me.f_108618_.f_108566_; // A/D

        if (!flying) {
            // On the ground, flight only starts with jump.
            if (!up) return;
            mount.m_20242_(true);
            // Take-off sets a straight-up speed of 0.45 directly, skipping the easing, and the
            // stored entry sends the next tick down the flying path.
            SPEED_NOW.put(mount.m_142049_(), new Vec3(0, TAKE_OFF, 0));
            mount.m_20256_(SPEED_NOW.get(mount.m_142049_()));
            return;
        }

        // Flying: forward follows the camera's look direction, A/D strafes at half speed.
        double y = Math.toRadians(me.m_146908_()), p = Math.toRadians(me.m_146909_());
        // At yaw 0 and pitch 0, look is (0, 0, 1) and left is (1, 0, 0), so full W flies along +z
        // at 0.6 and full A strafes along +x at 0.3.
        Vec3 look = new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
        Vec3 left = new Vec3(Math.cos(y), 0, Math.sin(y));
        Vec3 target = look.m_82490_(forward * SPEED).m_82549_(left.m_82490_(sideways * SPEED * 0.5));
        // Jump climbs; with no input at all the mount sinks slowly.
        double ty = target.f_82480_ + (up ? CLIMB : 0)
                - (forward == 0 && !up ? SINK : 0);
        target = new Vec3(target.f_82479_, ty, target.f_82481_);

        // Ease toward the target: momentum carries, it banks into turns.
        Vec3 cur = SPEED_NOW.getOrDefault(mount.m_142049_(), Vec3.f_82478_);
        // Each tick closes a quarter of the gap. From rest with only jump held, target y is 0.32,
        // so the first next y is 0.08.
        Vec3 next = cur.m_82549_(target.m_82546_(cur).m_82490_(RESPONSE));

        // Clearing drops the stored velocity of every mount; each then falls back to the gravity
        // check above on its next tick.
        if (SPEED_NOW.size() > 64) SPEED_NOW.clear();
        SPEED_NOW.put(mount.m_142049_(), next);

        mount.m_20256_(next);
        mount.m_20242_(true);
        mount.m_146922_(me.m_146908_()); // face the rider's heading
        mount.f_20883_ = mount.f_20885_ = me.m_146908_();
        mount.f_19789_ = 0; // no fall damage builds up while flying

        // Land when you settle to the ground (moving or not) with jump released.
        if (mount.m_20096_() && !up && next.f_82480_ <= 0.01) {
            mount.m_20242_(false);
            SPEED_NOW.remove(mount.m_142049_());
        }
    }
}
