/* Stand-in for Minecraft 1.18.2: Quaternion, with only the members the mod uses. */
package com.mojang.math;

/**
 * No equals or hashCode in this stub, so quaternions compare by identity; Minecraft's Quaternion
 * compares its four parts.
 */
public class Quaternion {
    /** ONE: no rotation. */
    public static final Quaternion f_80118_ = new Quaternion(0, 0, 0, 1);
    private float i, j, k, r;

    public Quaternion(float i, float j, float k, float r) {
        this.i = i;
        this.j = j;
        this.k = k;
        this.r = r;
    }

    /** A rotation by angle about a unit axis. */
    public Quaternion(Vector3f axis, float angle, boolean degrees) {
        if (degrees) angle *= (float) Math.PI / 180F;
        float s = (float) Math.sin(angle / 2);
        i = axis.m_122239_() * s;
        j = axis.m_122260_() * s;
        k = axis.m_122269_() * s;
        r = (float) Math.cos(angle / 2);
    }

    public float m_80140_() { return i; }
    public float m_80150_() { return j; }
    public float m_80153_() { return k; }
    public float m_80156_() { return r; }

    /** mul: this = this * q. */
    public void m_80148_(Quaternion q) {
        float ni = r * q.i + i * q.r + j * q.k - k * q.j;
        float nj = r * q.j - i * q.k + j * q.r + k * q.i;
        float nk = r * q.k + i * q.j - j * q.i + k * q.r;
        r = r * q.r - i * q.i - j * q.j - k * q.k;
        i = ni;
        j = nj;
        k = nk;
    }

    /** conj. */
    public void m_80157_() {
        i = -i;
        j = -j;
        k = -k;
    }

    /** copy. */
    public Quaternion m_80161_() { return new Quaternion(i, j, k, r); }

    @Override public String toString() { return "Quaternion[" + r + " + " + i + "i + " + j + "j + " + k + "k]"; }
}
