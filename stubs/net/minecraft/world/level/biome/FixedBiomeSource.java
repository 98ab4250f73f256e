/* Stand-in for Minecraft 1.18.2: FixedBiomeSource, one biome everywhere (kept as its id). */
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class FixedBiomeSource extends BiomeSource {
    public static final Codec<FixedBiomeSource> f_48251_ = RecordCodecBuilder.create(instance -> instance
            .group(Codec.STRING.fieldOf("biome").forGetter(source -> source.biome))
            .apply(instance, FixedBiomeSource::new));

    /**
     * Kept as an id string here; Minecraft holds a Holder<Biome>.
     */
    private final String biome;

    public FixedBiomeSource(String biome) {
        this.biome = biome;
    }

    public String biome() {
        return biome;
    }
}
