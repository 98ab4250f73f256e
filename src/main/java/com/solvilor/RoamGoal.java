/*
 * Drives an untamed dragon through repeated flights: it takes off once its rest time has passed,
 * or sooner when spooked, migrating, gathering or flying with a leader, then flies a few random
 * legs or tracks a migration target, a gathering spot or a flock leader, and finally lands.
 * m_8036_ and m_8045_ both require free(). m_8056_ records a home point and plans the first leg.
 * m_8037_ advances a tick counter and picks migrate, gather, follow or roam in that priority
 * order, and m_8041_ sets the next rest. The handlers share destination, cruiseHeight, landing and
 * ticks, and a flight ends once one of them sets done.
 */
package com.solvilor;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The wild cycle of an untamed dragon: wander in flight legs, follow a flock
 * leader, migrate, or gather.
 *
 * Flying is a body state, started when the goal begins and dropped when it
 * ends. Turns between legs come from {@link FlightPlan}.
 */
public class RoamGoal extends Goal {

    /** Ticks before a leg or a landing is given up. */
    private static final int LEG_TIMEOUT = 400;
    /**
     * Counted in ticks since the current landing phase began, because every place that sets
     * landing also resets ticks.
     */
    private static final int LAND_TIMEOUT = 400;
    /** Radius searched for flockmates. */
    private static final double FLOCK_RANGE = 40.0;

    /**
     * Records which handler ran last, so that switching to another handler can reset its landing
     * and tick state.
     */
    private enum Mode {
        ROAM, FOLLOW, MIGRATE, GATHER;
    }

    private final Mob dragon;
    private final Random random = new Random();
    /**
     * Compared against f_19853_.m_46467_(); roaming starts on the ground only once that value
     * reaches restUntil.
     */
    private long restUntil;

    /**
     * Angle in degrees, used with cos for x and sin for z, so 0 points along +x and 90 along +z.
     */
    private double heading;
    private double lastTurn;
    private double cruiseHeight;
    /**
     * Legs left in this flight; the last leg to finish starts the landing search.
     */
    private int legs;
    private int ticks;
    /**
     * Counts landing timeouts in roam; a second timeout ends the flight.
     */
    private int failedLandings;
    private boolean landing;
    private boolean done;
    @Nullable private Vec3 destination;
    private Mode mode = Mode.ROAM;

    @Nullable private Mob leader;
    /**
     * Starts far in the past so the first call to leader() always runs a fresh search.
     */
    private long leaderCheckedAt = -1000;
    /** Position in the flock, stable per dragon. */
    private final double offsetAngle;
    /**
     * Between 5 and 11 blocks, from own.nextDouble() in [0, 1) times 6 plus 5.
     */
    private final double offsetDistance;

    RoamGoal(Mob dragon) {
        this.dragon = dragon;
        // The first flight waits 100 to 999 ticks, because nextInt(900) yields 0..899.
        m_7021_(EnumSet.of(Flag.MOVE));
        // Rest a little before the first flight.
        this.restUntil = dragon.f_19853_.m_46467_() + 100 + random.nextInt(900);
        // Seeding from the UUID gives the same offset every time this goal is built for the same
        // dragon, so its place in the flock stays stable across reloads.
        Random own = new Random(dragon.m_142081_().getLeastSignificantBits());
        this.offsetAngle = own.nextDouble() * Math.PI * 2;
        this.offsetDistance = 5 + own.nextDouble() * 6;
    }

    /** Whether a creature is built to be airborne, whatever its class happens to extend. */
    static boolean flies(Entity entity) {
        // Walks up the superclass chain and stops before Object, so a match can come from any
        // ancestor's simple name, not only from the runtime class.
        for (Class<?> type = entity.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            if (type.getSimpleName().contains("Flying")) {
                return true;
            }
        }
        return false;
    }

    private boolean free() {
        // Only untamed tamable animals count as wild.
        if (!(dragon instanceof TamableAnimal tamable) || tamable.m_21824_()) return false;
        // Each remaining check can veto on its own; the first one that fails makes the dragon not
        // free.
        if (dragon.m_6162_()) return false;
        if (dragon.m_6688_() != null || dragon.m_20159_() || dragon.m_20160_()) return false;
        if (dragon.m_5448_() != null) return false;
        if (IobBridge.isIncapacitated(dragon)) return false;
        if (IobBridge.isSleeping(dragon)) return false;
        if (IobBridge.stopsMovingByItself(dragon)) return false;
        if (IobBridge.beingTamed(dragon)) return false;
        // Only while it can still fly.
        return Maiming.canFly(dragon);
    }

    /**
     * All flight-state reads go through IobBridge, so the body state is the same one that
     * setFlying changes.
     */
    private boolean flying(Mob mob) {
        return IobBridge.isFlying(mob);
    }

    /** The dragon this one follows, or null if it flies alone. */
    @Nullable
    private Mob leader() {
        // A cached answer is reused for 40 ticks unless the cached leader no longer passes
        // m_6084_; a cached null is always reused within that window.
        long now = dragon.f_19853_.m_46467_();
        if (now - leaderCheckedAt < 40 && (leader == null || leader.m_6084_())) {
            return leader;
        }
        leaderCheckedAt = now;
        // The cache is cleared before the early return, so alphas, legendaries, or a disabled
        // flock setting always give null.
        leader = null;
        if (!Config.flocks() || Wild.isAlpha(dragon) || Wild.isLegendary(dragon)) {
            return null;
        }
        ResourceLocation species = Species.of(dragon);
        // Candidates must be different, pass m_6084_, have the same m_6095_ and species, be wild
        // and not legendary, and lie within 40 blocks of the bounding box.
        List<Mob> near = dragon.f_19853_.m_6443_(Mob.class,
                dragon.m_142469_().m_82400_(FLOCK_RANGE),
                other -> other != dragon && other.m_6084_()
                        && other.m_6095_() == dragon.m_6095_()
                        && Wild.isWild(other) && !Wild.isLegendary(other)
                        && Species.of(other).equals(species));
        Mob best = null;
        // The nearest alpha leads; otherwise the lowest UUID does, so the
        // flock agrees on one leader.
        for (Mob other : near) {
            if (Wild.isAlpha(other) && (best == null || !Wild.isAlpha(best)
                    || other.m_20280_(dragon) < best.m_20280_(dragon))) {
                best = other;
            }
        }
        // Only UUIDs lower than this dragon's count, and the lowest of them wins. A dragon with
        // the lowest UUID in range gets null and so flies alone as the one the others follow.
        if (best == null) {
            for (Mob other : near) {
                if (other.m_142081_().compareTo(dragon.m_142081_()) < 0
                        && (best == null || other.m_142081_().compareTo(best.m_142081_()) < 0)) {
                    best = other;
                }
            }
        }
        leader = best;
        return leader;
    }

    @Override
    public boolean m_8036_() {
        if (!free()) return false;
        // A pending migration starts at once, ignoring rest time and airspace.
        if (Wild.migration(dragon) != null) return true;
        Vec3 gathering = Wild.gathering(dragon);
        if (gathering != null) {
            // Far from the spot, or already airborne, it sets off; close by on
            // the ground it only rarely does.
            return horizontal(gathering) > 16 * 16 || flying(dragon) || random.nextInt(600) == 0;
        }
        Mob lead = leader();
        if (lead != null) {
            // Follows only what flies: a leader in the air, or a follower that
            // is itself airborne.
            return flying(lead) || flying(dragon);
        }
        // A flying dragon keeps moving regardless of any rest schedule.
        if (flying(dragon)) return true;
        // A spooked dragon ignores its rest schedule.
        boolean spooked = dragon.getPersistentData().m_128471_("BerkSpooked");
        // Ground takeoff also needs IobBridge.isAirspaceClear, even when spooked.
        return (spooked || dragon.f_19853_.m_46467_() >= restUntil) && IobBridge.isAirspaceClear(dragon);
    }

    @Override
    public boolean m_8045_() {
        // done is set by the handlers and cleared only in m_8056_, so a finished flight stays
        // finished until it is set up again.
        if (done) return false;
        return free();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8056_() {
        CompoundTag data = dragon.getPersistentData();
        // The home point is written only once, so later flights keep steering back toward the
        // first takeoff spot.
        if (!data.m_128441_("BerkHomeX")) {
            data.m_128347_("BerkHomeX", dragon.m_20185_());
            data.m_128347_("BerkHomeZ", dragon.m_20189_());
        }
        // The scare is spent once it takes off.
        data.m_128473_("BerkSpooked");
        done = false;
        landing = false;
        failedLandings = 0;
        // Plans 1 to 3 legs before the landing search.
        legs = 1 + random.nextInt(3);
        heading = dragon.m_146908_() + 90.0F; // the direction it faces
        lastTurn = 0;
        // A grounded dragon gets a small hop to take off.
        boolean onGround = !flying(dragon);
        // The ground check must read the flight state before setFlying overwrites it.
        IobBridge.setFlying(dragon, true);
        if (onGround) {
            dragon.m_20256_(dragon.m_20184_().m_82520_(0, 0.5, 0));
        }
        mode = Mode.ROAM;
        // nextLeg needs the home point written above and heading set just before.
        nextLeg();
    }

    @Override
    public void m_8041_() {
        // The dragon is kept flying unless the flight finished or it is sleeping or sitting; when
        // free() fails for any other reason, such as gaining m_5448_, it stays airborne.
        dragon.m_21573_().m_26573_();
        if (done || IobBridge.isSleeping(dragon) || IobBridge.isSitting(dragon)) {
            IobBridge.setFlying(dragon, false);
            IobBridge.setFlyWanderTicks(dragon, 0);
        }
        // Nature stretches or shortens the rest.
        String personality = Genes.allelesOf(dragon).m_128461_("Nature");
        // Base rest is 400 to 1799 ticks. A lazy nature gives 1200 to 5397, and a brave one 200 to
        // 899 after integer division.
        int rest = 400 + random.nextInt(1400);
        if (personality.equals("lazy")) rest *= 3;
        if (personality.equals("brave")) rest /= 2;
        restUntil = dragon.f_19853_.m_46467_() + rest;
    }

    @Override
    public void m_8037_() {
        // Refreshed on every tick while this runs; m_8041_ zeroes it only when it also clears
        // flying.
        IobBridge.setFlyWanderTicks(dragon, 100);
        if (!flying(dragon)) {
            IobBridge.setFlying(dragon, true);
        }
        // ticks is reset to 0 by the handlers, so this increment makes the first re-plan after a
        // reset happen at ticks == 1, and then at 6, 11 and so on.
        ticks++;

        Vec3 migration = Wild.migration(dragon);
        Vec3 gathering = migration == null ? Wild.gathering(dragon) : null;
        // A migrating or gathering dragon leads itself; following only
        // applies to an ordinary wander.
        Mob lead = (migration == null && gathering == null) ? leader() : null;
        if (migration != null) {
            migrate(migration);
        } else if (gathering != null) {
            gather(gathering);
        } else if (lead != null) {
            follow(lead);
        } else {
            // Returning from another mode drops any landing in progress and flies a single fresh
            // leg, after which roam starts the landing search.
            if (mode != Mode.ROAM) {
                mode = Mode.ROAM;
                landing = false;
                legs = 1;
                nextLeg();
            }
            roam();
        }
    }

    private void roam() {
        // destination is null only when nothing has been planned, and then the flight simply ends.
        if (destination == null) {
            done = true;
            return;
        }
        double dx = destination.f_82479_ - dragon.m_20185_();
        double dz = destination.f_82481_ - dragon.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);

        if (landing) {
            if (arrivedOrLanded(distance)) {
                done = true;
                return;
            }
            if (ticks > LAND_TIMEOUT) {
                // Could not get down. One fresh attempt nearby, then give up.
                if (++failedLandings > 1) {
                    done = true;
                } else {
                    chooseLandingSpot(dragon.m_20185_(), dragon.m_20189_(), 24);
                }
                return;
            }
        } else if (distance < 6 || ticks > LEG_TIMEOUT) {
            // At a leg's end, start the next one or look for a landing spot.
            if (--legs > 0) {
                nextLeg();
            } else {
                chooseLandingSpot(dragon.m_20185_(), dragon.m_20189_(), 24);
            }
            return;
        }
        // Re-plan every few ticks rather than every tick.
        if (ticks % 5 == 1) {
            steer(dx, dz, distance);
        }
    }

    private void migrate(Vec3 target) {
        mode = Mode.MIGRATE;
        landing = false;
        double dx = target.f_82479_ - dragon.m_20185_();
        double dz = target.f_82481_ - dragon.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Within 12 blocks the migration counts as reached and the dragon lands around its current
        // position.
        if (distance < 12) {
            Wild.endMigration(dragon);
            chooseLandingSpot(dragon.m_20185_(), dragon.m_20189_(), 24);
            mode = Mode.ROAM;
            return;
        }
        // If the way ahead isn't loaded, the migration ends and it lands.
        double ux = dx / distance;
        double uz = dz / distance;
        if (!loaded(dragon.m_20185_() + ux * 24, dragon.m_20189_() + uz * 24)) {
            Wild.endMigration(dragon);
            chooseLandingSpot(dragon.m_20185_(), dragon.m_20189_(), 24);
            mode = Mode.ROAM;
            return;
        }
        // Fly at least 40 above the ground, never sinking below the height
        // already reached.
        double ground = surface(dragon.m_20185_(), dragon.m_20189_());
        // Because of the max, cruiseHeight never drops during a migration, so it stays at the
        // highest ground + 40 seen so far.
        cruiseHeight = Math.max(cruiseHeight, ground + 40);
        destination = new Vec3(target.f_82479_, cruiseHeight, target.f_82481_);
        if (ticks % 5 == 1) {
            steer(dx, dz, distance);
        }
    }

    /**
     * Circle the gathering spot, then settle near it.
     */
    private void gather(Vec3 spot) {
        if (mode != Mode.GATHER) {
            mode = Mode.GATHER;
            landing = false;
            // ticks counts from entering gather mode, so a dragon that needs more than 160 ticks
            // to arrive skips the circling and starts landing at once.
            ticks = 0;
        }
        // Each dragon aims at its own point offset from the spot, so a gathering flock spreads out
        // instead of piling onto one block.
        double px = spot.f_82479_ + Math.cos(offsetAngle) * offsetDistance;
        double pz = spot.f_82481_ + Math.sin(offsetAngle) * offsetDistance;
        double dx = px - dragon.m_20185_();
        double dz = pz - dragon.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (!landing && distance < 14) {
            // Circle for a while before settling.
            if (ticks < 160) {
                // The angle grows 1 radian per 40 ticks, so 160 ticks covers 4 radians, about two
                // thirds of a circle, on a radius of 12 at 10 above the spot.
                double angle = offsetAngle + ticks / 40.0;
                destination = new Vec3(spot.f_82479_ + Math.cos(angle) * 12, spot.f_82480_ + 10,
                        spot.f_82481_ + Math.sin(angle) * 12);
                if (ticks % 5 == 1) {
                    // Passing 12 as the distance makes steer always take a full 12-block step
                    // toward the point on the circle.
                    steer(destination.f_82479_ - dragon.m_20185_(), destination.f_82481_ - dragon.m_20189_(), 12);
                }
                return;
            }
            landing = true;
            ticks = 0;
            // The landing target is the ground at the dragon's offset point, and later distance
            // checks measure against that same point.
            destination = new Vec3(px, surface(px, pz), pz);
        }
        if (landing) {
            if (arrivedOrLanded(distance) || ticks > LAND_TIMEOUT) {
                done = true;
                return;
            }
        } else {
            // In transit it flies at least 10 above the local ground and at least 12 above the
            // spot.
            cruiseHeight = Math.max(surface(dragon.m_20185_(), dragon.m_20189_()) + 10, spot.f_82480_ + 12);
            destination = new Vec3(px, cruiseHeight, pz);
        }
        if (ticks % 5 == 1) {
            steer(dx, dz, distance);
        }
    }

    /**
     * Hold a fixed place beside the leader; the height is staggered by the
     * dragon's offset in the flock.
     */
    private void follow(Mob lead) {
        if (mode != Mode.FOLLOW) {
            mode = Mode.FOLLOW;
            landing = false;
            ticks = 0;
        }
        double px = lead.m_20185_() + Math.cos(offsetAngle) * offsetDistance;
        double pz = lead.m_20189_() + Math.sin(offsetAngle) * offsetDistance;
        double dx = px - dragon.m_20185_();
        double dz = pz - dragon.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Flying follows flying; a grounded leader brings the flock down too.
        if (flying(lead)) {
            landing = false;
            // The term (offsetDistance - 8) * 0.4 ranges from -1.2 to 1.2, so followers fly 0.2
            // below to 2.2 above the leader, and never less than 6 above their own ground.
            cruiseHeight = Math.max(lead.m_20186_() + 1 + (offsetDistance - 8) * 0.4,
                surface(dragon.m_20185_(), dragon.m_20189_()) + 6);
            destination = new Vec3(px, cruiseHeight, pz);
            if (ticks % 5 == 1) {
                // Catch up when far, hold station when close, and always through
                // the air.
                double speed = distance > 24 ? 1.4D : 1.0D;
                // Navigates directly instead of through steer, so no terrain look-ahead is
                // applied. The step is clamped between 1 and 12 blocks, and when closer than 0.1
                // the unit vector is zero, so the dragon holds position at cruiseHeight.
                double step = Math.min(12, Math.max(distance, 1));
                double ux = distance < 0.1 ? 0 : dx / distance;
                double uz = distance < 0.1 ? 0 : dz / distance;
                dragon.m_21573_().m_26519_(dragon.m_20185_() + ux * step, cruiseHeight, dragon.m_20189_() + uz * step, speed);
            }
            return;
        }
        if (!landing) {
            // landing and ticks are reset only on the first grounded tick, so the LAND_TIMEOUT
            // count is not restarted on every call.
            landing = true;
            ticks = 0;
        }
        destination = new Vec3(px, surface(px, pz), pz);
        if (arrivedOrLanded(distance) || ticks > LAND_TIMEOUT) {
            done = true;
            return;
        }
        if (ticks % 5 == 1) {
            steer(dx, dz, distance);
        }
    }

    private boolean arrivedOrLanded(double distance) {
        // Landed means within 4 blocks horizontally and less than 3 above the target height, or
        // m_20096_ is true after 40 ticks of the phase, so touching ground early in the phase does
        // not count.
        return (distance < 4 && dragon.m_20186_() - destination.f_82480_ < 3) || (ticks > 40 && dragon.m_20096_());
    }

    /**
     * Returns the squared horizontal distance, with no square root, for comparison against squared
     * thresholds.
     */
    private double horizontal(Vec3 to) {
        double dx = to.f_82479_ - dragon.m_20185_();
        double dz = to.f_82481_ - dragon.m_20189_();
        return dx * dx + dz * dz;
    }

    /**
     * Set a near waypoint, at most 12 blocks ahead, never the whole journey.
     * The altitude is chosen here from the terrain ahead.
     */
    private void steer(double dx, double dz, double distance) {
        double step = Math.min(12, distance);
        double ux = distance < 0.1 ? 0 : dx / distance;
        double uz = distance < 0.1 ? 0 : dz / distance;
        double x = dragon.m_20185_() + ux * step;
        double z = dragon.m_20189_() + uz * step;
        // Look ahead too, so a climb starts before the hill does.
        int ground = Integer.MIN_VALUE;
        // Samples the ground at 4, 8 and 12 blocks ahead; since the loop always runs, the starting
        // MIN_VALUE is always replaced.
        for (int ahead = 4; ahead <= 12; ahead += 4) {
            ground = Math.max(ground, surface(dragon.m_20185_() + ux * ahead, dragon.m_20189_() + uz * ahead));
        }
        double y;
        if (!landing) {
            // In flight the target height is at least 8 above the highest ground sampled. Where
            // the chunks ahead are unloaded, surface gives y - 8, so the dragon at least holds its
            // current height.
            y = Math.max(destination == null ? cruiseHeight : destination.f_82480_, ground + 8);
        } else if (distance > 12) {
            y = Math.max(ground + 6, destination.f_82480_ + 6);
        } else {
            y = destination.f_82480_ - 1;
        }
        dragon.m_21573_().m_26519_(x, y, z, 1.0);
    }

    private void nextLeg() {
        ticks = 0;
        CompoundTag data = dragon.getPersistentData();
        double homeX = data.m_128459_("BerkHomeX") - dragon.m_20185_();
        double homeZ = data.m_128459_("BerkHomeZ") - dragon.m_20189_();
        // The dragon counts as strayed beyond 180 blocks from home; squaring both sides avoids a
        // square root.
        boolean strayed = homeX * homeX + homeZ * homeZ > 180.0 * 180.0;

        // Strayed too far from home: the first attempts head back toward it.
        // Otherwise each failed attempt turns a further 45 degrees.
        for (int attempt = 0; attempt < 8; attempt++) {
            double turn = FlightPlan.turn(lastTurn, random);
            // atan2(homeZ, homeX) uses the same x-cosine and z-sine convention as the position
            // math below, so it points home; turn / 3 softens the turn.
            double angle = strayed && attempt < 4
                    ? Math.toDegrees(Math.atan2(homeZ, homeX)) + turn / 3
                    : heading + turn + attempt * 45;
            // Leg length is 35 to 79 blocks.
            double length = 35 + random.nextInt(45);
            double x = dragon.m_20185_() + Math.cos(Math.toRadians(angle)) * length;
            double z = dragon.m_20189_() + Math.sin(Math.toRadians(angle)) * length;
            if (!loaded(x, z)) continue;
            // heading and lastTurn change only when an attempt is accepted, so each leg's turn
            // builds on the last successful one.
            heading = angle;
            lastTurn = turn;
            // Airborne legs; the landing is chosen by chooseLandingSpot.
            cruiseHeight = surface(x, z) + 12 + random.nextInt(22);
            destination = new Vec3(x, cruiseHeight, z);
            return;
        }
        // If none of the 8 targets lies in loaded chunks, the flight ends.
        done = true;
    }

    private void chooseLandingSpot(double aroundX, double aroundZ, int radius) {
        ticks = 0;
        landing = true;
        // Sample ten spots and keep the highest one not over fluid.
        Vec3 best = null;
        for (int attempt = 0; attempt < 10; attempt++) {
            // With radius 24, nextInt(49) - 24 gives offsets from -24 to 24 on each axis.
            double x = aroundX + random.nextInt(radius * 2 + 1) - radius;
            double z = aroundZ + random.nextInt(radius * 2 + 1) - radius;
            if (!loaded(x, z)) continue;
            int y = surface(x, z);
            // Checks the block just below the surface height, which is the block the dragon would
            // land on.
            if (!dragon.f_19853_.m_6425_(new BlockPos(x, y - 1, z)).m_76178_()) continue;
            if (best == null || y > best.f_82480_) {
                best = new Vec3(x, y, z);
            }
        }
        if (best != null) {
            destination = best;
        } else {
            // Nowhere to land nearby: fly one more leg straight on and try again.
            landing = false;
            // legs = 1 means reaching this point drops legs to 0 in roam, which starts a new
            // landing search from there.
            legs = 1;
            destination = new Vec3(dragon.m_20185_() + Math.cos(Math.toRadians(heading)) * 30, dragon.m_20186_(),
                    dragon.m_20189_() + Math.sin(Math.toRadians(heading)) * 30);
            cruiseHeight = dragon.m_20186_();
        }
    }

    private boolean loaded(double x, double z) {
        // Floor first so negative coordinates land in the right chunk (-0.5 gives chunk -1, not
        // 0); the shift by 4 turns a block coordinate into a chunk coordinate.
        return dragon.f_19853_.m_7232_((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** Height of the top motion-blocking block, or a guess below the dragon where the chunk isn't loaded. */
    private int surface(double x, double z) {
        Level level = dragon.f_19853_;
        if (!loaded(x, z)) {
            // An unloaded column never triggers a chunk load; the fallback keeps any height built
            // on it close to the dragon's own.
            return (int) dragon.m_20186_() - 8;
        }
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
    }
}
