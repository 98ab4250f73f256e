/* Stand-in for Minecraft 1.18.2: Tag, with only the members the mod uses. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** getId: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte m_7060_();

    /** copy (deep). */
    Tag m_6426_();

    /** write: the payload only, as in the NBT format. */
    void m_6434_(DataOutput out) throws IOException;

    /** getAsString: SNBT text. */
    String m_7916_();
}
