/* Stand-in for Minecraft 1.18.2: Difficulty, with only the members the mod uses. */
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
