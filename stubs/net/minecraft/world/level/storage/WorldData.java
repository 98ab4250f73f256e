/* Stand-in for Minecraft 1.18.2: WorldData, with only the members the mod uses. */
package net.minecraft.world.level.storage;

import net.minecraft.world.level.levelgen.WorldGenSettings;

public interface WorldData {
    WorldGenSettings m_5961_();
}
