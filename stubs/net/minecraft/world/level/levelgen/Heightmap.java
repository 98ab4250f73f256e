/* Stand-in for Minecraft 1.18.2: Heightmap, with only the members the mod uses. */
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(s -> s.m_60767_().m_76334_()),
        OCEAN_FLOOR(s -> s.m_60767_().m_76334_()),
        MOTION_BLOCKING(s -> s.m_60767_().m_76334_() || !s.m_60819_().m_76178_()),
        MOTION_BLOCKING_NO_LEAVES(s -> s.m_60767_().m_76334_() || !s.m_60819_().m_76178_());

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** Whether a block counts as the top of the column for this heightmap. */
        public Predicate<BlockState> m_64299_() {
            return counts;
        }
    }
}
