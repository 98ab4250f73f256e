/* Stand-in for Minecraft 1.18.2: SimplexNoise, with only the members the mod uses. */
package net.minecraft.world.level.levelgen.synth;

import net.minecraft.world.level.levelgen.LegacyRandomSource;

/** Two-dimensional simplex noise over a permutation shuffled by the given source; values in about -1..1. */
public class SimplexNoise {
    private static final int[][] GRADIENTS = {{1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {1, 0}, {-1, 0}, {1, 0}, {-1, 0},
            {0, 1}, {0, -1}, {0, 1}, {0, -1}};
    private static final double SKEW = 0.5 * (Math.sqrt(3.0) - 1.0);
    private static final double UNSKEW = (3.0 - Math.sqrt(3.0)) / 6.0;

    private final int[] perm = new int[512];

    /**
     * The game's SimplexNoise draws three offsets with nextDouble before shuffling, so from the
     * same source this permutation differs from the game's.
     */
    public SimplexNoise(LegacyRandomSource random) {
        for (int i = 0; i < 256; i++) {
            perm[i] = i;
        }
        for (int i = 0; i < 256; i++) {
            int j = i + random.m_188503_(256 - i);
            int t = perm[i];
            perm[i] = perm[j];
            perm[j] = t;
        }
        System.arraycopy(perm, 0, perm, 256, 256);
    }

    private double corner(int hash, double x, double y) {
        double t = 0.5 - x * x - y * y;
        if (t < 0) {
            return 0.0;
        }
        int[] g = GRADIENTS[hash % 12];
        t *= t;
        return t * t * (g[0] * x + g[1] * y);
    }

    public double m_75464_(double x, double y) {
        double s = (x + y) * SKEW;
        int i = (int) Math.floor(x + s);
        int j = (int) Math.floor(y + s);
        double t = (i + j) * UNSKEW;
        double x0 = x - (i - t);
        double y0 = y - (j - t);
        int i1 = x0 > y0 ? 1 : 0;
        int j1 = 1 - i1;
        double x1 = x0 - i1 + UNSKEW;
        double y1 = y0 - j1 + UNSKEW;
        double x2 = x0 - 1.0 + 2.0 * UNSKEW;
        double y2 = y0 - 1.0 + 2.0 * UNSKEW;
        int ii = i & 255;
        int jj = j & 255;
        double n = corner(perm[ii + perm[jj]], x0, y0)
                + corner(perm[ii + i1 + perm[jj + j1]], x1, y1)
                + corner(perm[ii + 1 + perm[jj + 1]], x2, y2);
        return 70.0 * n;
    }
}
