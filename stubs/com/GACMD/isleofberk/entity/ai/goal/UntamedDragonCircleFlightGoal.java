/* Stand-in for the isleofberk dragon mod: a wild dragon now and then takes off and circles over where it was. */
package com.GACMD.isleofberk.entity.ai.goal;

import java.util.EnumSet;

import com.GACMD.isleofberk.entity.base.dragon.ADragonBaseFlyingRideable;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Untamed grown dragons only, from the ground. It takes off, circles a point
 * twelve blocks over its take-off spot for a while, and then lets the dragon's fly-wandering
 * ticks run out, so it lands by itself.
 */
public class UntamedDragonCircleFlightGoal extends Goal {
    private static final int FLIGHT_TICKS = 600;
    private static final double RADIUS = 16;

    private final ADragonBaseFlyingRideable dragon;
    private double centreX, centreY, centreZ, angle;
    private int ticks;

    public UntamedDragonCircleFlightGoal(ADragonBaseFlyingRideable dragon) {
        this.dragon = dragon;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    private boolean free() {
        return !dragon.m_21824_() && !dragon.m_6162_() && !dragon.m_20160_() && !dragon.m_20159_()
                && !dragon.shouldStopMovingIndependently() && dragon.m_5448_() == null && !dragon.m_27593_()
                && dragon.getFoodTameLimiterBar() == 0 && dragon.getPhase1Progress() == 0;
    }

    @Override
    public boolean m_8036_() {
        return free() && !dragon.isFlying() && dragon.m_21187_().nextInt(400) == 0
                && dragon.isDragonOnAirspaceClear();
    }

    @Override
    public boolean m_8045_() {
        return free() && dragon.isFlying() && ticks < FLIGHT_TICKS;
    }

    @Override
    public void m_8056_() {
        ticks = 0;
        centreX = dragon.m_20185_();
        centreY = dragon.m_20186_() + 12;
        centreZ = dragon.m_20189_();
        angle = dragon.m_21187_().nextDouble() * Math.PI * 2;
        dragon.setIsFlying(true);
        dragon.m_20256_(dragon.m_20184_().m_82520_(0, 0.5, 0)); // a hop off the ground
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        ticks++;
        dragon.setTicksFlyWandering(40);
        if (dragon.m_21573_().m_26571_() || ticks % 10 == 0) {
            angle += Math.PI / 8;
            dragon.m_21573_().m_26519_(centreX + Math.cos(angle) * RADIUS, centreY,
                    centreZ + Math.sin(angle) * RADIUS, 1.0);
        }
    }

    @Override
    public void m_8041_() {
        dragon.m_21573_().m_26573_();
    }
}
