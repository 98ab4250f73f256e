/*
 * Holds every setting of the mod as Forge config values and reads them back through static
 * accessors that other classes call. A static initialiser builds the whole spec once, grouping
 * keys into sections with push and pop, and publishes the result as SPEC. Each accessor reads its
 * value through get, which falls back to a hard-coded default if the value cannot be read yet.
 * Some accessors also derive what they return: the flock, migration and gathering switches depend
 * on roamingFlight, and the day and second settings are turned into game ticks.
 */
package com.solvilor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The mod's settings: how rare things are, which dragon behaviours are on,
 * and the limits they work within.
 */
public final class Config
{
    /**
     * The finished spec, built once at the end of the static block. Before it is loaded, reads
     * through get fall back to the defaults given in the accessors.
     */
    public static final ForgeConfigSpec SPEC;

    // ---- Rarity --------------------------------------------------------

    private static final ForgeConfigSpec.DoubleValue ALPHA_CHANCE;
    /**
     * Each rarity value is a probability bounded by its defineInRange call; the accessors below
     * return it unchanged.
     */
    private static final ForgeConfigSpec.DoubleValue LEGENDARY_CHANCE;
    private static final ForgeConfigSpec.DoubleValue CHIMERA_CHANCE;
    private static final ForgeConfigSpec.DoubleValue THROWBACK_CHANCE;
    private static final ForgeConfigSpec.DoubleValue GLOW_MUTATION_CHANCE;
    private static final ForgeConfigSpec.DoubleValue MIGRATION_DAY_CHANCE;
    private static final ForgeConfigSpec.DoubleValue TWIN_CHANCE;

    // ---- Wild behaviour ------------------------------------------------

    private static final ForgeConfigSpec.BooleanValue WILD_FLIGHT;
    private static final ForgeConfigSpec.BooleanValue FLOCKS;
    private static final ForgeConfigSpec.BooleanValue MIGRATIONS;
    private static final ForgeConfigSpec.BooleanValue GATHERINGS;

    /**
     * Switches and limits for the life, maiming, hybrid, Hidden World and records sections. Their
     * declaration order differs from the section order in which they are defined below.
     */
    private static final ForgeConfigSpec.BooleanValue TRACK_ORDINARY_MOBS;
    private static final ForgeConfigSpec.BooleanValue ANNOUNCE_LEGENDARIES;
    private static final ForgeConfigSpec.BooleanValue SCARS;
    private static final ForgeConfigSpec.BooleanValue MAIMING;
    private static final ForgeConfigSpec.BooleanValue MAIM_TAMED_ONLY;
    private static final ForgeConfigSpec.BooleanValue FIN_NEEDS_RIDER;
    private static final ForgeConfigSpec.BooleanValue HIDDEN_WORLD_SPAWNING;
    private static final ForgeConfigSpec.BooleanValue HYBRIDS;
    private static final ForgeConfigSpec.BooleanValue HYBRIDS_FERTILE;
    private static final ForgeConfigSpec.DoubleValue HYBRID_LOOK;
    /**
     * Read as a list of strings; the accessor hands callers a copy rather than this value.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> HYBRID_EXCLUDED;
    private static final ForgeConfigSpec.IntValue HIDDEN_WORLD_DRAGONS;

    private static final ForgeConfigSpec.DoubleValue MAIM_CHANCE;
    private static final ForgeConfigSpec.DoubleValue MAIM_BELOW;
    private static final ForgeConfigSpec.IntValue MAIM_COOLDOWN;
    private static final ForgeConfigSpec.IntValue ANNOUNCE_RANGE;
    private static final ForgeConfigSpec.IntValue JOURNAL_RANGE;
    private static final ForgeConfigSpec.IntValue ELDER_DAYS;
    private static final ForgeConfigSpec.IntValue JUVENILE_DAYS;

    /**
     * Every push here is matched by a pop before build. A value defined while a section is open
     * gets a key under that section, so moving a define across a pop changes its key in the config
     * file.
     */
    static
    {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Opens the section the keys below are stored under, so this key becomes
        // rarity.alphaChance.
        b.comment("How rare things are. Each is a chance between 0 and 1.")
                .push("rarity");

        ALPHA_CHANCE = b.comment("Chance a newly seen wild dragon is an alpha with a flock.")
                .defineInRange("alphaChance", 0.02, 0.0, 1.0);

        LEGENDARY_CHANCE = b.comment("Chance a newly seen wild dragon is legendary.")
                .defineInRange("legendaryChance", 0.0025, 0.0, 1.0);

        // One in three hundred, about 0.00333. The accessor fallback repeats the same expression
        // so both stay exact.
        CHIMERA_CHANCE = b.comment("Chance a bred baby is a chimera (one parent's colours on each side).")
                .defineInRange("chimeraChance", 1.0 / 300.0, 0.0, 1.0);

        THROWBACK_CHANCE = b.comment("Chance a bred baby with a long enough family takes after a distant ancestor.")
                .defineInRange("throwbackChance", 0.02, 0.0, 1.0);

        GLOW_MUTATION_CHANCE = b.comment("Chance a bred baby is born with a brand new glow mutation.")
                .defineInRange("glowMutationChance", 0.04, 0.0, 1.0);

        // Unlike the other chances, this one is capped at 0.5 rather than 1.0, so larger values
        // fail the range check.
        TWIN_CHANCE = b.comment("Chance a dragon egg is twins (two eggs with the same genes), for parents of ordinary",
                        "fertility. Fertile parents have twins more often, up to about 3 times; infertile ones less.")
                .defineInRange("twinChance", 0.04, 0.0, 0.5);

        MIGRATION_DAY_CHANCE = b.comment("Chance that a given morning has a migration.")
                .defineInRange("migrationDayChance", 0.40, 0.0, 1.0);

        b.pop();

        b.comment("Wild dragon behaviour.").push("wild");

        // The spec stores this switch independently of the three below. The rule that turning it
        // off disables them is enforced only by the flocks, migrations and gatherings accessors.
        WILD_FLIGHT = b.comment("Replace Isle of Berk's endless circling with rest / fly / perch roaming.",
                        "Turning this off also turns off flocks, migrations and gatherings.")
                .define("roamingFlight", true);

        FLOCKS = b.comment("Wild dragons of one species fly together behind their alpha or eldest.")
                .define("flocks", true);

        MIGRATIONS = b.comment("Some mornings a flock near each player flies off and settles somewhere new.")
                .define("migrations", true);

        GATHERINGS = b.comment("Glowing wild dragons gather on high ground at night.")
                .define("nightGatherings", true);

        // Defined inside the wild section, so its key is wild.announceLegendaries, even though the
        // field is declared with the records settings.
        ANNOUNCE_LEGENDARIES = b.comment("Tell the whole server when a legendary dragon appears.")
                .define("announceLegendaries", true);

        b.pop();

        b.comment("Dragon life.").push("life");

        SCARS = b.comment("Badly hurt dragons get battle scars.")
                .define("battleScars", true);

        // The minimum of 1 means elderTicks is never below 24000. The maximum of 10000 gives
        // 240,000,000 ticks, which still fits in an int.
        ELDER_DAYS = b.comment("In-game days a tamed or bred adult must be loaded to become an Elder.")
                .defineInRange("elderDays", 20, 1, 10_000);

        // The range allows 0, which juvenileTicks turns into 0 ticks.
        JUVENILE_DAYS = b.comment("In-game days a dragon spends as a juvenile after growing up (0 skips it).")
                .defineInRange("juvenileDays", 1, 0, 100);

        b.pop();

        b.comment("Maiming: dragons losing a tail fin in a fight.").push("maiming");

        MAIMING = b.comment("Badly hurt dragons with tail fins (Furies, Night Lights, Speed Stingers) can lose one, and",
                        "can't fly until fitted with a Prosthetic Tail Fin. Injuries are not inherited.")
                .define("maiming", true);

        MAIM_CHANCE = b.comment("Chance a hit that brings a dragon's health down to the amount below takes a tail fin.")
                .defineInRange("maimChance", 0.5, 0.0, 1.0);

        // Measured in health points, not hearts: the default of 40.0 is 20 hearts.
        MAIM_BELOW = b.comment("Health (in points: 2 points = 1 heart) a dragon must be brought down to, or below,",
                        "to be maimed. Dragons whose most health is this or less can be maimed by any hit.")
                .defineInRange("maimAtHealth", 40.0, 0.0, 100_000.0);

        // Seconds, turned into ticks by maimCooldownTicks; the cap of 86400 becomes 1,728,000
        // ticks.
        MAIM_COOLDOWN = b.comment("Seconds after losing a tail fin before a dragon can lose the other.")
                .defineInRange("maimCooldownSeconds", 30, 0, 86_400);

        MAIM_TAMED_ONLY = b.comment("Only tamed dragons can be maimed (wild ones never are).")
                .define("tamedOnly", false);

        FIN_NEEDS_RIDER = b.comment("A prosthetic tail fin only lets a dragon fly with someone riding it, like Toothless.")
                .define("prostheticFinNeedsRider", true);

        b.pop();

        b.comment("Hybrids: babies of two different species.").push("hybrids");

        HYBRIDS = b.comment("Two dragons of different species in love near each other (with no mate of their own kind",
                        "about) breed: one parent, picked at random, lays its own kind of egg, and the baby is a hybrid.",
                        "Night Furies, Light Furies and Night Lights always breed among themselves Isle of Berk's way.")
                .define("hybridBreeding", true);

        HYBRIDS_FERTILE = b.comment("Hybrids can breed too (with their own kind or any other).")
                .define("hybridsFertile", true);

        HYBRID_LOOK = b.comment("How strongly a hybrid takes on its other species' proportions and size: 0 not at all,",
                        "1 fully (a half-Gronckle Night Fury would be exactly halfway between the two).")
                .defineInRange("hybridLook", 0.8, 0.0, 1.0);

        // The element check only accepts Strings. The "species+species" shape described in the
        // comment is not checked here.
        HYBRID_EXCLUDED = b.comment("Pairs of species that never make hybrids, as \"species+species\" (entity ids,",
                        "e.g. \"gronckle+skrill\"; an add-on dragon is species@model, e.g. \"gronckle@bewilderbeast\").",
                        "The furies are always left to Isle of Berk.")
                .defineList("excludedPairs", List.<String>of(), entry -> entry instanceof String);

        b.pop();

        b.comment("The Hidden World, reached with a Hidden World Map.").push("hiddenWorld");

        HIDDEN_WORLD_SPAWNING = b.comment("Wild dragons keep appearing around players in the Hidden World.")
                .define("dragonSpawning", true);

        // A count bounded to 0..200; 0 is allowed by the range.
        HIDDEN_WORLD_DRAGONS = b.comment("How many dragons it keeps within about 128 blocks of each player there.")
                .defineInRange("dragonsAround", 12, 0, 200);

        b.pop();

        b.comment("Records and messages.").push("records");

        TRACK_ORDINARY_MOBS = b.comment("Record the families of ordinary (non-dragon) mobs too.",
                        "Big animal farms can make the lineage file large; turn this off to only track dragons.")
                .define("trackOrdinaryMobs", true);

        // Blocks, from 0 to 4096; journalRange below has a narrower cap of 512.
        ANNOUNCE_RANGE = b.comment("Players within this many blocks hear about rare hatchings.")
                .defineInRange("hatchAnnounceRange", 64, 0, 4096);

        JOURNAL_RANGE = b.comment("Players within this many blocks of a dragon note it in their journal.")
                .defineInRange("journalRange", 32, 0, 512);

        b.pop();

        // Must run after the last pop, so every section is closed when the spec is built.
        SPEC = b.build();
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private Config()
    {
    }

    // ---- Access ---------------------------------------------------------
    //
    // Every accessor falls back to its default when the spec is not loaded,
    // so a missing value never takes the calling code down with it.

    private static <T> T get(ForgeConfigSpec.ConfigValue<T> value, Supplier<T> fallback)
    {
        // Shared by every accessor, so the catch below gives all of them the same behaviour when a
        // value cannot be read.
        try
        {
            return value.get();
        }
        catch (IllegalStateException | NullPointerException ignored)
        {
            // The fallback is only evaluated when the read throws one of these two exceptions; any
            // other exception still reaches the caller.
            return fallback.get();
        }
    }

    public static double alphaChance()
    {
        // Each fallback repeats the default passed to its define call. If one is changed without
        // the other, the value differs depending on whether the spec is loaded.
        return get(ALPHA_CHANCE, () -> 0.02);
    }

    public static double legendaryChance()
    {
        return get(LEGENDARY_CHANCE, () -> 0.0025);
    }

    public static double chimeraChance()
    {
        return get(CHIMERA_CHANCE, () -> 1.0 / 300.0);
    }

    public static double throwbackChance()
    {
        return get(THROWBACK_CHANCE, () -> 0.02);
    }

    public static double glowMutationChance()
    {
        return get(GLOW_MUTATION_CHANCE, () -> 0.04);
    }

    public static double twinChance()
    {
        return get(TWIN_CHANCE, () -> 0.04);
    }

    public static double migrationDayChance()
    {
        return get(MIGRATION_DAY_CHANCE, () -> 0.40);
    }

    public static boolean roamingFlight()
    {
        return get(WILD_FLIGHT, () -> true);
    }

    public static boolean flocks()
    {
        // Short-circuits: when roamingFlight is false, FLOCKS is never read and this returns false
        // whatever it is set to. migrations and gatherings work the same way.
        return roamingFlight() && get(FLOCKS, () -> true);
    }

    public static boolean migrations()
    {
        return roamingFlight() && get(MIGRATIONS, () -> true);
    }

    public static boolean gatherings()
    {
        return roamingFlight() && get(GATHERINGS, () -> true);
    }

    public static boolean announceLegendaries()
    {
        return get(ANNOUNCE_LEGENDARIES, () -> true);
    }

    public static boolean scars()
    {
        return get(SCARS, () -> true);
    }

    public static int elderTicks()
    {
        // Days times 24000 ticks per day. Example: the default of 20 days gives 480,000 ticks.
        return get(ELDER_DAYS, () -> 20) * 24000;
    }

    public static int juvenileTicks()
    {
        // Example: the default of 1 day gives 24000 ticks; a setting of 0 gives 0.
        return get(JUVENILE_DAYS, () -> 1) * 24000;
    }

    public static boolean maiming()
    {
        return get(MAIMING, () -> true);
    }

    public static double maimChance()
    {
        return get(MAIM_CHANCE, () -> 0.5);
    }

    public static double maimAtHealth()
    {
        // Returned in health points, as stored; no conversion to hearts.
        return get(MAIM_BELOW, () -> 40.0);
    }

    public static int maimCooldownTicks()
    {
        // Seconds times 20 ticks per second. Example: the default of 30 seconds gives 600 ticks.
        return get(MAIM_COOLDOWN, () -> 30) * 20;
    }

    public static boolean maimTamedOnly()
    {
        return get(MAIM_TAMED_ONLY, () -> false);
    }

    public static boolean finNeedsRider()
    {
        return get(FIN_NEEDS_RIDER, () -> true);
    }

    public static boolean hybridBreeding()
    {
        return get(HYBRIDS, () -> true);
    }

    public static boolean hybridsFertile()
    {
        return get(HYBRIDS_FERTILE, () -> true);
    }

    public static double hybridLook()
    {
        return get(HYBRID_LOOK, () -> 0.8);
    }

    /** Species pairs that never make hybrids, as "species+species" entity ids. */
    public static List<String> hybridExcludedPairs()
    {
        // Returns a new ArrayList on every call, so callers may modify it without touching the
        // config value. With no readable value it is empty.
        return new ArrayList<>(get(HYBRID_EXCLUDED, List::of));
    }

    public static boolean hiddenWorldSpawning()
    {
        return get(HIDDEN_WORLD_SPAWNING, () -> true);
    }

    public static int hiddenWorldDragons()
    {
        // Returns the stored count as is, from 0 to 200.
        return get(HIDDEN_WORLD_DRAGONS, () -> 12);
    }

    public static boolean trackOrdinaryMobs()
    {
        return get(TRACK_ORDINARY_MOBS, () -> true);
    }

    public static int announceRange()
    {
        return get(ANNOUNCE_RANGE, () -> 64);
    }

    public static int journalRange()
    {
        // Blocks, from 0 to 512 by the range in the spec.
        return get(JOURNAL_RANGE, () -> 32);
    }
}
