/* Stand-in for Minecraft 1.18.2: IntTag, with only the members the mod uses. */
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) { super(value); }

    public static IntTag m_128679_(int value) { return new IntTag(value); }

    @Override public byte m_7060_() { return 3; }
}
