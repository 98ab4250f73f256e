/*
 * Names every key a dragon keeps in its entity's persistent tag and wraps the reads and writes, so
 * the rest of the mod shares one spelling per key. Flags and numbers go through flag/setFlag and
 * number/setNumber, and the named getters below are plain shortcuts over those. Nothing is cached:
 * every call works on the entity's live tag.
 */
package com.solvilor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * The keys of a dragon's persistent data, in one place. Renaming any of
 * these orphans every dragon saved before it.
 */
public final class DragonData {
    public static final String SEEN = "SolviLorSeen";
    public static final String OWN_ALLELES = "BerkAlleles";
    public static final String BLOODLINE = "BerkBloodline";
    public static final String XP = "BerkXP";
    /**
     * Age in ticks; DragonLife grows it 20 at a time and caps it at the configured elder ticks.
     */
    public static final String AGE = "BerkAge";
    public static final String WAS_BABY = "BerkWasBaby";
    public static final String JUVENILE = "BerkJuvenile";
    /**
     * Ticks of juvenile life left, counted down by 20 per check and dropped when the dragon grows
     * up.
     */
    public static final String JUVENILE_LEFT = "BerkJuvenileTicks";
    /**
     * Kept between 0 and 5 by DragonLife, which adds at most one per 6000 ticks.
     */
    public static final String SCARS = "BerkScars";
    /**
     * LAST_SCAR and LAST_HURT hold game times that DragonLife writes as longs, so number, which
     * returns an int, is not the way to read them.
     */
    public static final String LAST_SCAR = "BerkLastScar";
    public static final String LAST_HURT = "BerkLastHurt";
    public static final String EXCITED = "BerkExcited";
    public static final String WHISTLED = "BerkWhistled";
    public static final String LIMBS_LOST = "BerkLimbsLost";
    public static final String PROSTHETICS = "BerkProsthetics";
    public static final String LAST_MAIM = "BerkLastMaim";
    public static final String FIN_NEEDS_RIDER = "BerkFinNeedsRider";
    public static final String AUTO_FINS = "BerkAutoFins";
    public static final String FERTILITY_AT = "BerkFertilityAt";
    public static final String ALPHA = "BerkAlpha";
    public static final String LEGENDARY = "BerkLegendary";
    public static final String LEGEND_GLOW = "BerkLegendGlow";
    public static final String ROLLED = "BerkWildRolled";
    public static final String SPOOKED = "BerkSpooked";
    public static final String HOME_X = "BerkHomeX";
    public static final String HOME_Z = "BerkHomeZ";
    public static final String MIGRATE_X = "BerkMigrateX";
    public static final String MIGRATE_Z = "BerkMigrateZ";
    public static final String MIGRATE_UNTIL = "BerkMigrateUntil";

    private DragonData() {
    }

    // ---- generic access --------------------------------------------------

    private static CompoundTag of(Entity dragon) {
        // Every accessor works on this tag directly, so the next read sees a write with no save
        // step in between.
        return dragon.getPersistentData();
    }

    public static boolean flag(Entity dragon, String key) {
        return of(dragon).m_128471_(key);
    }

    public static void setFlag(Entity dragon, String key, boolean value) {
        // A false value goes through m_128473_ instead of being written as false.
        if (value) {
            of(dragon).m_128379_(key, true);
        } else {
            of(dragon).m_128473_(key);
        }
    }

    public static int number(Entity dragon, String key) {
        return of(dragon).m_128451_(key);
    }

    public static void setNumber(Entity dragon, String key, int value) {
        // Overwrites any earlier value; callers that add, such as the XP and age updates, read
        // first and write the sum.
        of(dragon).m_128405_(key, value);
    }

    // ---- the ones worth naming at the call site ----------------------------

    public static boolean isAlpha(Entity dragon) {
        return flag(dragon, ALPHA);
    }

    public static boolean isLegendary(Entity dragon) {
        return flag(dragon, LEGENDARY);
    }

    public static boolean isJuvenile(Entity dragon) {
        return flag(dragon, JUVENILE);
    }

    public static boolean isExcited(Entity dragon) {
        return flag(dragon, EXCITED);
    }

    public static boolean isWhistled(Entity dragon) {
        return flag(dragon, WHISTLED);
    }

    public static int xp(Entity dragon) {
        return number(dragon, XP);
    }

    public static int scars(Entity dragon) {
        return number(dragon, SCARS);
    }

    public static int age(Entity dragon) {
        return number(dragon, AGE);
    }

    public static int limbsLost(Entity dragon) {
        return number(dragon, LIMBS_LOST);
    }

    public static int prosthetics(Entity dragon) {
        return number(dragon, PROSTHETICS);
    }

    public static int autoFins(Entity dragon) {
        return number(dragon, AUTO_FINS);
    }
}
