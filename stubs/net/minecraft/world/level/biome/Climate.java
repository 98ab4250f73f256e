/* Stand-in for Minecraft 1.18.2: Climate, with only the members the mod uses. */
package net.minecraft.world.level.biome;

public class Climate {
    /** The climate noises a generator offers for biome placement; none here. */
    public static class Sampler {
    }

    public static Sampler m_207841_() {
        return new Sampler();
    }
}
