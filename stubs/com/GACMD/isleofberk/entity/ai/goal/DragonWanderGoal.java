/* Stand-in for the isleofberk dragon mod: a dragon on the ground now and then walks somewhere near. */
package com.GACMD.isleofberk.entity.ai.goal;

import java.util.EnumSet;

import com.GACMD.isleofberk.entity.base.dragon.ADragonBase;

import net.minecraft.world.entity.ai.goal.Goal;

public class DragonWanderGoal extends Goal {
    private final ADragonBase dragon;

    public DragonWanderGoal(ADragonBase dragon) {
        this.dragon = dragon;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    private boolean free() {
        return !dragon.airborne() && !dragon.shouldStopMovingIndependently() && !dragon.m_20160_()
                && !dragon.m_20159_() && !dragon.m_27593_() && dragon.m_5448_() == null;
    }

    @Override
    public boolean m_8036_() {
        return free() && dragon.m_21187_().nextInt(120) == 0;
    }

    @Override
    public boolean m_8045_() {
        return free() && !dragon.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        double angle = dragon.m_21187_().nextDouble() * Math.PI * 2;
        double distance = 4 + dragon.m_21187_().nextDouble() * 8;
        dragon.m_21573_().m_26519_(dragon.m_20185_() + Math.cos(angle) * distance, dragon.m_20186_(),
                dragon.m_20189_() + Math.sin(angle) * distance, 1.0);
    }

    @Override
    public void m_8041_() {
        dragon.m_21573_().m_26573_();
    }
}
