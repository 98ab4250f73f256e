/* Stand-in for Minecraft 1.18.2: BiomeSource, with only the members the mod uses. */
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

public abstract class BiomeSource {
    /** Decodes {"type": ..., ...} by its type; "minecraft:fixed" is the one kind here. */
    public static final Codec<BiomeSource> f_47888_ = Codec.STRING.dispatch("type",
            source -> "minecraft:fixed", type -> type.equals("minecraft:fixed") ? FixedBiomeSource.f_48251_ : null);
}
