/* Stand-in for Minecraft 1.18.2: LegacyRandomSource, with only the members the mod uses. */
package net.minecraft.world.level.levelgen;

/** The 48-bit linear congruential generator of java.util.Random, as a world-generation source. */
public class LegacyRandomSource {
    private static final long MULTIPLIER = 0x5DEECE66DL;
    private static final long MASK = (1L << 48) - 1;
    private long seed;

    public LegacyRandomSource(long seed) {
        m_188584_(seed);
    }

    public void m_188584_(long seed) {
        this.seed = (seed ^ MULTIPLIER) & MASK;
    }

    public int m_64708_(int bits) {
        seed = (seed * MULTIPLIER + 0xBL) & MASK;
        return (int) (seed >>> (48 - bits));
    }

    public int m_188502_() {
        return m_64708_(32);
    }

    /**
     * A zero or negative bound still gives a value here, unlike java.util.Random, which throws
     * IllegalArgumentException.
     */
    public int m_188503_(int bound) {
        if ((bound & -bound) == bound) {
            return (int) ((long) bound * m_64708_(31) >> 31);
        }
        int bits;
        int value;
        do {
            bits = m_64708_(31);
            value = bits % bound;
        } while (bits - value + (bound - 1) < 0);
        return value;
    }

    public long m_188505_() {
        return ((long) m_64708_(32) << 32) + m_64708_(32);
    }

    public double m_188500_() {
        return (((long) m_64708_(26) << 27) + m_64708_(27)) * 0x1.0p-53;
    }
}
