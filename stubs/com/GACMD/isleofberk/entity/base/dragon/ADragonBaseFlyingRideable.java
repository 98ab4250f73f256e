/* Stand-in for the isleofberk dragon mod: the base of every dragon that flies. */
package com.GACMD.isleofberk.entity.base.dragon;

import com.GACMD.isleofberk.entity.ai.goal.UntamedDragonCircleFlightGoal;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A dragon that flies. Flying is a state: while it is on, gravity is off and the dragon goes
 * where its goals steer it (the host's navigation moves a mob without gravity through the air).
 * An unridden flier keeps flying while its fly-wandering ticks last; a goal that flies it keeps
 * topping them up. When they run out it lands: it sinks until it touches the ground, where
 * flying ends. A player riding it flies it: holding jump takes off where there is room and climbs,
 * forward flies ahead where the rider looks, and with jump let go it glides down and lands on
 * touching the ground.
 */
public abstract class ADragonBaseFlyingRideable extends ADragonBase {
    /** How fast a landing dragon sinks, in blocks a tick. */
    private static final double SINK = 0.2;
    /** A ridden flier's speeds, in blocks a tick: ahead, climbing, and gliding down. */
    private static final double AHEAD = 0.6, CLIMB = 0.3, GLIDE = 0.1;

    private boolean flying, goingUp, goingDown, landing;
    private int ticksFlyWandering;

    protected ADragonBaseFlyingRideable(EntityType<? extends ADragonBaseFlyingRideable> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(3, new UntamedDragonCircleFlightGoal(this));
    }

    @Override
    public boolean airborne() {
        return isFlying();
    }

    public boolean isFlying() { return flying; }

    public void setIsFlying(boolean flying) {
        this.flying = flying;
        if (!flying) landing = false;
        m_20242_(flying);
    }

    public boolean isGoingUp() { return goingUp; }
    public void setIsGoingUp(boolean goingUp) { this.goingUp = goingUp; }
    public boolean isGoingDown() { return goingDown; }
    public void setIsGoingDown(boolean goingDown) { this.goingDown = goingDown; }
    public boolean isLanding() { return landing; }
    public void setIsLanding(boolean landing) { this.landing = landing; }

    public void setTicksFlyWandering(int ticks) { ticksFlyWandering = ticks; }

    /** Room to take off: no solid block in the four blocks over its head. */
    public boolean isDragonOnAirspaceClear() {
        int top = (int) Math.floor(m_20186_() + m_20206_());
        for (int dy = 0; dy < 4; dy++) {
            if (f_19853_.m_8055_(new BlockPos(m_20185_(), top + dy, m_20189_())).m_60767_().m_76334_()) return false;
        }
        return true;
    }

    /** aiStep: the rider's flying, flight, landing, and which way it is heading up or down. */
    @Override
    public void m_8107_() {
        super.m_8107_();
        // Where the rider steers it, its input moves it; the server takes off and lands.
        if (flying && m_6688_() instanceof Player rider && m_6109_()) {
            double yaw = Math.toRadians(rider.m_146908_()), ahead = rider.f_20902_ * AHEAD;
            m_20334_(-Math.sin(yaw) * ahead, rider.f_20899_ ? CLIMB : -GLIDE, Math.cos(yaw) * ahead);
            m_146922_(rider.m_146908_());
        }
        if (f_19853_.f_46443_) return;
        if (m_6688_() instanceof Player rider) {
            if (!flying && rider.f_20899_ && isDragonOnAirspaceClear()) setIsFlying(true);
            else if (flying && !rider.f_20899_ && m_20096_()) setIsFlying(false);
        }
        if (flying) {
            if (!m_20068_()) m_20242_(true);
            if (m_6688_() == null) {
                if (ticksFlyWandering > 0) ticksFlyWandering--;
                else landing = true;
            }
            if (landing) {
                Vec3 motion = m_20184_();
                m_20334_(motion.f_82479_, -SINK, motion.f_82481_);
                if (solidBelow()) setIsFlying(false);
            } else if (m_21573_().m_26571_()) {
                m_20256_(Vec3.f_82478_); // hovers
            }
        }
        double rise = m_20186_() - f_19855_;
        goingUp = flying && rise > 0.02;
        goingDown = flying && rise < -0.02;
    }

    private boolean solidBelow() {
        return f_19853_.m_8055_(new BlockPos(m_20185_(), m_20186_() - 0.05, m_20189_())).m_60767_().m_76334_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Flying", flying);
        tag.m_128379_("Landing", landing);
        tag.m_128405_("TicksFlyWandering", ticksFlyWandering);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setIsFlying(tag.m_128471_("Flying"));
        landing = tag.m_128471_("Landing");
        ticksFlyWandering = tag.m_128451_("TicksFlyWandering");
    }
}
