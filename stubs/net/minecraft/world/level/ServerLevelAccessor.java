/* Stand-in for Minecraft 1.18.2: ServerLevelAccessor, with only the members the mod uses. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** What a server level and a world-generation region both offer (ServerLevel, WorldGenRegion). */
public interface ServerLevelAccessor extends LevelHeightAccessor {
    ServerLevel m_6018_();

    BlockState m_8055_(BlockPos pos);

    boolean m_7967_(Entity entity);

    DifficultyInstance m_6436_(BlockPos pos);

    /** No block that blocks motion inside the entity's box. */
    default boolean m_45786_(Entity entity) {
        AABB box = entity.m_142469_();
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    if (m_8055_(new BlockPos(x, y, z)).m_60767_().m_76334_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    default void m_47205_(Entity entity) {
        m_7967_(entity);
    }
}
