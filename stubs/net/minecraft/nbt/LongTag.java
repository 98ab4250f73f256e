/* Stand-in for Minecraft 1.18.2: LongTag, with only the members the mod uses. */
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) { super(value); }

    public static LongTag m_128882_(long value) { return new LongTag(value); }

    @Override public byte m_7060_() { return 4; }
}
