/* Stand-in for Minecraft 1.18.2: PrimaryLevelData, the world's settings as the server keeps them. */
package net.minecraft.world.level.storage;

import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;

public class PrimaryLevelData implements WorldData {
    private final LevelSettings settings;
    private final WorldGenSettings worldGenSettings;

    public PrimaryLevelData(LevelSettings settings, WorldGenSettings worldGenSettings) {
        this.settings = settings;
        this.worldGenSettings = worldGenSettings;
    }

    public LevelSettings m_5926_() {
        return settings;
    }

    @Override
    public WorldGenSettings m_5961_() {
        return worldGenSettings;
    }
}
