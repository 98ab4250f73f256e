/* Stand-in for Minecraft 1.18.2: DifficultyInstance, the local difficulty handed to Mob.finalizeSpawn. */
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) { this.difficulty = difficulty; }

    public Difficulty m_19048_() { return difficulty; }
}
