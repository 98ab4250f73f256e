/* Stand-in for Minecraft 1.18.2: DoubleTag, with only the members the mod uses. */
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double value) { super(value); }

    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); }

    @Override public byte m_7060_() { return 6; }
}
