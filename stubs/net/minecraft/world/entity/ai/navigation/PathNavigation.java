/* Stand-in for Minecraft 1.18.2: PathNavigation, moving straight toward its target each tick. */
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PathNavigation {
    private final Mob mob;
    private double tx, ty, tz, speed;
    private boolean moving;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /** moveTo. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        tx = x;
        ty = y;
        tz = z;
        this.speed = speed;
        moving = true;
        // Always true here, while the game's moveTo gives false when no path is found.
        return true;
    }

    /** stop. */
    public void m_26573_() { moving = false; }

    /** isDone. */
    public boolean m_26571_() { return !moving; }

    /** tick: a step toward the target, in the air for mobs without gravity, else along the ground, stepping up one block. */
    public void m_7638_() {
        if (!moving) return;
        boolean flying = mob.m_20068_();
        double dx = tx - mob.m_20185_(), dy = flying ? ty - mob.m_20186_() : 0, dz = tz - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = speed * Math.max(0.1, mob.m_21133_(flying ? Attributes.f_22280_ : Attributes.f_22279_));
        if (dist <= Math.max(step, 0.5)) {
            mob.m_6034_(tx, flying ? ty : mob.m_20186_(), tz);
            moving = false;
            return;
        }
        double nx = mob.m_20185_() + dx / dist * step, ny = mob.m_20186_() + dy / dist * step, nz = mob.m_20189_() + dz / dist * step;
        if (!flying && solid(nx, ny, nz)) {
            if (solid(nx, ny + 1, nz)) {
                moving = false;
                return;
            }
            ny = Math.floor(ny) + 1;
        }
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        // Sets the position outright each tick, while the game's navigation only steers the mob's
        // move control.
        mob.m_6034_(nx, ny, nz);
    }

    private boolean solid(double x, double y, double z) {
        return mob.f_19853_.m_8055_(new BlockPos(x, y, z)).m_60767_().m_76334_();
    }
}
