/* Stand-in for Minecraft 1.18.2: WorldGenSettings, with only the members the mod uses. */
package net.minecraft.world.level.levelgen;

import java.util.Random;

import net.minecraft.core.RegistryAccess;

/** The world's generation settings; here the seed (the dimensions come from data/<ns>/dimension). */
public class WorldGenSettings {
    private final long seed;

    public WorldGenSettings(long seed) {
        this.seed = seed;
    }

    public static WorldGenSettings m_190050_(RegistryAccess registries) {
        return new WorldGenSettings(new Random().nextLong());
    }

    public long m_64619_() {
        return seed;
    }
}
