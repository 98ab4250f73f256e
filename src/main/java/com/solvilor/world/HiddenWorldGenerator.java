/*
 * Generates a cavern dimension in which every block is a pure function of its coordinates.
 * column(x, z) asks the lazily built CavernShape for floor, roof and zone, fills solid rock below
 * the floor and above the roof, then adds zone surfaces, standing fluid up to height 36, pillars,
 * and floor and ceiling props, each chosen by a chance roll keyed on position plus a numeric salt.
 * The chunk fill step calls column for all 256 columns of a chunk, and the heightmap, noise-column
 * and debug queries read the same shape, so they agree with the placed blocks. The structure and
 * carving hooks are empty, and the region hook may spawn a dragon.
 */
package com.solvilor.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureFeatureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The fully-deterministic cavern world.
 *
 * <ul>
 * <li>Terrain is never written chunk-by-chunk from a stored region. Every
 *     column is recomputed on demand by {@link #column}, so the world generates out to
 *     arbitrary distance from any starting point; no finite bounds.</li>
 * <li>Carving and surface building do nothing.</li>
 * </ul>
 */
public class HiddenWorldGenerator extends ChunkGenerator {

    /**
     * Decodes two values, the group produced by m_208005_ and the "biome_source" field read back
     * from f_62137_, and passes them to the (Registry, BiomeSource) constructor.
     */
    public static final Codec<HiddenWorldGenerator> CODEC = RecordCodecBuilder.create(instance ->
            m_208005_(instance)
                    .and(BiomeSource.f_47888_.fieldOf("biome_source")
                            .forGetter(generator -> generator.f_62137_))
                    .apply(instance, instance.stable(HiddenWorldGenerator::new)));

    /**
     * Built lazily from the live server seed; seed 0 when no server is running.
     */
    private volatile CavernShape shape;

    /**
     * Does not build the shape; that waits for the first shape() call so the server seed can be
     * read.
     */
    public HiddenWorldGenerator(Registry<StructureSet> registry, BiomeSource biomeSource) {
        super(registry, Optional.empty(), biomeSource);
    }

    /**
     * Reads the volatile field once into a local. Two threads can both see null and each build a
     * shape, and the field keeps the last write. Once set it is never rebuilt, so a seed of 0,
     * taken when no server was running, stays for this generator's lifetime.
     */
    public CavernShape shape() {
        CavernShape s = shape;
        if (s == null) {
            long seed = 0L;
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                seed = server.m_129910_().m_5961_().m_64619_();
            }
            s = shape = new CavernShape(seed);
        }
        return s;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public ChunkGenerator m_6819_(long seed) {
        // Ignores the given seed, so the terrain seed comes only from shape().
        return this;
    }

    @Override
    public Climate.Sampler m_183403_() {
        return Climate.m_207841_();
    }

    /**
     * Returns m_49966_() of the given block; every placement below goes through this helper.
     */
    private static BlockState s(Block block) {
        return block.m_49966_();
    }

    /**
     * The whole cavern column, as data: index {@code y} is the block at height {@code y}.
     */
    public BlockState[] column(int x, int z) {
        // Works on a fixed 320-entry array indexed by height, so it assumes floor and roof both
        // fall within 0..319.
        CavernShape shape = shape();
        int floor = shape.floor(x, z);
        int roof = shape.roof(x, z);
        CavernShape.Zone zone = shape.zone(x, z);
        final BlockState AIR = s(Blocks.f_50016_);

        BlockState[] column = new BlockState[CavernShape.HEIGHT];
        // Every unchanged entry holds this same AIR reference, which is why the later == AIR
        // checks can detect free cells.
        Arrays.fill(column, AIR);

        // Starts at 1 because index 0 is set last, and includes the floor itself, so column[floor]
        // is the top solid cell.
        for (int y = 1; y <= floor; y++) {
            column[y] = stone(shape, x, y, z, zone);
        }
        // Stops at 318 because index 319 is also set last.
        for (int y = roof; y < CavernShape.TOP; y++) {
            column[y] = stone(shape, x, y, z, zone);
        }

        // 36 matches the sea level reported by m_6337_. A spire value above 2.0 leaves the floor
        // as plain rock.
        boolean submerged = floor < CavernShape.FLUID_LEVEL;
        boolean pillar = shape.spire(x, z) > 2.0;
        // Cliff: neighbours in the four cardinal directions drop away too much for
        // a walkable shoulder. Spires and submerged basins keep their own floors.
        int slope = Math.max(
                Math.max(Math.abs(shape.floor(x + 1, z) - floor), Math.abs(shape.floor(x - 1, z) - floor)),
                Math.max(Math.abs(shape.floor(x, z + 1) - floor), Math.abs(shape.floor(x, z - 1) - floor)));
        // Example: a floor at 40 with one neighbour at 43 gives slope 3, which makes a cliff. Lava
        // zones never count as cliffs.
        boolean cliff = slope >= 3 && zone != CavernShape.Zone.LAVA;

        // A submerged cliff skips this branch and falls through to the zone surface instead. The
        // roll with salt 11 picks the first state 30% of the time.
        if (cliff && !submerged) {
            column[floor] = shape.chance(x, floor, z, 11) < 0.3 ? s(Blocks.f_152551_) : s(Blocks.f_152550_);
        } else if (!pillar) {
            switch (zone) {
                case MOSS -> {
                    column[floor] = submerged ? s(Blocks.f_50129_) : s(Blocks.f_152544_);
                    // The guard keeps the second layer at height 2 or above.
                    if (floor > 2) {
                        column[floor - 1] = submerged ? s(Blocks.f_50129_) : s(Blocks.f_152549_);
                    }
                }
                case ICE -> {
                    // Splits 55%, 35% and 10% between the three dry states.
                    double roll = shape.chance(x, floor, z, 12);
                    column[floor] = submerged ? s(Blocks.f_49994_)
                            : roll < 0.55 ? s(Blocks.f_50127_)
                            : roll < 0.9 ? s(Blocks.f_50354_)
                            : s(Blocks.f_50568_);
                    if (floor > 2) {
                        column[floor - 1] = s(Blocks.f_50354_);
                    }
                }
                case LAVA -> {
                    double roll = shape.chance(x, floor, z, 3);
                    // Splits 25%, 35% and 40%.
                    column[floor] = roll < 0.25 ? s(Blocks.f_50450_)
                            : roll < 0.6 ? s(Blocks.f_50730_) : s(Blocks.f_50137_);
                    if (floor > 2) {
                        column[floor - 1] = s(Blocks.f_50730_);
                    }
                }
            }
        }

        // Standing water or lava in low places.
        if (submerged) {
            // Fills from just above the floor up to and including 36. A floor of 35 gives a single
            // fluid layer.
            for (int y = floor + 1; y <= CavernShape.FLUID_LEVEL; y++) {
                column[y] = zone == CavernShape.Zone.LAVA ? s(Blocks.f_49991_) : s(Blocks.f_49990_);
            }
            if (zone == CavernShape.Zone.ICE) {
                // Replaces only the topmost fluid cell.
                column[CavernShape.FLUID_LEVEL] = s(Blocks.f_50126_);
            }
        }
        if (zone == CavernShape.Zone.ICE) {
            column[roof] = s(Blocks.f_50354_);
        }
        if (zone == CavernShape.Zone.MOSS && shape.chance(x, roof, z, 4) < 0.5) {
            column[roof] = s(Blocks.f_152544_);
        }

        // Pillars joining floor and roof.
        if (shape.pillar(x, z) >= 0.76) {
            // Runs after the fluid fill, so pillar cells can replace water or lava. pillarAt
            // decides each height using the floor and roof bounds.
            for (int y = floor + 1; y < roof; y++) {
                if (shape.pillarAt(x, y, z, floor, roof)) {
                    column[y] = pillarStone(shape, x, y, z, zone);
                }
            }
        }

        // Floor props.
        int above = floor + 1;
        // Props need a dry, non-spire, non-cliff floor and a free cell below the roof. The AIR
        // check skips cells that a pillar already filled.
        if (!submerged && !pillar && !cliff && above < roof && column[above] == AIR) {
            double roll = shape.chance(x, above, z, 5);
            switch (zone) {
                case MOSS -> {
                    // Cumulative thresholds give 28%, 3%, 1.5%, 7.5% and 0.4%; rolls at 0.404 or
                    // above place nothing.
                    if (roll < 0.28) {
                        column[above] = s(Blocks.f_152543_);
                    } else if (roll < 0.31) {
                        column[above] = s(Blocks.f_152541_);
                    } else if (roll < 0.325) {
                        column[above] = s(Blocks.f_152542_);
                    } else if (roll < 0.4) {
                        column[above] = s(Blocks.f_50034_);
                    } else if (roll < 0.404) {
                        column[above] = s(Blocks.f_50701_);
                    }
                }
                case ICE -> {
                    if (roll < 0.5) {
                        // The layer count is 1 + (int)(roll * 6), and roll stays below 0.5 here,
                        // so a roll of 0.49 gives 2.94, then 2, then 3 layers.
                        column[above] = s(Blocks.f_50125_).m_61124_(SnowLayerBlock.f_56581_, 1 + (int) (roll * 6.0));
                    } else if (roll < 0.505) {
                        column[above] = s(Blocks.f_50568_);
                    }
                }
                case LAVA -> {
                    if (roll < 0.004) {
                        column[above] = s(Blocks.f_50701_);
                    }
                }
            }
        }

        // Ceiling props.
        int below = roof - 1;
        // A ceiling prop needs more than four blocks of clearance above the floor. Salt 6 gives
        // 0.6%, then 1%, then the zone-specific chances.
        if (below > floor + 4 && column[below] == AIR) {
            double roll = shape.chance(x, below, z, 6);
            if (roll < 0.006) {
                column[below] = s(Blocks.f_50141_);
            } else if (roll < 0.016) {
                column[below] = s(Blocks.f_152492_).m_61124_(AmethystClusterBlock.f_152006_, Direction.DOWN);
            } else if (zone == CavernShape.Zone.MOSS && roll < 0.07) {
                // For example, a roll of 0.37 gives length 4. The loop stops early at the floor +
                // 4 clearance or at a non-AIR cell, and the last cell placed becomes the tip. Each
                // segment's boolean property is true on 40% of its rolls with salt 8.
                int length = 1 + (int) (shape.chance(x, below, z, 7) * 10.0);
                for (int i = 0; i < length && below - i > floor + 4 && column[below - i] == AIR; i++) {
                    boolean tip = i == length - 1 || below - i - 1 <= floor + 4;
                    BlockState vine = tip ? s(Blocks.f_152538_) : s(Blocks.f_152539_);
                    column[below - i] = vine.m_61124_(CaveVines.f_152949_,
                            shape.chance(x, below - i, z, 8) < 0.4);
                }
            } else if (zone == CavernShape.Zone.ICE && roll < 0.05) {
                // Unlike vines, this loop checks only for non-AIR cells; it relies on the
                // clearance above floor + 4 checked earlier. A roll of 0.9 gives 1 + 4 = 5 cells.
                int length = 1 + (int) (shape.chance(x, below, z, 9) * 5.0);
                for (int i = 0; i < length && column[below - i] == AIR; i++) {
                    column[below - i] = s(Blocks.f_50354_);
                }
            } else if (zone == CavernShape.Zone.LAVA && roll < 0.03) {
                column[below] = s(Blocks.f_50450_);
            }
        }

        // Bedrock clamps.
        column[0] = s(Blocks.f_50752_);
        column[CavernShape.TOP] = s(Blocks.f_50752_);
        return column;
    }

    private static BlockState stone(CavernShape shape, int x, int y, int z, CavernShape.Zone zone) {
        // Six cumulative ore thresholds with salt 1 take 1.5% of cells, with per-state shares of
        // 0.04%, 0.08%, 0.18%, 0.25%, 0.55% and 0.4%.
        double roll = shape.chance(x, y, z, 1);
        if (roll < 0.0004) {
            return s(Blocks.f_152474_);
        } else if (roll < 0.0012) {
            return s(Blocks.f_152472_);
        } else if (roll < 0.003) {
            return s(Blocks.f_152467_);
        } else if (roll < 0.0055) {
            return s(Blocks.f_152473_);
        } else if (roll < 0.011) {
            return s(Blocks.f_152468_);
        } else if (roll < 0.015) {
            return s(Blocks.f_152469_);
        }
        // Horizontal bands, like strata.
        int band = Math.floorMod(y + (int) (shape.heat(x, z) * 10.0), 23);
        if (band == 0 || band == 1) {
            return zone == CavernShape.Zone.LAVA ? s(Blocks.f_50730_) : s(Blocks.f_152496_);
        }
        if (band == 11 && zone != CavernShape.Zone.LAVA) {
            return s(Blocks.f_152497_);
        }
        return s(Blocks.f_152550_);
    }

    private static BlockState pillarStone(CavernShape shape, int x, int y, int z, CavernShape.Zone zone) {
        // Uses its own salt, 2, for its rolls at each position.
        double roll = shape.chance(x, y, z, 2);
        return switch (zone) {
            case MOSS -> roll < 0.03 ? s(Blocks.f_50079_) : roll < 0.2 ? s(Blocks.f_152544_) : s(Blocks.f_152550_);
            case ICE -> roll < 0.25 ? s(Blocks.f_50354_) : s(Blocks.f_152550_);
            case LAVA -> roll < 0.1 ? s(Blocks.f_50450_) : s(Blocks.f_50137_);
        };
    }

    // ------------------------------------------------------------------
    // Chunk pipeline: terrain comes from column; carving and surface do nothing.
    // ------------------------------------------------------------------

    @Override
    public void m_183621_(WorldGenRegion level, StructureFeatureManager structures, ChunkAccess chunk) {
    }

    @Override
    public void m_183516_(WorldGenRegion level, long seed, BiomeManager biomeManager,
                             StructureFeatureManager structures, ChunkAccess chunk, GenerationStep.Carving stage) {
    }

    @Override
    public CompletableFuture<ChunkAccess> m_183489_(Executor executor, Blender blender,
                                                        StructureFeatureManager structures, ChunkAccess chunk) {
        // All work runs on the calling thread and returns an already completed future, so the
        // executor is never used.
        ChunkPos pos = chunk.m_7697_();
        // One mutable cursor is reused for every placement to avoid allocating a position per
        // block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int wx = pos.m_45604_() + dx;
                int wz = pos.m_45605_() + dz;
                BlockState[] column = column(wx, wz);
                for (int y = 0; y < column.length; y++) {
                    // Skips states for which m_60795_() is true, so cells still holding the
                    // initial AIR fill are not written into the chunk.
                    if (!column[y].m_60795_()) {
                        chunk.m_6978_(cursor.m_122178_(wx, y, wz), column[y], false);
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public void m_6929_(WorldGenRegion level) {
        ChunkPos pos = level.m_143488_();
        // Roughly a one in nine chance per chunk, keyed on the chunk so the result
        // is the same on every visit.
        Random roll = new Random(Double.doubleToLongBits(shape().chance(pos.f_45578_, 0, pos.f_45579_, 10)));
        if (roll.nextInt(9) != 0) {
            return;
        }
        // The same Random then picks a spot inside the chunk and is passed on to spawnDragon.
        int x = pos.m_45604_() + roll.nextInt(16);
        int z = pos.m_45605_() + roll.nextInt(16);
        HiddenWorld.spawnDragon(level, this, x, z, roll,
                MobSpawnType.CHUNK_GENERATION);
    }

    // ------------------------------------------------------------------
    // Metadata
    // ------------------------------------------------------------------

    @Override
    public int m_6331_() {
        // Matches the length of the array that column returns.
        return CavernShape.HEIGHT;
    }

    @Override
    public int m_6337_() {
        // The same height that column uses for submersion and the fluid top.
        return CavernShape.FLUID_LEVEL;
    }

    @Override
    public int m_142062_() {
        return 0;
    }

    @Override
    public int m_142647_(int x, int z, Heightmap.Types heightmap, LevelHeightAccessor level) {
        // Only the floor is counted; pillars, props and the roof are ignored.
        int floor = shape().floor(x, z);
        // Heightmaps report the position above the top block. All but the ocean-floor
        // types count the standing fluid up to sea level.
        boolean countsFluid =
                (heightmap != Heightmap.Types.OCEAN_FLOOR && heightmap != Heightmap.Types.OCEAN_FLOOR_WG);
        // Example: a floor of 30 gives 31 for the ocean-floor types and 37 for all other types. A
        // floor of 50 gives 51 for every type.
        return 1 + (countsFluid ? Math.max(floor, CavernShape.FLUID_LEVEL) : floor);
    }

    @Override
    public NoiseColumn m_141914_(int x, int z, LevelHeightAccessor level) {
        // A base of 0 lines array index y up with height y.
        return new NoiseColumn(0, this.column(x, z));
    }

    @Override
    public void m_207076_(List<String> lines, BlockPos pos) {
        // Reports the zone in lower case, followed by the floor and roof heights for the queried x
        // and z.
        CavernShape shape = this.shape();
        lines.add("Hidden World: " + shape.zone(pos.m_123341_(), pos.m_123343_()).name().toLowerCase(Locale.ROOT)
                + ", floor " + shape.floor(pos.m_123341_(), pos.m_123343_())
                + ", roof " + shape.roof(pos.m_123341_(), pos.m_123343_()));
    }
}
