/* Stand-in for Minecraft 1.18.2: ChunkGenerator, with only the members the mod uses. */
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public abstract class ChunkGenerator {
    /** Any generator, as {"type": <id in Registry.f_122890_>, ...its own fields}. */
    public static final Codec<ChunkGenerator> f_62136_ = Codec.STRING.dispatch("type",
            generator -> String.valueOf(Registry.f_122890_.m_7981_(generator.m_6909_())),
            type -> Registry.f_122890_.m_7745_(new ResourceLocation(type)));

    protected final Registry<StructureSet> f_207955_;
    protected final BiomeSource f_62137_;

    public ChunkGenerator(Registry<StructureSet> structureSets, Optional<?> structureOverrides, BiomeSource biomeSource) {
        this.f_207955_ = structureSets;
        this.f_62137_ = biomeSource;
    }

    /** The structure-set field every generator codec starts with; structures are not generated here. */
    protected static <T extends ChunkGenerator> Products.P1<RecordCodecBuilder.Mu<T>, Registry<StructureSet>> m_208005_(
            RecordCodecBuilder.Instance<T> instance) {
        return instance.group(instance.point((Registry<StructureSet>) null));
    }

    public BiomeSource m_62218_() {
        return f_62137_;
    }

    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    public abstract ChunkGenerator m_6819_(long seed);

    public abstract Climate.Sampler m_183403_();

    public abstract void m_183516_(WorldGenRegion level, long seed, net.minecraft.world.level.biome.BiomeManager biomes,
            StructureFeatureManager structures, ChunkAccess chunk, net.minecraft.world.level.levelgen.GenerationStep.Carving step);

    public abstract void m_183621_(WorldGenRegion level, StructureFeatureManager structures, ChunkAccess chunk);

    public abstract void m_6929_(WorldGenRegion level);

    public abstract int m_6331_();

    public abstract CompletableFuture<ChunkAccess> m_183489_(Executor executor, Blender blender,
            StructureFeatureManager structures, ChunkAccess chunk);

    public abstract int m_6337_();

    public abstract int m_142062_();

    public abstract int m_142647_(int x, int z, Heightmap.Types type, LevelHeightAccessor level);

    public abstract NoiseColumn m_141914_(int x, int z, LevelHeightAccessor level);

    public abstract void m_207076_(List<String> lines, BlockPos pos);

    /**
     * Host: the generation steps of a fresh chunk of a level, in the game's order (terrain, carvers,
     * surface, then the first mobs). The chunk must already be reachable from the level, since the
     * mobs placed at the end join the level.
     */
    public void generate(ServerLevel level, ChunkAccess chunk) {
        WorldGenRegion region = new WorldGenRegion(level, chunk);
        m_183489_(Runnable::run, Blender.m_190153_(), null, chunk).join();
        m_183516_(region, 0L, null, null, chunk, net.minecraft.world.level.levelgen.GenerationStep.Carving.AIR);
        m_183621_(region, null, chunk);
        m_6929_(region);
    }
}
