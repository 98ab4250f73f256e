/* Stand-in for Minecraft 1.18.2: MobSpawnType, with only the members the mod uses. */
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, BREEDING, EVENT, COMMAND, SPAWN_EGG }
