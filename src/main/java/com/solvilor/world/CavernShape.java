/*
 * Derives the terrain of a sealed cavern world from one seed, using nine simplex noises built in a
 * fixed order from a single random source. The heat map sorts columns into moss, ice or lava
 * zones, and lowers the floor in hot country. Spire noise raises the floor, and stalactite noise
 * lowers the roof. Pillar noise marks tall columns between floor and roof. A separate hash-based
 * roll gives per-block randomness that depends only on position, salt and seed.
 */
package com.solvilor.world;

import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

/**
 * The relief of the sealed world: floor, roof, pillars, spires and heat,
 * all derived from the world seed.
 */
public final class CavernShape {

    /** Height of the world. */
    public static final int HEIGHT = 320;
    /** Top of the world. */
    public static final int TOP = HEIGHT - 1;
    /** Lowest floor height on which dragons are spawned. */
    public static final int FLUID_LEVEL = 36;

    /**
     * Read only by chance; the noises get their own seeding through the random source.
     */
    private final long seed;
    private final SimplexNoise hills;
    private final SimplexNoise bumps;
    private final SimplexNoise grain;
    private final SimplexNoise roof;
    private final SimplexNoise spikes;
    private final SimplexNoise pillars;
    private final SimplexNoise heat;
    private final SimplexNoise heatDetail;
    private final SimplexNoise spireFields;

    public CavernShape(long seed) {
        this.seed = seed;
        // All nine noises draw from this one source in turn, so reordering the constructions below
        // changes every world made from an existing seed.
        LegacyRandomSource random = new LegacyRandomSource(seed ^ 0x481dde17L);
        this.hills = new SimplexNoise(random);
        this.bumps = new SimplexNoise(random);
        this.grain = new SimplexNoise(random);
        this.roof = new SimplexNoise(random);
        this.spikes = new SimplexNoise(random);
        this.pillars = new SimplexNoise(random);
        this.heat = new SimplexNoise(random);
        this.heatDetail = new SimplexNoise(random);
        this.spireFields = new SimplexNoise(random);
    }

    /**
     * A broad map of temperature across the map, in roughly -1..1. Negative is
     * cold, positive is warm. Two bands of noise give the ice and lava regions
     * room to form.
     */
    public double heat(int x, int z) {
        return heat.m_75464_(x / 520.0, z / 520.0) * 0.85
                + heatDetail.m_75464_(x / 90.0, z / 90.0) * 0.15;
    }

    /** Which region of the shell a point lies in. */
    public enum Zone { MOSS, ICE, LAVA }

    public Zone zone(int x, int z) {
        double h = heat(x, z);
        // The tests are strict: h = 0.38 exactly is MOSS. Columns with heat between 0.3 and 0.38
        // are already lowered by floor while still counting as MOSS.
        return h > 0.38 ? Zone.LAVA : (h < -0.38 ? Zone.ICE : Zone.MOSS);
    }

    /** Y of the floor at a column. Lava regions run lower. */
    public int floor(int x, int z) {
        // Slow broad hills, smaller bumps, and fine grain.
        double y = 52.0
                + hills.m_75464_(x / 240.0, z / 240.0) * 28.0
                + bumps.m_75464_(x / 52.0, z / 52.0) * 8.0
                + grain.m_75464_(x / 11.0, z / 11.0) * 1.5;
        // Before the heat drop the floor can span about 52 ± 37.5. With h = 0.6 the floor drops by
        // (0.6 - 0.3) * 60 = 18 blocks.
        double h = heat(x, z);
        if (h > 0.3) {
            // Lava country sits low.
            y -= (h - 0.3) * 60.0;
        }
        y += spire(x, z);
        // The clamp to 6..140 happens after the spire height is added, so a spire can never lift
        // the floor above 140. The value is already at least 6, so the cast rounds down.
        return (int) Math.max(6.0, Math.min(140.0, y));
    }

    /**
     * How many blocks a spire reaches up at this column, 0 where there is none.
     */
    public double spire(int x, int z) {
        // Spires are confined to regions, not sprinkled everywhere.
        double field = spireFields.m_75464_(x / 260.0, z / 260.0);
        // Outside spire fields the spikes noise is never sampled for spires.
        if (field < 0.45) return 0.0;
        double s = spikes.m_75464_(x / 6.0, z / 6.0);
        // A stronger field lowers the threshold, so spires stand denser there. For example, field
        // 0.75 gives t = 0.81, and s = 0.85 then gives (0.04) * 260 = 10.4 blocks.
        double t = 0.90 - (field - 0.45) * 0.3;
        return s > t ? (s - t) * 260.0 : 0.0;
    }

    /** Y of the lowest overhead block at a column. */
    public int roof(int x, int z) {
        double y = 205.0 + roof.m_75464_(x / 180.0, z / 180.0) * 16.0;
        // Stalactites: occasional down-spikes in the ceiling.
        double s = spikes.m_75464_(x / 9.0 + 400.0, z / 9.0 - 400.0);
        if (s > 0.78) {
            // For example, s = 0.9 hangs the roof down by 0.12 * 220 = 26.4 blocks.
            y -= (s - 0.78) * 220.0;   // long tapering teeth hanging in the gloom
        }
        // The roof is kept between 150 and TOP - 12 = 307.
        return (int) Math.max(150.0, Math.min(TOP - 12, y));
    }

    /**
     * Pillar noise at a column; high values mark where columns stand.
     */
    public double pillar(int x, int z) {
        return pillars.m_75464_(x / 150.0, z / 150.0);
    }

    /**
     * A block is pillar only where p passes a height-dependent threshold. The threshold is 0.76 at
     * the floor and roof, and rises to 0.86 from 20% to 80% of the way up.
     */
    public boolean pillarAt(int x, int y, int z, int floor, int roof) {
        double p = pillar(x, z);
        if (p < 0.76) {
            return false;
        }
        // Wider at the ends than mid-height, so they read as columns and arches.
        double t = (double) (y - floor) / Math.max(1, roof - floor);
        // For example, t = 0.1 gives end = 0.5, so the threshold is 0.81.
        double end = Math.min(1.0, Math.min(t, 1.0 - t) * 5.0);
        return p > 0.76 + 0.10 * Math.max(0.0, end);
    }

    /**
     * Deterministic per-position dice roll in 0..1. Depends only on position,
     * salt and the world seed, so a spot stays put across chunk loads.
     */
    public double chance(int x, int y, int z, int salt) {
        // Each coordinate and the salt are multiplied by a different odd constant, so swapping x
        // and z or changing the salt gives unrelated rolls.
        long h = seed ^ (x * -7046029254386353131L)
                ^ (y * -4417276706812531889L)
                ^ (z * 1609587929392839161L)
                ^ (salt * 668265263L);
        // The shift-and-multiply rounds spread every input bit across all 64 bits before the value
        // is cut down.
        h = (h ^ (h >>> 33)) * -49064778989728563L;
        h = (h ^ (h >>> 33)) * -4265267296055464877L;
        h ^= h >>> 33;
        // The top 53 bits scaled by 2^-53 give a value from 0 up to (2^53 - 1) / 2^53, so the
        // result is never 1.
        return (h >>> 11) * (1.0 / (1L << 53));
    }

}
