/* Stand-in for Minecraft 1.18.2: SpawnGroupData, the marker type Mob.finalizeSpawn passes along. */
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
