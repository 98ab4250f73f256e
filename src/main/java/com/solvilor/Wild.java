/*
 * Server-side world behaviour for wild dragons, run through per-dragon calls and a server tick
 * handler. roll decides once per dragon, through a persistent flag, whether she becomes a
 * legendary or an alpha. makeAlpha and makeLegendary write persistent tags, reapply stats and push
 * the new looks to watchers. Every 200 ticks, the tick handler refreshes per-dimension night
 * gathering spots, which gathering() hands out to glowing dragons. It also starts at most one
 * migration a day by writing target and deadline tags, which migration() reads back and clears
 * when they expire. The gathering list and the day's migration state live in static fields that
 * are reset when the server stops.
 */
package com.solvilor;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The world the dragons live in.
 *
 * Wild dragons do not hang around where they spawned. At night the ones that glow gather at places
 * near the players; by day those are gone. Some mornings a flock of one kind sets out for somewhere
 * new. And now and then a wild dragon is born an alpha or a legendary.
 */
@Mod.EventBusSubscriber(modid = "solvilor")
public final class Wild
{

    private Wild() {}

    public static boolean isAlpha(Entity dragon)
    {
        return DragonData.isAlpha(dragon);
    }

    public static boolean isLegendary(Entity dragon)
    {
        return DragonData.isLegendary(dragon);
    }

    /** How much a dragon grows for her reputation. */
    public static float sizeBonus(boolean alpha, boolean legendary)
    {
        // Legendary is checked first, so a dragon that is both gets 1.25, not 1.35; a dragon that
        // is neither gets 1.0.
        return legendary ? 1.25f : alpha ? 1.35f : 1.0f;
    }

    /** A grown dragon that is not tame and not an egg. */
    public static boolean isWild(Entity entity)
    {
        // All four tests must hold; the egg test comes from Kinds.isEggEntity and the dragon test
        // from Genes.isDragon.
        return entity instanceof TamableAnimal tamable
            && !tamable.m_21824_() && !tamable.m_6162_()
            && !Kinds.isEggEntity(entity)
            && Genes.isDragon(entity);
    }

    // ---- Being born ----

    /** Spawned dragons sometimes become alphas or legendaries. Decided once, from a per-dragon flag. */
    static void roll(ServerLevel level, Mob dragon)
    {
        CompoundTag data = dragon.getPersistentData();
        // Skips dragons that were already rolled, are not wild, or have parents according to
        // Parents.of. The flag is set before the draw, so a dragon is never rolled twice, even
        // when both chances miss.
        if (data.m_128471_("BerkWildRolled") || !isWild(dragon) || Parents.of(dragon) != null) return;
        data.m_128379_("BerkWildRolled", true);

        // One draw covers both outcomes on a cumulative scale. With a legendary chance of 0.01 and
        // an alpha chance of 0.05, a draw of 0.005 makes a legendary, 0.03 makes an alpha, and
        // 0.07 makes nothing.
        double roll = RANDOM.nextDouble();
        double legendaryChance = Config.legendaryChance();
        if (roll < legendaryChance) makeLegendary(level, dragon);
        else if (roll < legendaryChance + Config.alphaChance()) makeAlpha(level, dragon);
    }

    static void makeAlpha(ServerLevel level, Mob leader)
    {
        leader.getPersistentData().m_128379_("BerkAlpha", true);
        Traits.applyStats(leader);
        resend(leader);

        // An alpha does not travel alone: two to four of her kind spawn around her.
        int pack = 2 + RANDOM.nextInt(3);
        for (int i = 0; i < pack; i++)
        {
            // A fresh entity of the leader's type; one that is not a Mob is dropped.
            Entity made = leader.m_6095_().m_20615_(level);
            if (!(made instanceof Mob follower)) continue;

            // Each follower lands up to 8 blocks off on each axis (nextInt(17) - 8 gives -8 to 8),
            // at the heightmap top there. A spot whose x>>4, z>>4 check fails is skipped, so fewer
            // followers than rolled may appear.
            double x = leader.m_20185_() + RANDOM.nextInt(17) - 8;
            double z = leader.m_20189_() + RANDOM.nextInt(17) - 8;
            if (!level.m_7232_((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4)) continue;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));

            follower.m_7678_(x, y, z, RANDOM.nextFloat() * 360, 0);
            // Followers are marked rolled before they are added, so they never roll to become
            // alphas or legendaries themselves.
            follower.getPersistentData().m_128379_("BerkWildRolled", true);
            follower.m_6518_(level, level.m_6436_(follower.m_142538_()), MobSpawnType.EVENT, null, null);
            level.m_7967_(follower);
        }

        for (ServerPlayer player : level.m_6907_())
        {
            // Only players inside the distance bound get the gold alpha notice naming the leader's
            // species.
            if (player.m_20280_(leader) > 16384) continue;
            player.m_5661_(Text.of("alpha", Species.label(Species.of(leader))).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    // The colours a legendary can glow in.
    private static final int[] LEGEND_COLOURS = {0xFFD24C, 0xF4F8FF, 0xFF3050, 0x3CFF8C, 0xB060FF, 0x40E8FF};

    /**
     * Names are drawn uniformly and independently, so two legendaries can share a name.
     */
    private static final String[] LEGEND_NAMES = {
        "Stormheart", "Emberqueen", "Frostfang", "Nightbloom", "Sunscale", "Moonwhisper",
        "Thunderjaw", "Ashenwing", "Starfall", "Duskfire", "Tidecaller", "Gloomspire"};

    static void makeLegendary(ServerLevel level, Mob dragon)
    {
        CompoundTag data = dragon.getPersistentData();
        data.m_128379_("BerkLegendary", true);

        // A legendary glows in a colour and style of her own, from a seed of her own.
        CompoundTag glow = new CompoundTag();
        // Seed, colour and style (0, 1 or 2) are drawn once here and kept together in persistent
        // data under BerkLegendGlow.
        glow.m_128356_("Seed", RANDOM.nextLong());
        glow.m_128405_("Color", LEGEND_COLOURS[RANDOM.nextInt(LEGEND_COLOURS.length)]);
        glow.m_128405_("Style", RANDOM.nextInt(Nature.SPARK_STYLES));
        data.m_128365_("BerkLegendGlow", glow);

        // A name too, and she no longer despawns.
        String name = LEGEND_NAMES[RANDOM.nextInt(LEGEND_NAMES.length)];
        dragon.m_6593_(new TextComponent(name));
        dragon.m_21530_();

        Traits.applyStats(dragon);
        resend(dragon);

        String species = Species.label(Species.of(dragon));
        MinecraftServer server = level.m_142572_();
        // The flag, glow, name and stats are applied regardless of this setting; only the
        // broadcast and the sound depend on it.
        if (!Config.announceLegendaries()) return;
        server.m_6846_().m_11264_(
            Text.of("legendary", species, name,
                Math.round(dragon.m_20185_() / 50) * 50L, Math.round(dragon.m_20189_() / 50) * 50L)
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), ChatType.SYSTEM, Util.f_137441_);
        // The sound plays for every player on the server, wherever they are.
        for (ServerPlayer player : server.m_6846_().m_11314_())
            player.m_6330_(SoundEvents.f_11894_, SoundSource.MASTER, 0.4f, 1.3f);
    }

    private static void resend(Mob dragon)
    {
        // Her size and looks changed; refit her and tell those watching.
        dragon.m_6210_();
        CompoundTag genes = Looks.of(dragon);
        // Genes are sent only when Looks.of returns a tag; the refit call above runs either way.
        if (genes != null) Network.sendGenesToWatchers(dragon, genes);
    }

    /**
     * Noting which dragons players have seen.
     *
     * Any wild dragon within the journal range of a player counts as seen: her species, her variant,
     * and whether she is an alpha or a legendary.
     */
    static void sighted(ServerLevel level, Mob dragon)
    {
        // Lineage data, species and variant are fetched lazily at the first player in range and
        // reused for the rest, so a dragon with nobody near costs only the distance checks.
        LineageData lineage = null;
        double range = Config.journalRange();
        ResourceLocation species = null;
        String variant = null;

        for (ServerPlayer player : level.m_6907_())
        {
            // Distance is compared against range * range, so a journal range of 32 admits squared
            // distances up to 1024.
            if (player.m_5833_() || player.m_20280_(dragon) > range * range) continue;

            if (lineage == null)
            {
                lineage = LineageData.get(level.m_142572_());
                species = Species.of(dragon);
                variant = IobBridge.variantName(dragon);
            }

            var id = player.m_142081_();
            lineage.collect(id, "species_" + species);
            // Variant entries combine the entity type's registry name with the variant name; an
            // empty variant records nothing.
            if (!variant.isEmpty()) lineage.collect(id, "variant_" + dragon.m_6095_().getRegistryName() + "/" + variant);
            if (isAlpha(dragon)) lineage.collect(id, "special_alpha");
            if (isLegendary(dragon)) lineage.collect(id, "special_legendary");
        }
    }

    // ---- Gatherings, migrations ----

    /** Whether the night is out. */
    static boolean isNight(Level level)
    {
        // Time is taken modulo 24000: 37000 becomes 13000, which counts as night, and 23000
        // already does not.
        long time = level.m_46468_() % 24000;
        return time >= 13000 && time < 23000;
    }

    /** Where a dragon with a migration in her sets out for. Null standing still. */
    @Nullable
    static Vec3 migration(Mob dragon)
    {
        CompoundTag data = dragon.getPersistentData();
        // A dragon without BerkMigrateUntil has no migration, and one past its deadline has the
        // migration cleared by this call.
        if (!data.m_128441_("BerkMigrateUntil")) return null;
        if (dragon.f_19853_.m_46467_() > data.m_128454_("BerkMigrateUntil"))
        {
            endMigration(dragon);
            return null;
        }
        // The target keeps the dragon's current height, so the migration sets only a horizontal
        // heading.
        return new Vec3(data.m_128459_("BerkMigrateX"), dragon.m_20186_(), data.m_128459_("BerkMigrateZ"));
    }

    /** When a dragon's migration is spent, the place it reached is her home now. */
    static void endMigration(Mob dragon)
    {
        CompoundTag data = dragon.getPersistentData();
        data.m_128473_("BerkMigrateX");
        data.m_128473_("BerkMigrateZ");
        data.m_128473_("BerkMigrateUntil");
        // The position at the moment of expiry becomes BerkHomeX/Z, whether or not the target was
        // reached.
        data.m_128347_("BerkHomeX", dragon.m_20185_());
        data.m_128347_("BerkHomeZ", dragon.m_20189_());
    }

    /** A dragon that shines is one that gathers: her own light, or the sparks she carries. */
    static boolean glows(Mob dragon)
    {
        if (isLegendary(dragon)) return true;

        // Sparks (a list of compound tags, type 10). A dragon carrying them glows.
        CompoundTag genes = Genes.of(dragon);
        if (genes != null && !genes.m_128437_("Sparks", 10).isEmpty()) return true;

        // And some species glow by nature.
        ResourceLocation type = dragon.m_6095_().getRegistryName();
        // Only the registry path is matched, so the type's namespace does not matter.
        return type != null && GLOWING.contains(type.m_135815_());
    }

    private static final java.util.Set<String> GLOWING = java.util.Set.of(
        "night_fury", "light_fury", "night_light");

    /**
     * Each spot is tied to one dimension, and every lookup and removal filters on it.
     */
    private record Gathering(ResourceKey<Level> dimension, BlockPos pos) {}

    /**
     * Written by the tick handler, read by gathering(), and emptied when the server stops.
     */
    private static final java.util.List<Gathering> GATHERINGS = new java.util.ArrayList<>();

    /**
     * The day number for which the migration roll was last made; -1 forces a new roll at the next
     * check.
     */
    private static long migrationDay = -1;
    /**
     * Whether today was chosen for a migration, and whether it has already happened; both are
     * reset whenever the day changes.
     */
    private static boolean migrationToday;
    private static boolean migrationDone;

    private static final java.util.Random RANDOM = new java.util.Random();

    /**
     * Where a glowing dragon goes at night: the nearest gathering in her dimension, within 128 blocks.
     * Null when there is none, by day, or when she does not glow.
     */
    @Nullable
    static Vec3 gathering(Mob dragon)
    {
        // The cheap checks run first; glows() reads genes, so it runs only at night, with
        // gatherings on and some spot known.
        if (GATHERINGS.isEmpty() || !Config.gatherings() || !isNight(dragon.f_19853_)) return null;
        if (!glows(dragon)) return null;

        Gathering best = null;
        // The search starts at the 128-block limit squared, so spots farther out are never chosen;
        // on a tie, the earlier spot is kept.
        double nearest = 128 * 128;
        for (Gathering g : GATHERINGS)
        {
            if (!g.dimension.equals(dragon.f_19853_.m_46472_())) continue;
            double d = dragon.m_20238_(Vec3.m_82539_(g.pos));
            if (d < nearest)
            {
                nearest = d;
                best = g;
            }
        }
        return best != null ? Vec3.m_82539_(best.pos) : null;
    }

    /** Places for dragons to gather, and migrations for them to do. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        // Only the END phase is handled, and then only when the server's tick count is a multiple
        // of 200.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % 200 != 0) return;

        for (ServerLevel level : server.m_129785_()) gatherings(level);
        // Migrations are decided once for the whole server, not once per level.
        migrations(server);
    }

    private static void gatherings(ServerLevel level)
    {
        // By day, or with gatherings switched off, every spot in this dimension is dropped, so
        // spots never last into the next night.
        if (!isNight(level) || !Config.gatherings())
        {
            GATHERINGS.removeIf(g -> g.dimension.equals(level.m_46472_()));
            return;
        }

        for (ServerPlayer player : level.m_6907_())
        {
            // A player near a gathering already has one.
            if (GATHERINGS.stream().anyMatch(g -> g.dimension.equals(level.m_46472_())
                && g.pos.m_123331_(player.m_142538_()) < 120 * 120)) continue;

            // A spot 30 to 70 blocks out, not over fluid: the highest of a dozen tries.
            BlockPos best = null;
            for (int attempt = 0; attempt < 12; attempt++)
            {
                double angle = RANDOM.nextDouble() * Math.PI * 2;
                // The distance is 30 plus 0 to 40, so 30 to 70 blocks, cast at a random angle from
                // the player's current position.
                double distance = 30 + RANDOM.nextInt(41);
                int x = (int) (player.m_20185_() + Math.cos(angle) * distance);
                int z = (int) (player.m_20189_() + Math.sin(angle) * distance);
                if (!level.m_7232_(x >> 4, z >> 4)) continue;

                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                if (!level.m_6425_(pos.m_7495_()).m_76178_()) continue;

                // The highest surface among the valid tries wins; if all twelve fail, the player
                // gets no spot this time.
                if (best == null || y > best.m_123342_()) best = pos;
            }
            if (best == null) continue;

            // Only where a wild glowing dragon is near enough to come.
            BlockPos spot = best;
            // The spot is widened by 128 on every side, the same reach that gathering() allows a
            // dragon.
            boolean anyone = !level.m_6443_(Mob.class,
                new AABB(spot).m_82400_(128), m -> isWild(m) && glows(m)).isEmpty();
            if (!anyone) continue;

            GATHERINGS.add(new Gathering(level.m_46472_(), spot));
            // The notice goes only to the player the spot was made for.
            player.m_5661_(Text.of("gathering").m_130940_(ChatFormatting.AQUA), true);
        }
    }

    private static void migrations(MinecraftServer server)
    {
        // The day is time / 24000, so a time of 50000 is day 2 at hour 2000, inside the 1000 to
        // 6000 window.
        long time = server.m_129783_().m_46468_();
        long day = time / 24000;
        if (day != migrationDay)
        {
            migrationDay = day;
            // The roll happens once, at the first check of a new day, and migrationDone is cleared
            // along with it.
            migrationToday = Config.migrations() && RANDOM.nextDouble() < Config.migrationDayChance();
            migrationDone = false;
        }

        long hour = time % 24000;
        // Runs only inside the window on a chosen day. The done flag is set before any work, so
        // the day's migration is spent even if no flock is found.
        if (!migrationToday || migrationDone || hour < 1000 || hour > 6000) return;
        migrationDone = true;

        for (ServerLevel level : server.m_129785_())
        {
            // Dragons already sent off in this level are excluded from later players' searches, so
            // players whose areas overlap never re-route a flock.
            java.util.Set<java.util.UUID> moved = new java.util.HashSet<>();

            for (ServerPlayer player : level.m_6907_())
            {
                // Wild fliers near the player that have not set out already.
                java.util.List<Mob> wild = level.m_6443_(Mob.class, player.m_142469_().m_82400_(96),
                    m -> Wild.isWild(m) && RoamGoal.flies(m) && !moved.contains(m.m_142081_()));
                if (wild.isEmpty()) continue;

                // One of them makes the decision, and the flock of her species moves with her:
                // 400 blocks out, in any direction.
                Mob leader = wild.get(RANDOM.nextInt(wild.size()));
                ResourceLocation species = Species.of(leader);

                double angle = RANDOM.nextDouble() * Math.PI * 2;
                double x = leader.m_20185_() + Math.cos(angle) * 400;
                double z = leader.m_20189_() + Math.sin(angle) * 400;
                long until = level.m_46467_() + 3600; // three minutes

                java.util.List<Mob> flock = level.m_6443_(Mob.class, leader.m_142469_().m_82400_(40),
                    m -> Wild.isWild(m) && Species.of(m).equals(species) && !moved.contains(m.m_142081_()));

                // Every flock member gets the same target and deadline, so they set out together
                // and stop together.
                for (Mob m : flock)
                {
                    CompoundTag data = m.getPersistentData();
                    data.m_128347_("BerkMigrateX", x);
                    data.m_128347_("BerkMigrateZ", z);
                    data.m_128356_("BerkMigrateUntil", until);
                    // BerkSpooked is set alongside the migration tags on every flock member.
                    data.m_128379_("BerkSpooked", true);
                    moved.add(m.m_142081_());
                }

                player.m_5661_(Text.of("migration", Species.label(species)).m_130940_(ChatFormatting.AQUA), true);
                player.m_6330_(SoundEvents.f_11893_, SoundSource.NEUTRAL, 0.8f, 0.8f);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event)
    {
        // Resetting migrationDay to -1 makes the next server roll its first day afresh, and no
        // gathering carries over.
        GATHERINGS.clear();
        migrationDay = -1;
    }

}
