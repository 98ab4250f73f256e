/* Stand-in for Minecraft 1.18.2: Vector3f, with only the members the mod uses. */
package com.mojang.math;

/**
 * No equals or hashCode in this stub, so vectors compare by identity, unlike Minecraft's Vector3f,
 * which compares x, y and z.
 */
public class Vector3f {
    public static final Vector3f f_122222_ = new Vector3f(-1, 0, 0);
    public static final Vector3f f_122223_ = new Vector3f(1, 0, 0);
    public static final Vector3f f_122224_ = new Vector3f(0, -1, 0);
    public static final Vector3f f_122225_ = new Vector3f(0, 1, 0);
    public static final Vector3f f_122226_ = new Vector3f(0, 0, -1);
    public static final Vector3f f_122227_ = new Vector3f(0, 0, 1);
    private final float x, y, z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float m_122239_() { return x; }
    public float m_122260_() { return y; }
    public float m_122269_() { return z; }

    /** rotation: about this axis, in radians. */
    public Quaternion m_122270_(float radians) { return new Quaternion(this, radians, false); }

    /** rotationDegrees. */
    public Quaternion m_122240_(float degrees) { return new Quaternion(this, degrees, true); }
}
