/* Stand-in for Minecraft 1.18.2: ChunkAccess, with only the members the mod uses. */
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/** The blocks of one 16-wide column of the world, kept in 16-high sections (null = all air). */
public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final ChunkPos f_187604_;
    private final int minY;
    private final int height;
    private final BlockState[][] sections;

    public ChunkAccess(ChunkPos pos, LevelHeightAccessor heights) {
        this.f_187604_ = pos;
        this.minY = heights.m_141937_();
        this.height = heights.m_141928_();
        this.sections = new BlockState[(height + 15) >> 4][];
    }

    public ChunkPos m_7697_() {
        return f_187604_;
    }

    @Override
    public int m_141928_() {
        return height;
    }

    @Override
    public int m_141937_() {
        return minY;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public BlockState m_8055_(BlockPos pos) {
        int s = (pos.m_123342_() - minY) >> 4;
        BlockState state = s >= 0 && s < sections.length && sections[s] != null
                ? sections[s][index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())] : null;
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** Sets a block (heights outside the chunk are ignored) and returns the one it replaced. */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) {
        int s = (pos.m_123342_() - minY) >> 4;
        if (s < 0 || s >= sections.length) {
            return null;
        }
        if (sections[s] == null) {
            if (state.m_60795_()) {
                return state;
            }
            sections[s] = new BlockState[4096];
        }
        int i = index(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockState old = sections[s][i];
        sections[s][i] = state;
        return old != null ? old : Blocks.f_50016_.m_49966_();
    }

    /** The height of the highest block counted by the heightmap at a column, or minY - 1. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = minY + height - 1; y >= minY; y--) {
            if (type.m_64299_().test(m_8055_(at.m_122178_(x, y, z)))) {
                return y;
            }
        }
        return minY - 1;
    }
}
