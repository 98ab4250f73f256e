/* Stand-in for Minecraft 1.18.2: NumericTag, with only the members the mod uses. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public abstract class NumericTag implements Tag {
    private final Number value;

    NumericTag(Number value) { this.value = value; }

    public long m_7046_() { return value.longValue(); }
    public int m_7047_() { return value.intValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public float m_7057_() { return value.floatValue(); }
    public Number m_8103_() { return value; }

    @Override public NumericTag m_6426_() { return this; }

    @Override
    public void m_6434_(DataOutput out) throws IOException {
        switch (m_7060_()) {
            case 1 -> out.writeByte(m_7063_());
            case 3 -> out.writeInt(m_7047_());
            case 4 -> out.writeLong(m_7046_());
            case 5 -> out.writeFloat(m_7057_());
            default -> out.writeDouble(m_7061_());
        }
    }

    @Override
    public String m_7916_() {
        String suffix = switch (m_7060_()) { case 1 -> "b"; case 4 -> "L"; case 5 -> "f"; case 6 -> "d"; default -> ""; };
        return value + suffix;
    }

    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.m_7060_() == m_7060_() && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return m_7916_(); }
}
