/* Stand-in for Minecraft 1.18.2: WorldGenRegion, with only the members the mod uses. */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The view a generator gets of the level while one chunk is generated: that chunk's blocks (air around it). */
public class WorldGenRegion implements ServerLevelAccessor {
    private final ServerLevel level;
    private final ChunkAccess chunk;

    public WorldGenRegion(ServerLevel level, ChunkAccess chunk) {
        this.level = level;
        this.chunk = chunk;
    }

    public ChunkPos m_143488_() {
        return chunk.m_7697_();
    }

    @Override
    public ServerLevel m_6018_() {
        return level;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return new ChunkPos(pos).equals(chunk.m_7697_()) ? chunk.m_8055_(pos) : Blocks.f_50016_.m_49966_();
    }

    @Override
    public boolean m_7967_(Entity entity) {
        return level.m_7967_(entity);
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return level.m_6436_(pos);
    }

    @Override
    public int m_141928_() {
        return chunk.m_141928_();
    }

    @Override
    public int m_141937_() {
        return chunk.m_141937_();
    }
}
