/* Stand-in for Minecraft 1.18.2: LevelHeightAccessor, with only the members the mod uses. */
package net.minecraft.world.level;

/** The vertical extent of a level or chunk; the overworld's by default. */
public interface LevelHeightAccessor {
    default int m_141928_() {
        return 384;
    }

    default int m_141937_() {
        return -64;
    }

    default int m_151558_() {
        return m_141937_() + m_141928_();
    }
}
