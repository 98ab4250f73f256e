/* Stand-in for Minecraft 1.18.2: MobCategory, with only the members the host uses. */
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC }
