/*
 * Drives a scripted, tick-timed preview on the client. Once the title screen shows, it creates a
 * fresh creative world, then counts client ticks and hands each timed step to the integrated
 * server through server(). setUp builds the breeding pairs and the pure/hybrid rows and fills
 * VIEWS. eggs reports the eggs near each pair at ticks 200 and 1100, each entry of VIEWS is
 * applied at its own tick, and flightTest runs after the last view. BREEDERS, VIEWS and rider are
 * static state written by server work and read by later steps, so the fixed tick order is what
 * keeps them filled before use.
 */
package com.solvilor.client;

import com.solvilor.SolviLor;
import com.solvilor.Config;
import com.solvilor.CrossBreeding;
import com.solvilor.Genes;
import com.solvilor.Genome;
import com.solvilor.Hybrid;
import com.solvilor.IobBridge;
import com.solvilor.Kinds;
import com.solvilor.Limbs;
import com.solvilor.Maiming;
import com.solvilor.Parents;
import com.solvilor.Variants;
import com.solvilor.WingedFlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.TextComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.DataPackConfig;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A scripted preview of cross-breeding and hybrid looks: it creates a fresh world,
 * sets up breeding pairs and rows of pure dragons next to their hybrids, moves the
 * camera through a list of views and finally flies a winged hybrid.
 * Starts automatically with {@code -Dsolvilor.preview=hybrid}.
 */
@Mod.EventBusSubscriber(modid = "solvilor", value = Dist.CLIENT)
public final class HybridPreview {
    /**
     * Read once when the class loads. Only the exact value hybrid turns the preview on, and an
     * absent property reads as empty, so the preview stays off.
     */
    private static final boolean ON = "hybrid".equals(System.getProperty("solvilor.preview", ""));
    /**
     * Height that every dragon and camera position is measured from; platforms are laid one block
     * below it.
     */
    private static final int Y = 230;

    /** two species per pair, and whether a hybrid egg is expected */
    private static final Object[][] PAIRS = {
        {"gronckle", "night_fury", true},
        {"deadly_nadder", "monstrous_nightmare", true},
        {"night_fury", "light_fury", false},
        {"speed_stinger", "night_fury", true},
        {"monstrous_nightmare@stormcutter", "deadly_nadder", false},
        {"gronckle@bewilderbeast", "night_fury", true},
    };

    /** base, donor, swapped regions, flying */
    private static final Object[][] SHOW = {
        {"night_fury", "gronckle@bewilderbeast", "head,wings", false},
        {"gronckle@bewilderbeast", "night_fury", "wings,tail", false},
        {"deadly_nadder", "monstrous_nightmare@stormcutter", "wings", false},
        {"gronckle@rumblehorn", "skrill", "wings,head", false},
        {"speed_stinger", "gronckle@hotburple", "wings", true},
    };

    /** camera XYZ + yaw + pitch per screenshot, in the order the shots are taken */
    private static final List<double[]> VIEWS = new ArrayList<>();
    /**
     * Entity ids of the pair dragons in spawn order, two per pair: index 2i is the first species
     * of PAIRS[i] and 2i + 1 the second, which eggs relies on.
     */
    private static final List<UUID> BREEDERS = new ArrayList<>();

    /** tick of the first view and ticks between views */
    private static final int START = 400;
    /**
     * With START 400 and STEP 120, view n is applied at tick 400 + 120n and reported ready 100
     * ticks later, so the 11 views built from SHOW are placed from tick 400 to tick 1600.
     */
    private static final int STEP = 120;
    /**
     * Guards world creation so it happens once, even though the title screen is still showing on
     * many ticks before the world loads.
     */
    private static boolean created;
    /**
     * Counts only ticks on which an integrated server and a player exist, so every timed step is
     * measured from the world being loaded.
     */
    private static int ticks;
    /** the dragon ridden in the flight test */
    private static UUID rider;

    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private HybridPreview() {}

    /**
     * Runs once per client tick, in the END phase only, and drives the whole script from the tick
     * counter; every step that touches the world is queued to the server rather than done here.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (!ON || event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // The timestamped name puts each run in a new creative, peaceful world.
        if (!created && mc.f_91080_ instanceof TitleScreen) {
            created = true;
            RegistryAccess registry = RegistryAccess.m_206197_();
            String name = "berk_hybrid_" + System.currentTimeMillis();
            mc.m_205185_(name,
                    new LevelSettings(name, GameType.CREATIVE, false, Difficulty.PEACEFUL,
                            true, new GameRules(), DataPackConfig.f_45842_),
                    registry, WorldGenSettings.m_190050_(registry));
            // Returns so that counting starts only on later ticks, once the world has loaded.
            return;
        }
        // While the world loads, or after it is left, no tick is counted and no step runs.
        if (mc.m_91092_() == null || mc.f_91074_ == null) {
            return;
        }
        ticks++;
        // The scene is built at tick 100; VIEWS stays empty until this work has run on the server.
        if (ticks == 100) {
            server(mc, player -> setUp(player));
        }
        // Eggs are reported twice: at tick 200 as early and at tick 1100 as late.
        if (ticks == 200 || ticks == 1100) {
            boolean late = ticks == 1100;
            server(mc, player -> eggs(player, late));
        }
        // Index of the view due now. For example, tick 640 gives (640 - 400) / 120 = 2 with no
        // remainder, so view 2 is applied; ticks before START are rejected by the ticks >= START
        // check.
        int shot = (ticks - START) / STEP;
        if (ticks >= START && (ticks - START) % STEP == 0 && shot < VIEWS.size()) {
            double[] v = VIEWS.get(shot);
            // The camera is the player itself: flying is switched on and the abilities update is
            // pushed before the teleport, so the player hangs at the view position with the stored
            // yaw and pitch.
            server(mc, player -> {
                player.m_150110_().f_35935_ = true;
                player.m_6885_();
                player.m_8999_(player.m_183503_(), v[0], v[1], v[2],
                        (float) v[3], (float) v[4]);
            });
        }
        // Logs each view as ready 100 ticks after its teleport; for example, view 0 is placed at
        // tick 400 and reported at tick 500.
        if (ticks >= START + 100 && (ticks - START - 100) % STEP == 0
                && (ticks - START - 100) / STEP < VIEWS.size()) {
            SolviLor.LOG.info("BERK HYBRID VIEW {} READY", (ticks - START - 100) / STEP);
        }
        // Flight starts at whichever is later, tick 1200 or 40 ticks after the last view's slot;
        // with 11 views that is 400 + 1320 + 40 = 1760.
        int flight = Math.max(START + 800, START + VIEWS.size() * STEP + 40);
        // Skipped while VIEWS is empty, that is, before setUp has filled it. After that,
        // flightTest is called every tick with a time relative to the flight start, which is
        // negative until the flight begins.
        if (!VIEWS.isEmpty()) {
            flightTest(mc, ticks - flight);
        }
    }

    /**
     * Rides a speed stinger with night fury wings: climbs, cruises, has its left tail
     * fin maimed in mid-air and climbs again, logging the flight state along the way.
     */
    private static void flightTest(Minecraft mc, int t) {
        // At t = 0 the whole flight scene is built on the server, 400 blocks east (+x) of wherever
        // the player stands at that moment.
        if (t == 0) {
            server(mc, player -> {
                ServerLevel level = player.m_183503_();
                // Floored so that the platform and the spawn point line up with block coordinates.
                double cx = Math.floor(player.m_20185_()) + 400, cz = Math.floor(player.m_20189_());
                platform(level, cx, cz, 10, 10);
                Mob dragon = make(level, "speed_stinger", cx, cz, 0f);
                CompoundTag genes = new CompoundTag();
                // Half speed stinger and half night fury in ancestry, with only the wings taken
                // from the night fury; the log below reports what WingedFlight.winged makes of it.
                genes.m_128365_("Hybrid", Hybrid.tag(
                        new TreeMap<>(Map.of("speed_stinger", 0.5, "night_fury", 0.5))));
                genes.m_128365_("HybridParts", Hybrid.partsTag(Map.of("wings", "night_fury")));
                // Random parent ids give the dragon a lineage record to carry the genes without
                // linking it to any existing dragon.
                CompoundTag lineage = Parents.make(UUID.randomUUID(), UUID.randomUUID());
                lineage.m_128365_("Genes", genes);
                Parents.set(dragon, lineage);
                // mark it as already seen by lineage tracking
                dragon.getPersistentData().m_128379_("SolviLorSeen", true);
                // Added to the level before taming and saddling; taming applies only when the
                // dragon is a TamableAnimal.
                level.m_7967_(dragon);
                if (dragon instanceof TamableAnimal tame) {
                    tame.m_21828_(player);
                }
                // saddle it by reflection, if the dragon class has setSaddle
                try {
                    // Looked up on the runtime class with a single boolean parameter. A dragon
                    // without such a method is flown unsaddled, and only a log line records it.
                    dragon.getClass().getMethod("setSaddle", boolean.class).invoke(dragon, true);
                } catch (ReflectiveOperationException ignored) {
                    SolviLor.LOG.info("BERK FLIGHT no saddle method");
                }
                // Kept so that the maiming step at t = 260 can find this dragon again on the
                // server.
                rider = dragon.m_142081_();
                // Player flight is turned off and the player is placed 2 blocks north of the
                // dragon at Y before mounting.
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
                player.m_8999_(level, cx, Y, cz - 2, 0f, 0f);
                // Mounts with the force flag set; the log then reports whether the mount actually
                // took.
                player.m_7998_(dragon, true);
                SolviLor.LOG.info("BERK FLIGHT winged on server: {}, riding: {}",
                        WingedFlight.winged(dragon),
                        player.m_20202_() == dragon);
            });
        }
        // third person view for the capture
        if (t == 20) {
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        }
        // Read on the client each tick. It is null when the player is not riding, which every log
        // field below handles.
        Entity riding = mc.f_91074_.m_20202_();
        // Snapshots at the start of the climb, at the start and end of cruising, at the maiming
        // tick, 40 ticks after it, and at the end.
        if (t == 30 || t == 110 || t == 170 || t == 260 || t == 300 || t == 420) {
            SolviLor.LOG.info("BERK FLIGHT t={} riding {} y={} noGravity={} onGround={} controlled={} winged={} canFly={}",
                    t,
                    riding == null ? "nothing" : riding.m_6095_().getRegistryName(),
                    riding == null ? "-" : String.format(Locale.ROOT, "%.2f", riding.m_20186_()),
                    riding != null && riding.m_20068_(),
                    riding != null && riding.m_20096_(),
                    riding != null && riding.m_6109_(),
                    riding != null && WingedFlight.winged(riding),
                    riding instanceof Mob fm && Maiming.canFly(fm));
        }
        // hold jump to climb, then forward to cruise, then jump again after the maiming
        mc.f_91066_.f_92089_.m_7249_(t >= 30 && t < 110 || t >= 330 && t < 420);
        mc.f_91066_.f_92085_.m_7249_(t >= 110 && t < 170);
        // capture shots: climbing, then cruising
        if (t == 100) SolviLor.LOG.info("BERK FLIGHT SHOT 0 READY");
        if (t == 110) {
            // level the view for cruising
            mc.f_91074_.m_146926_(0f);
        }
        if (t == 160) SolviLor.LOG.info("BERK FLIGHT SHOT 1 READY");
        // maim the left tail fin in mid-air
        if (t == 260) {
            // The dragon is looked up by the stored id; if it is not loaded or is not a Mob,
            // nothing is maimed.
            server(mc, player -> {
                Entity d = player.m_183503_().m_8791_(rider);
                if (d instanceof Mob mob) {
                    Maiming.maim(player.m_183503_(), mob,
                            Limbs.Limb.LEFT_TAIL_FIN);
                }
            });
        }
        // Last scripted step; nothing happens for any later t.
        if (t == 420) {
            SolviLor.LOG.info("BERK HYBRID DONE");
        }
    }

    /**
     * Queues work on the integrated server's thread and hands it the first entry of the server's
     * player list. Callers must already have checked that the server exists, as onTick does.
     */
    private static void server(Minecraft mc, Consumer<ServerPlayer> work) {
        mc.m_91092_().execute(() ->
            work.accept(mc.m_91092_().m_6846_().m_11314_().get(0)));
    }

    /**
     * Lays a (2rx + 1) by (2rz + 1) floor one block below Y, centred on the truncated cx and cz,
     * so dragons placed at Y stand on it; for example, rx = rz = 14 gives 29 by 29 blocks.
     */
    private static void platform(ServerLevel level, double cx, double cz, int rx, int rz) {
        for (int x = -rx; x <= rx; x++) {
            for (int z = -rz; z <= rz; z++) {
                level.m_7731_(new BlockPos((int) cx + x, Y - 1, (int) cz + z),
                        Blocks.f_50470_.m_49966_(), 3);
            }
        }
    }

    /**
     * Creates an isleofberk entity for the id's base species. It throws IllegalStateException when
     * the registry has no such type or the entity is not a Mob, which aborts the server step that
     * called it.
     */
    private static Mob make(ServerLevel level, String id, double x, double z, float yaw) {
        EntityType<?> type =
                ForgeRegistries.ENTITIES.getValue(
                        new ResourceLocation("isleofberk", Variants.base(id)));
        Entity made = type == null ? null : type.m_20615_(level);
        if (!(made instanceof Mob dragon)) {
            throw new IllegalStateException("No " + id);
        }
        // variants spawn as their base entity with the variant's name set
        Variants.Model base = Variants.model(id);
        if (base != null) {
            // The variant is set by saving the dragon to a tag, adding VariantName and loading the
            // tag back.
            CompoundTag tag = dragon.m_20240_(new CompoundTag());
            tag.m_128359_("VariantName", base.variant());
            dragon.m_20258_(tag);
        }
        // Places the dragon at Y and copies the yaw to head and body as well, so it faces that way
        // from its first frame.
        dragon.m_7678_(x, Y, z, yaw, 0f);
        dragon.m_5616_(yaw);
        dragon.f_20883_ = yaw;
        dragon.m_21530_();
        return dragon;
    }

    /**
     * Builds the whole scene around the player's floored position and fills VIEWS; it runs once,
     * at tick 100, on the server thread.
     */
    private static void setUp(ServerPlayer player) {
        ServerLevel level = player.m_183503_();
        // Pins the day time at 6000, switches off one game rule and sets the weather, before
        // anything is spawned.
        level.m_8615_(6000);
        level.m_46469_().m_46170_(GameRules.f_46140_)
                .m_46246_(false, level.m_142572_());
        level.m_8606_(6000, 0, false, false);
        player.m_150110_().f_35935_ = true;
        player.m_6885_();
        double bx = Math.floor(player.m_20185_());
        double bz = Math.floor(player.m_20189_());

        // Pairs sit in a grid three across, 40 blocks apart in x, with grid rows 45 blocks apart
        // going north from bz - 60; for example, pair 4 is centred at bx + 40, bz - 105.
        for (int i = 0; i < PAIRS.length; i++) {
            double cx = bx + (i % 3) * 40;
            double cz = bz - 60 - (i / 3) * 45;
            platform(level, cx, cz, 14, 14);
            // True for pairs not expected to give a hybrid egg; the negation of it is the flag
            // passed to each pair dragon below.
            boolean nativePair = !(Boolean) PAIRS[i][2];
            for (int side = 0; side < 2; side++) {
                // Side 0 stands at cx - 3 facing +x (yaw -90) and side 1 at cx + 3 facing -x, so
                // the two face each other across the platform.
                Mob dragon = make(level, (String) PAIRS[i][side], cx + (side == 0 ? -3 : 3), cz,
                        side == 0 ? -90f : 90f);
                // Plain species get VariantName set to their own id; variant ids were already
                // given theirs in make.
                if (!Variants.isVariant((String) PAIRS[i][side])) {
                    CompoundTag tag = dragon.m_20240_(new CompoundTag());
                    tag.m_128359_("VariantName", (String) PAIRS[i][side]);
                    dragon.m_20258_(tag);
                }
                SolviLor.LOG.info("BERK HYBRID pair dragon {} variant '{}'",
                        PAIRS[i][side], IobBridge.variantName(dragon));
                dragon.m_21557_(!nativePair);
                level.m_7967_(dragon);
                if (dragon instanceof TamableAnimal tame) {
                    tame.m_21828_(player);
                }
                if (dragon instanceof Animal animal) {
                    // Animals are given 600 as their in-love time, and eggs later reports that
                    // state.
                    animal.m_27601_(600);
                }
                // Added in side order, which keeps the 2i / 2i + 1 layout that eggs expects.
                BREEDERS.add(dragon.m_142081_());
            }
        }

        // rows of a pure dragon next to its hybrid
        Random rng = new Random(3);
        // Rows run east along z = bz + 60, each starting where the previous one ended, and rx
        // carries that running x. The generator seeded with 3 above is shared, so the wild alleles
        // repeat on every run, with each dragon taking the next draws.
        double rx = bx;
        for (int i = 0; i < SHOW.length; i++) {
            double cx = rx;
            double cz = bz + 60;
            String base = (String) SHOW[i][0];
            String donor = (String) SHOW[i][1];
            boolean flying = (Boolean) SHOW[i][3];
            // rough body length per species
            double length = base.equals("terrible_terror") ? 6
                    : base.equals("gronckle") || base.equals("night_fury")
                        || base.equals("skrill") ? 10 : 13;
            // variants use their own measured size, clamped
            if (Variants.isVariant(base)) {
                // A variant's length is body / 5.5 clamped to 10..60; for example, body 110 gives
                // 20, and body 33 gives 6, which is raised to 10. Without a measure, the species
                // length is kept.
                Variants.Measure m = Variants.measure(base);
                if (m != null) {
                    length = Math.max(10, Math.min(60, m.body() / 5.5));
                }
            }
            // For length 10 (night fury), the gap is 9.5 and the platform is centred at cx + 4.75
            // with half-sizes 11 and 8. The next row then starts 9.5 + 25 = 34.5 blocks further
            // east.
            double gap = length * 0.95;
            platform(level, cx + gap / 2, cz, (int) (gap / 2 + length * 0.7),
                    (int) Math.max(8, length * 0.6));
            rx += gap + length * 2.5;
            // Side 0 is the pure dragon at cx and side 1 the hybrid at cx + gap; both are spawned
            // as the base species.
            for (int side = 0; side < 2; side++) {
                Mob dragon = make(level, base, cx + side * gap, cz, -90f);
                // Flying rows are raised 3 blocks, lose gravity and are given the mod's flying
                // state.
                if (flying) {
                    dragon.m_7678_(dragon.m_20185_(), Y + 3, dragon.m_20189_(), -90f, 0f);
                    dragon.m_20242_(true);
                    IobBridge.setFlying(dragon, true);
                }
                dragon.m_21557_(true);
                // wild alleles with every shape and the size fixed at 1
                CompoundTag alleles = Genome.wild(rng);
                // Every shape allele, both copies and the expressed value, is set to 1, along with
                // Size, so the two dragons in a row differ only by the hybrid genes.
                for (String shape : Genome.SHAPES) {
                    alleles.m_128350_(shape + "A", 1f);
                    alleles.m_128350_(shape + "B", 1f);
                    alleles.m_128350_(shape, 1f);
                }
                alleles.m_128350_("Size", 1f);
                dragon.getPersistentData().m_128365_("BerkAlleles", alleles);
                // Marks the alleles as already rolled as well as the dragon as seen.
                dragon.getPersistentData().m_128379_("BerkWildRolled", true);
                dragon.getPersistentData().m_128379_("SolviLorSeen", true);
                // the nametag shows the species, or the swapped parts for the hybrid
                String name = Hybrid.speciesLabel(base);
                // Only the hybrid gets genes: a 50/50 ancestry sorted by species id, and each
                // listed region mapped to the donor in the order the regions are listed.
                if (side == 1) {
                    Map<String, Double> ancestry = new TreeMap<>(
                            Map.of(base, 0.5, donor, 0.5));
                    CompoundTag genes = new CompoundTag();
                    genes.m_128365_("Hybrid", Hybrid.tag(ancestry));
                    Map<String, String> parts = new LinkedHashMap<>();
                    for (String region : ((String) SHOW[i][2]).split(",")) {
                        parts.put(region, donor);
                    }
                    genes.m_128365_("HybridParts", Hybrid.partsTag(parts));
                    CompoundTag lineage = Parents.make(
                            UUID.randomUUID(), UUID.randomUUID());
                    lineage.m_128365_("Genes", genes);
                    Parents.set(dragon, lineage);
                    // The log line reports the per-part factors and the size factor computed from
                    // the configured hybrid look.
                    name = "Hybrid: " + Hybrid.describeParts(
                            Hybrid.swapped(base, parts));
                    SolviLor.LOG.info("BERK HYBRID {} factors {} size {}",
                            name, Hybrid.partFactors(base, ancestry,
                                    Config.hybridLook()),
                            String.format(Locale.ROOT, "%.2f",
                                    Hybrid.sizeFactor(base, ancestry,
                                            Config.hybridLook(),
                                            Hybrid::registeredSize)));
                }
                dragon.m_6593_(new TextComponent(name));
                dragon.m_20340_(true);
                level.m_7967_(dragon);
                if (dragon instanceof TamableAnimal tame) {
                    tame.m_21828_(player);
                }
                // Dimensions are recomputed after the genes and name are attached.
                dragon.m_6210_();
            }
            // a front view and a raised side view; flying rows get the side view twice
            double mid = cx + gap / 2;
            double air = flying ? 3 : 0;
            double far = length * 0.6;
            VIEWS.add(new double[] {mid, Y + air + length * 0.2, cz - length, 0f, 6f});
            VIEWS.add(new double[] {cx + gap + far, Y + air + far * 0.75, cz - far, 45f, 28f});
            if (flying) {
                VIEWS.add(new double[] {cx + gap + far, Y + air + far * 0.75, cz - far, 45f, 28f});
            }
        }
        // The player starts at bz - 100, between the two grid rows of pairs, until the first view
        // moves it.
        player.m_8999_(level, bx, Y + 4, bz - 100, 0f, 20f);

        SolviLor.LOG.info("BERK HYBRID rows: {}", Arrays.deepToString(SHOW));
        // log how a few variant names resolve and whether they are measured
        for (String[] v : new String[][] {{"monstrous_nightmare", "stormcutter"},
                {"night_fury", "nightcutter"}, {"gronckle", "rumblehorn"},
                {"deadly_nadder", "whispering_death"}}) {
            // Each name pair is resolved to a kind and that kind's measure, and the log shows
            // whether the kind is measured and its wings proportion.
            String kind = Variants.kindOf(v[0], v[1]);
            Variants.Measure m = Variants.measure(kind);
            SolviLor.LOG.info("BERK VARIANT {}/{} -> {} ({}) measured {} walksOnWings {} wings {}",
                    v[0], v[1], kind, Hybrid.speciesLabel(kind),
                    m != null, m != null && m.walksOnWings(),
                    m == null ? null : m.proportions().get("Wings"));
        }
        SolviLor.LOG.info("BERK HYBRID set up, views: {}", VIEWS.size());
    }

    /** logs the eggs around each pair and the pair's breeding state */
    private static void eggs(ServerPlayer player, boolean late) {
        ServerLevel level = player.m_183503_();
        for (int i = 0; i < PAIRS.length; i++) {
            // Pairs whose first dragon is not loaded are skipped entirely.
            Entity first = level.m_8791_(BREEDERS.get(i * 2));
            if (first == null) {
                continue;
            }
            // Eggs are searched for within the first dragon's bounding box grown by 16 blocks each
            // way.
            List<Entity> eggs = level.m_6249_((Entity) null,
                    first.m_142469_().m_82400_(16), Kinds::isEggEntity);
            List<String> report = new ArrayList<>();
            // Each egg is reported by its entity path followed by either pure, or its ancestry and
            // swapped parts.
            for (Entity egg : eggs) {
                CompoundTag genes = Genes.of(egg);
                report.add(egg.m_6095_().getRegistryName().m_135815_()
                        + (Hybrid.isHybrid(genes)
                            ? " hybrid " + Hybrid.describe(
                                    Hybrid.ancestry(genes))
                                + " parts " + Hybrid.parts(genes)
                            : " pure"));
            }
            Entity second = level.m_8791_(BREEDERS.get(i * 2 + 1));
            // The distance is -1 when the second dragon is not loaded.
            SolviLor.LOG.info("BERK HYBRID ready {} {}, baby {} {}, distance {}",
                    first instanceof Animal a && CrossBreeding.ready(a),
                    second instanceof Animal b && CrossBreeding.ready(b),
                    first instanceof Animal a && a.m_6162_(),
                    second instanceof Animal b && b.m_6162_(),
                    second == null ? -1 : first.m_20270_(second));
            // The in-love flags re-read both dragons from the level rather than reusing first and
            // second.
            SolviLor.LOG.info("BERK HYBRID {} pair {} + {} (hybrid expected: {}): eggs {}, in love {} {}",
                    late ? "late" : "early", PAIRS[i][0], PAIRS[i][1], PAIRS[i][2], report,
                    level.m_8791_(BREEDERS.get(i * 2)) instanceof Animal a && a.m_27593_(),
                    level.m_8791_(BREEDERS.get(i * 2 + 1)) instanceof Animal b && b.m_27593_());
        }
    }
}
