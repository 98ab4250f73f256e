/* Stand-in for Minecraft 1.18.2: GameType, with only the members the mod uses. */
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
