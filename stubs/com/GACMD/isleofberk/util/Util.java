/* Stand-in for the isleofberk dragon mod: its small time helper. */
package com.GACMD.isleofberk.util;

public final class Util {
    /** Game ticks in one Minecraft day (twenty real minutes). */
    public static final int TICKS_PER_MC_DAY = 24000;

    private Util() {}

    /** A span of Minecraft days as the game time the breeding cooldown is counted in (ticks). */
    public static int mcDaysToMinutes(int days) {
        return days * TICKS_PER_MC_DAY;
    }
}
