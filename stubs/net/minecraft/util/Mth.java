/* Stand-in for Minecraft 1.18.2: Mth, with only the members the mod uses. */
package net.minecraft.util;

public class Mth {
    /** floor. */
    public static int m_14107_(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    /** clamp(int). */
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }

    /** clamp(double). */
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    /** wrapDegrees: into [-180, 180). */
    public static float m_14177_(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** lerp. */
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    /** rotLerp: along the shorter way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
}
