/*
 * Drives a scripted Hidden World tour from the client tick, enabled only when the system property
 * solvilor.preview is "hidden". It creates a creative world once from the title screen, then
 * counts ticks while a server and player exist and fires steps at fixed counts: enter at 100,
 * checks at 220, countEggs at 240, then one camera teleport every STEP ticks from START. enter
 * fills the shared VIEWS list that the later teleports and "READY" logs read by index. Every step
 * runs on the server thread through server(), which acts on the first listed player.
 */
package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.Fertility;
import com.solvilor.Genome;
import com.solvilor.Parents;
import com.solvilor.world.HiddenWorld;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side preview driver for the Hidden World: creates a creative test world from the title screen, sends the player
 * into the Hidden World, runs a few dragon and egg checks, moves the player through camera views over the cavern zones,
 * logging each view as ready, and finally travels back. Enabled with -Dsolvilor.preview=hidden.
 */
@Mod.EventBusSubscriber(modid = "solvilor", value = Dist.CLIENT)
public final class HiddenPreview
{
    /**
     * An absent property falls back to a value that is not "hidden", so the whole preview stays
     * off by default.
     */
    private static final boolean ON = "hidden".equals(System.getProperty("solvilor.preview", ""));
    /**
     * Set before the world is created, so a later return to the title screen never starts a second
     * world.
     */
    private static boolean created;
    /**
     * Counts only ticks after the world is joined, so all step timings are relative to joining.
     */
    private static int ticks;
    /**
     * Each entry is {x, y, z, yaw, pitch, label}: three Doubles, two Floats, then a String, in the
     * order the teleport lambda unboxes them.
     */
    private static final List<Object[]> VIEWS = new java.util.ArrayList<>();
    /**
     * Views teleport at START + k*STEP and log READY 200 ticks later, e.g. view 1 teleports at
     * tick 560 and logs at 760.
     */
    private static final int START = 300, STEP = 260;
    /** the spawned lineage egg, checked again in countEggs */
    private static net.minecraft.world.entity.Entity EGG;

    private HiddenPreview() {}

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event)
    {
        if (!ON || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        // The millisecond suffix gives each run a fresh world folder instead of reusing an old
        // one.
        if (!created && mc.f_91080_ instanceof TitleScreen)
        {
            created = true;
            RegistryAccess registries = RegistryAccess.m_206197_();
            String folder = "berk_hidden_" + System.currentTimeMillis();
            mc.m_205185_(folder,
                    new LevelSettings(folder, GameType.CREATIVE, false, Difficulty.NORMAL, true, new GameRules(), DataPackConfig.f_45842_),
                    registries,
                    WorldGenSettings.m_190050_(registries));
            // The world is not ready on this tick, so nothing else runs until the checks below
            // pass.
            return;
        }
        // Returning before the increment keeps ticks frozen while no server or player exists.
        if (mc.m_91092_() == null || mc.f_91074_ == null) return;
        ticks++;
        if (ticks == 100) server(mc, HiddenPreview::enter);
        if (ticks == 220) server(mc, HiddenPreview::checks);
        if (ticks == 240) server(mc, HiddenPreview::countEggs);

        // Before START this division gives a negative or meaningless index, so the START check in
        // the condition below must hold first.
        int view = (ticks - START) / STEP;
        if (ticks >= START && (ticks - START) % STEP == 0 && view < VIEWS.size())
        {
            Object[] v = VIEWS.get(view);
            // The casts unbox the stored Double and Float values; an entry built with a boxed
            // Integer would throw here.
            server(mc, p ->
            {
                p.m_150110_().f_35935_ = true;
                p.m_6885_();
                p.m_8999_(p.m_183503_(), (double) v[0], (double) v[1], (double) v[2], (float) v[3], (float) v[4]);
            });
        }
        // Gives the chunks around each view 200 ticks to load before the log marks it ready.
        if (ticks >= START + 200 && (ticks - START - 200) % STEP == 0 && (ticks - START - 200) / STEP < VIEWS.size())
            SolviLor.LOG.info("BERK HIDDEN VIEW {} READY: {}", (ticks - START - 200) / STEP, VIEWS.get((ticks - START - 200) / STEP)[5]);

        // With 8 views, end = 300 + 8*260 + 60 = 2440, which is 120 ticks after the last READY
        // log; the return is logged at 2500.
        int end = START + VIEWS.size() * STEP + 60;
        // An empty VIEWS list means enter stopped early, so the count and the trip back are
        // skipped.
        if (!VIEWS.isEmpty() && ticks == end)
        {
            server(mc, p ->
            {
                net.minecraft.server.level.ServerLevel level = p.m_183503_();
                // The search box reaches 160 blocks sideways and 300 vertically around the player.
                int dragons = level.m_6443_(net.minecraft.world.entity.Mob.class,
                        p.m_142469_().m_82377_(160, 300, 160), HiddenWorld::isDragon).size();
                SolviLor.LOG.info("BERK HIDDEN dragons around the player at {} now: {}", p.m_142538_(), dragons);
                java.util.Map<String, Integer> kinds = new java.util.TreeMap<>();
                int all = 0;
                // Scans every entity in the level, unlike the box above, and tallies dragons by
                // registry path; the TreeMap keeps the logged kinds sorted.
                for (net.minecraft.world.entity.Entity e : level.m_8583_())
                    if (HiddenWorld.isDragon(e)) { all++; kinds.merge(e.m_6095_().getRegistryName().m_135815_(), 1, Integer::sum); }
                SolviLor.LOG.info("BERK HIDDEN dragons in the whole Hidden World: {} {}", all, kinds);
                HiddenWorld.travel(p);
            });
        }
        if (!VIEWS.isEmpty() && ticks == end + 60) server(mc, p ->
                SolviLor.LOG.info("BERK HIDDEN back in {} at {}",
                        p.f_19853_.m_46472_().m_135782_(), p.m_142538_()));
    }

    private static void server(Minecraft mc, Consumer<ServerPlayer> work)
    {
        // Queues the work on the server's executor, so it runs after this client tick rather than
        // inside it, and it needs at least one listed player.
        mc.m_91092_().execute(() -> work.accept(mc.m_91092_().m_6846_().m_11314_().get(0)));
    }

    private static void enter(ServerPlayer player)
    {
        SolviLor.LOG.info("BERK HIDDEN leaving {} at {}", player.f_19853_.m_46472_().m_135782_(), player.m_142538_());
        HiddenWorld.travel(player);
        SolviLor.LOG.info("BERK HIDDEN arrived in {} at {}",
                player.f_19853_.m_46472_().m_135782_(), player.m_142538_());
        net.minecraft.server.level.ServerLevel level = player.m_183503_();
        // The view search depends on this generator's shape, so any other generator logs an error
        // and leaves VIEWS empty.
        if (!(level.m_7726_().m_8481_() instanceof com.solvilor.world.HiddenWorldGenerator gen))
        {
            SolviLor.LOG.error("BERK HIDDEN not the Hidden World generator: {}", level.m_7726_().m_8481_());
            return;
        }
        var shape = gen.shape();
        int px = player.m_146903_(), pz = player.m_146907_();
        // Slots 0 to 2 are indexed by zone ordinal and slot 3 marks the pillar; the search ends
        // once all four are set.
        boolean[] found = new boolean[4];
        // Walks rings 24 blocks apart out to 3000 blocks, taking 16 samples per ring at 22.5
        // degree steps; at r = 24 and angle 4 the cosine term truncates to 0, giving (px, pz +
        // 24).
        for (int r = 0; r < 3000 && !(found[0] && found[1] && found[2] && found[3]); r += 24)
            for (int angle = 0; angle < 16; angle++)
            {
                int x = px + (int) (Math.cos(angle * Math.PI / 8) * r);
                int z = pz + (int) (Math.sin(angle * Math.PI / 8) * r);
                int floor = shape.floor(x, z);
                var zone = shape.zone(x, z);
                // A pillar sample is taken before the zone test, so a strong pillar never counts
                // as a zone view, and each zone view needs pillar below 0.5.
                if (shape.pillar(x, z) > 0.9 && !found[3])
                {
                    found[3] = true;
                    VIEWS.add(new Object[]{x + 70.0, floor + 60.0, (double) z, 90f, 10f, "pillar (" + zone + ")"});
                }
                else if (!found[zone.ordinal()] && shape.pillar(x, z) < 0.5
                        && (zone == com.solvilor.world.CavernShape.Zone.LAVA ? floor < 32 : floor > 40))
                {
                    found[zone.ordinal()] = true;
                    // The camera sits 30 blocks toward -z at yaw 0, facing back toward the spot;
                    // the 36 minimum keeps it above low lava floors.
                    VIEWS.add(new Object[]{(double) x, Math.max(floor, 36) + 18.0, z - 30.0, 0f, 20f, zone.name().toLowerCase(java.util.Locale.ROOT)});
                    VIEWS.add(new Object[]{(double) x, Math.max(floor, 36) + 120.0, z - 90.0, 0f, 8f, zone.name().toLowerCase(java.util.Locale.ROOT) + " from high up"});
                }
            }
        // Put at index 0 after the search so the arrival spot is the first teleport, at tick
        // START, with 1.6 added to reach eye height.
        VIEWS.add(0, new Object[]{player.m_20185_(), player.m_20186_() + 1.6, player.m_20189_(), 0f, 0f, "arrival"});
        SolviLor.LOG.info("BERK HIDDEN views: {}", VIEWS.size());
    }

    /** checks around the arrival point: two night furies missing the left tail fin, one plain and one with the auto fin,
     * plus a lineage egg set to twin */
    private static void checks(ServerPlayer player)
    {
        net.minecraft.server.level.ServerLevel level = player.m_183503_();
        int dragons = level.m_6443_(net.minecraft.world.entity.Mob.class,
                player.m_142469_().m_82377_(160, 300, 160), HiddenWorld::isDragon).size();
        SolviLor.LOG.info("BERK HIDDEN dragons around the arrival: {}", dragons);
        // one dragon with the plain prosthetic fin and one with the auto fin
        var type = net.minecraftforge.registries.ForgeRegistries.ENTITIES.getValue(
                new net.minecraft.resources.ResourceLocation("isleofberk", "night_fury"));
        // Runs twice: false spawns the plain fin dragon 4 blocks toward -x, true the auto fin one
        // 4 blocks toward +x, both 6 blocks toward +z.
        for (boolean auto : new boolean[]{false, true})
        {
            net.minecraft.world.entity.Entity e = type.m_20615_(level);
            // A type that does not create a Mob is skipped without a log entry.
            if (!(e instanceof net.minecraft.world.entity.Mob dragon)) continue;
            dragon.m_7678_(player.m_20185_() + (auto ? 4 : -4), player.m_20186_(), player.m_20189_() + 6, 0, 0);
            level.m_7967_(dragon);
            // The same single bit marks the limb as lost and as replaced, and BerkAutoFins gets it
            // only on the auto pass.
            int fin = com.solvilor.Limbs.Limb.LEFT_TAIL_FIN.bit();
            dragon.getPersistentData().m_128405_("BerkLimbsLost", fin);
            dragon.getPersistentData().m_128405_("BerkProsthetics", fin);
            dragon.getPersistentData().m_128405_("BerkAutoFins", auto ? fin : 0);
            // set the unridden dragon flying through reflection
            try
            {
                // Looks the method up by name at run time; getMethod finds only public methods,
                // and a failure just logs a warning and moves on.
                dragon.getClass().getMethod("setIsFlying", boolean.class).invoke(dragon, true);
            }
            catch (ReflectiveOperationException ex)
            {
                SolviLor.LOG.warn("no setIsFlying", ex);
            }
            SolviLor.LOG.info("BERK HIDDEN {} fin, unridden, flying: {}",
                    auto ? "auto" : "plain", com.solvilor.IobBridge.isFlying(dragon));
        }

        var eggType = net.minecraftforge.registries.ForgeRegistries.ENTITIES.getValue(
                new net.minecraft.resources.ResourceLocation("isleofberk", "night_fury_egg"));
        net.minecraft.world.entity.Entity egg = eggType.m_20615_(level);
        if (egg != null)
        {
            egg.m_7678_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_() + 2, 0, 0);
            net.minecraft.nbt.CompoundTag parentage = Parents.make(java.util.UUID.randomUUID(), java.util.UUID.randomUUID());
            // wild genes from a fixed seed
            net.minecraft.nbt.CompoundTag genes = new net.minecraft.nbt.CompoundTag();
            // Seed 3 makes the egg's wild alleles the same on every run, so the logged genes can
            // be compared.
            genes.m_128365_("Alleles", Genome.wild(new java.util.Random(3)));
            parentage.m_128365_("Genes", genes);
            Parents.set(egg, parentage);
            // The tag is set before the egg joins the level.
            egg.getPersistentData().m_128379_("SolviLorSeen", true);
            boolean added = level.m_7967_(egg);
            SolviLor.LOG.info("BERK HIDDEN egg added {} alive {} in world {} at {}",
                    added, egg.m_6084_(), egg.isAddedToWorld(), egg.m_142538_());
            // force twinning on the next tick
            Fertility.twinNextTick(egg);
            // Kept so countEggs, 20 ticks later, can look around this same egg.
            EGG = egg;
        }
    }

    /** a while after the spawn: was the lone lineage egg twinned, and what did the twins inherit */
    private static void countEggs(ServerPlayer player)
    {
        // Nothing was stored if checks did not spawn an egg, so there is nothing to count.
        if (EGG == null) return;
        SolviLor.LOG.info("BERK HIDDEN egg now alive {} removed {} at {}",
                EGG.m_6084_(), EGG.m_146911_(), EGG.m_142538_());
        // Counts every entity of the egg's type within 3 blocks of it, the original included, so a
        // twinned egg should give 2.
        List<net.minecraft.world.entity.Entity> eggs =
                player.m_183503_().m_6249_(null, EGG.m_142469_().m_82400_(3),
                        e -> e.m_6095_() == EGG.m_6095_());
        SolviLor.LOG.info("BERK HIDDEN eggs after twinning: {}", eggs.size());
        for (net.minecraft.world.entity.Entity e : eggs)
        {
            // Reads Twins, Health and Eyes from each egg's Genes compound to show what the twins
            // inherited.
            net.minecraft.nbt.CompoundTag g = Parents.of(e).m_128469_("Genes");
            SolviLor.LOG.info("BERK HIDDEN egg twins {} health {} eyes '{}'",
                    g.m_128461_("Twins"), g.m_128469_("Alleles").m_128457_("Health"),
                    g.m_128469_("Alleles").m_128461_("Eyes"));
        }
    }
}
