/* Stand-in for Minecraft Forge 1.18.2: BabyEntitySpawnEvent, with only the members the mod uses. */
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;

/** Posted when two mobs breed, before the child is placed; the child may be replaced, or the birth cancelled. */
public class BabyEntitySpawnEvent extends net.minecraftforge.eventbus.api.Event {
    private final Mob parentA, parentB;
    private final Player causedByPlayer;
    private AgeableMob child;

    public BabyEntitySpawnEvent(Mob parentA, Mob parentB, @Nullable AgeableMob proposedChild) {
        this.parentA = parentA;
        this.parentB = parentB;
        this.child = proposedChild;
        Player cause = null;
        if (parentA instanceof Animal a && a.loveCause() != null) cause = parentA.f_19853_.m_46003_(a.loveCause());
        if (cause == null && parentB instanceof Animal b && b.loveCause() != null) cause = parentB.f_19853_.m_46003_(b.loveCause());
        this.causedByPlayer = cause;
    }

    public Mob getParentA() { return parentA; }
    public Mob getParentB() { return parentB; }
    @Nullable public Player getCausedByPlayer() { return causedByPlayer; }
    @Nullable public AgeableMob getChild() { return child; }
    public void setChild(@Nullable AgeableMob child) { this.child = child; }
}
