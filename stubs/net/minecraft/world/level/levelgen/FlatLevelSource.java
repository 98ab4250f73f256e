/* Stand-in for Minecraft 1.18.2: FlatLevelSource, the superflat generator (the host's overworld). */
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Bedrock, two dirt and grass, laid from y = 60 so the ground is at y = 64, about where a default
 * world's surface lies (sea level 63); below is void.
 */
public class FlatLevelSource extends ChunkGenerator {
    /**
     * Decoding ignores its input and always gives a new generator with the fixed layers, unlike
     * the game's codec, which reads the flat settings (layers, biome, structures).
     */
    public static final Codec<FlatLevelSource> f_64163_ = RecordCodecBuilder.create(i -> i.point(new FlatLevelSource()));
    private static final int MIN_Y = -64;
    private static final int GROUND = 60;

    private final BlockState[] layers = {Blocks.f_50752_.m_49966_(), Blocks.f_50493_.m_49966_(),
            Blocks.f_50493_.m_49966_(), Blocks.f_50440_.m_49966_()};

    public FlatLevelSource() {
        super(null, Optional.empty(), new FixedBiomeSource("minecraft:plains"));
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return f_64163_;
    }

    @Override
    public ChunkGenerator m_6819_(long seed) {
        return this;
    }

    @Override
    public Climate.Sampler m_183403_() {
        return Climate.m_207841_();
    }

    @Override
    public void m_183516_(WorldGenRegion level, long seed, BiomeManager biomes, StructureFeatureManager structures,
            ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void m_183621_(WorldGenRegion level, StructureFeatureManager structures, ChunkAccess chunk) {
    }

    @Override
    public void m_6929_(WorldGenRegion level) {
    }

    @Override
    public CompletableFuture<ChunkAccess> m_183489_(Executor executor, Blender blender,
            StructureFeatureManager structures, ChunkAccess chunk) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = chunk.m_7697_().m_45604_(); x < chunk.m_7697_().m_45604_() + 16; x++) {
            for (int z = chunk.m_7697_().m_45605_(); z < chunk.m_7697_().m_45605_() + 16; z++) {
                for (int i = 0; i < layers.length; i++) {
                    chunk.m_6978_(at.m_122178_(x, GROUND + i, z), layers[i], false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int m_6331_() {
        return 384;
    }

    @Override
    public int m_6337_() {
        return MIN_Y;
    }

    @Override
    public int m_142062_() {
        return MIN_Y;
    }

    /**
     * Ignores the heightmap type and the level and returns 64 for every column; the game's flat
     * generator checks each layer from the top against the type's predicate.
     */
    @Override
    public int m_142647_(int x, int z, Heightmap.Types type, LevelHeightAccessor level) {
        return GROUND + layers.length;
    }

    @Override
    public NoiseColumn m_141914_(int x, int z, LevelHeightAccessor level) {
        return new NoiseColumn(GROUND, layers.clone());
    }

    @Override
    public void m_207076_(List<String> lines, BlockPos pos) {
    }
}
