/* Stand-in for Minecraft 1.18.2: Util, with only the members the mod uses. */
package net.minecraft;

import java.util.UUID;

public class Util {
    /** NIL_UUID: the sender of system messages. */
    public static final UUID f_137441_ = new UUID(0L, 0L);

    /** getMillis: a monotonic clock. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
