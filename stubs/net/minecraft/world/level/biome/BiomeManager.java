/* Stand-in for Minecraft 1.18.2: BiomeManager, with only the members the mod uses. */
package net.minecraft.world.level.biome;

public class BiomeManager {
}
