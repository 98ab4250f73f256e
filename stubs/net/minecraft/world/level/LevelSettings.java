/* Stand-in for Minecraft 1.18.2: LevelSettings, with only the members the mod uses. */
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public class LevelSettings {
    private final String levelName;
    private final GameType gameType;
    private final boolean hardcore, allowCommands;
    private final Difficulty difficulty;
    private final GameRules gameRules;
    private final DataPackConfig dataPacks;

    public LevelSettings(String levelName, GameType gameType, boolean hardcore, Difficulty difficulty, boolean allowCommands,
                         GameRules gameRules, DataPackConfig dataPacks) {
        this.levelName = levelName;
        this.gameType = gameType;
        this.hardcore = hardcore;
        this.difficulty = difficulty;
        this.allowCommands = allowCommands;
        this.gameRules = gameRules;
        this.dataPacks = dataPacks;
    }

    public String m_46917_() { return levelName; }
    public GameType m_46929_() { return gameType; }
    public boolean m_46930_() { return hardcore; }
    public Difficulty m_46931_() { return difficulty; }
    public boolean m_46932_() { return allowCommands; }
    public GameRules m_46933_() { return gameRules; }
    public DataPackConfig m_46934_() { return dataPacks; }
}
