/*
 * Sets up a screenshot scene when the solvilor.preview property is "world" or "maim". The
 * client tick handler first creates a creative world from the title screen. It then counts ticks
 * in that world and runs each stage at a fixed tick: spawning the row of dragons, a flying check,
 * retinting the prosthetic dragons, stepping through camera views and, in maim mode, a mounted
 * ride test. Work that touches the world is queued with execute as lambdas. Those lambdas share
 * state through static lists: spawnRow fills SPOTS and DRAGONS, and the later stages read them
 * back by index or by UUID.
 */
package com.solvilor.client;

import com.solvilor.Limbs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Screenshot aid, only with -Dsolvilor.preview=world or =maim: makes a fresh
 * creative world, spawns a row of Night Furies with different body shapes (or
 * with lost limbs), moves the camera around each one and logs when every view
 * is ready.
 */
@Mod.EventBusSubscriber(modid = "solvilor", value = Dist.CLIENT)
public final class ShapePreview {
    /**
     * An unset property gives the empty string, so the preview stays off unless the property is
     * given.
     */
    private static final String MODE = System.getProperty("solvilor.preview", "");
    private static final boolean ON = MODE.equals("world") || MODE.equals("maim");
    /** The side-by-side of lost limbs instead of body shapes. */
    private static final boolean MAIM = MODE.equals("maim");
    /** { name, lost limbs bitmask, prosthetics bitmask }. */
    private static final Object[][] MAIMED = {
            {"Whole", 0, 0},
            {"Lost old wing", Limbs.Limb.LEFT_WING.bit(), 0},
            {"Lost left tail fin", Limbs.Limb.LEFT_TAIL_FIN.bit(), 0},
            {"Lost both tail fins", Limbs.FIN_BITS, 0},
            {"Prosthetic tail fin", Limbs.Limb.LEFT_TAIL_FIN.bit(), Limbs.Limb.LEFT_TAIL_FIN.bit()}};
    /** The dragons the ride test mounts, in order. */
    private static final String[] RIDES = {
            "Lost left tail fin", "Prosthetic tail fin", "Whole", "Lost old wing"};

    /**
     * UUIDs of the spawned dragons in spawn order. The flying check and named look entities up
     * again by these IDs instead of holding entity references.
     */
    private static final List<UUID> DRAGONS = new ArrayList<>();
    /**
     * Set before the world is requested, so a title screen that shows up again never starts a
     * second world.
     */
    private static boolean created;
    private static int ticksInWorld;
    /** Where each dragon stands, for the camera views. */
    private static final List<double[]> SPOTS = new ArrayList<>();

    /** { name, then one value per Genome.SHAPES entry }. */
    private static final Object[][] ROW = {
            {"Usual",                 1.00f, 1.00f, 1.00f, 1.00f, 1.00f},
            {"Long tail, big wings",  1.30f, 1.30f, 1.00f, 1.00f, 1.00f},
            {"Long neck, big head",   1.00f, 1.00f, 1.25f, 1.25f, 1.00f},
            {"Small all over",        0.80f, 0.80f, 0.80f, 0.80f, 0.60f},
            {"Huge horns",            1.00f, 1.00f, 1.00f, 1.00f, 1.60f}};

    private ShapePreview() {}

    /**
     * Runs every client tick and does nothing unless the preview is on and the phase is END, so
     * each stage fires once per tick number.
     */
    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (!ON || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();

        if (!created && mc.f_91080_ instanceof TitleScreen) {
            created = true;
            /* A fresh peaceful creative world, made once from the title screen. */
            var access = net.minecraft.core.RegistryAccess.m_206197_();
            String name = "berk_shapes_" + System.currentTimeMillis();
            mc.m_205185_(name, new net.minecraft.world.level.LevelSettings(name,
                            net.minecraft.world.level.GameType.CREATIVE, false,
                            net.minecraft.world.Difficulty.PEACEFUL, true,
                            new net.minecraft.world.level.GameRules(),
                            net.minecraft.world.level.DataPackConfig.f_45842_),
                    access, net.minecraft.world.level.levelgen.WorldGenSettings.m_190050_(access));
            return;
        }

        // Until the world is up, the tick counter stays still, which keeps the stage ticks
        // independent of how long world creation takes.
        if (mc.m_91092_() == null || mc.f_91074_ == null) return;
        ticksInWorld++;

        // Tick 150 falls after the row is spawned at tick 100, so the dragons in DRAGONS exist by
        // then. IDs that no longer resolve to a Mob are skipped.
        if (MAIM && ticksInWorld == 150) {
            mc.m_91092_().execute(() -> {
                net.minecraft.server.level.ServerPlayer player =
                        mc.m_91092_().m_6846_().m_11314_().get(0);
                net.minecraft.server.level.ServerLevel level = player.m_183503_();
                for (UUID dragonId : DRAGONS) {
                    net.minecraft.world.entity.Entity found = level.m_8791_(dragonId);
                    if (!(found instanceof net.minecraft.world.entity.Mob dragon)) continue;
                    /* Unridden first… */
                    com.solvilor.IobBridge.setFlying(dragon, true);
                    String name = dragon.m_7770_().getString();
                    com.solvilor.SolviLor.LOG.info("BERK FLY server unridden {}: {}", name,
                            com.solvilor.IobBridge.isFlying(dragon));
                    /* …then, for the fin dragons, with the player on it, and
                     * the player put back where it stood. */
                    if (!name.contains("fin")) continue;
                    // The position is saved before mounting so the player can be put back
                    // afterwards. Otherwise every later dragon would be tested from wherever the
                    // last ride left the player.
                    net.minecraft.world.phys.Vec3 back = player.m_20182_();
                    player.m_7998_(dragon, true);
                    com.solvilor.IobBridge.setFlying(dragon, true);
                    com.solvilor.SolviLor.LOG.info("BERK FLY server ridden {}: {} (rider {})",
                            name, com.solvilor.IobBridge.isFlying(dragon),
                            dragon.m_6688_() != null);
                    player.m_8127_();
                    player.m_6021_(back.f_82479_, back.f_82480_, back.f_82481_);
                }
            });
        }

        /* The ride test: mount each of RIDES in turn, hold forward, and log
         * where the dragon goes. */
        int rideStart = 2700;
        // Each ride gets a 220-tick slot, so four rides run from tick 2700 to 3579. With five
        // dragons the last view is ready at 2520, so the rides start after the views. For example,
        // tick 2950 gives ride (250 / 220) = 1, "Prosthetic tail fin", at tick 30 of its slot.
        if (MAIM && ticksInWorld >= rideStart && ticksInWorld < rideStart + RIDES.length * 220) {
            int ride = (ticksInWorld - rideStart) / 220;
            int at = (ticksInWorld - rideStart) % 220;
            String name = RIDES[ride];

            // Mounting happens at the slot's first tick. Logs at 20, 80 and 139 then sample the
            // ride while forward is held.
            if (at == 0) {
                mc.m_91092_().execute(() -> {
                    net.minecraft.server.level.ServerPlayer player =
                            mc.m_91092_().m_6846_().m_11314_().get(0);
                    net.minecraft.world.entity.Mob dragon = named(player.m_183503_(), name);
                    // If no dragon carries that name, for example because the type failed to load,
                    // this ride does nothing but the client-side logs still run.
                    if (dragon == null) return;
                    /* Tamed and saddled before mounting. */
                    if (dragon instanceof net.minecraft.world.entity.TamableAnimal tamable) {
                        tamable.m_21828_(player);
                    }
                    try {
                        // setSaddle is looked up by reflection on the dragon's runtime class, so a
                        // dragon without that method only logs a warning and is mounted unsaddled.
                        dragon.getClass().getMethod("setSaddle", boolean.class).invoke(dragon, true);
                    } catch (ReflectiveOperationException e) {
                        com.solvilor.SolviLor.LOG.warn("No saddle", e);
                    }
                    player.m_7998_(dragon, true);
                    com.solvilor.SolviLor.LOG.info("BERK RIDE {} mounted at y {}", name,
                            String.format("%.2f", dragon.m_20186_()));
                });
            }
            /* Forward held while the camera looks. */
            if (at >= 20 && at < 140) {
                // Forward is set to pressed on every tick from 20 to 139, not just once, and
                // released at tick 140.
                mc.f_91066_.f_92089_.m_7249_(true);
            }
            /* The ride as the client sees it, three times: what it thinks we're
             * on, whether that is flying, and whether it lets us steer. */
            if (at == 20 || at == 80 || at == 139) {
                net.minecraft.world.entity.Entity riding = mc.f_91074_.m_20202_();
                com.solvilor.SolviLor.LOG.info(
                        "BERK RIDE {} client tick {}: riding {}, y {}, flying {}, controlled {}",
                        name, at,
                        riding == null ? "nothing" : riding.m_7755_().getString(),
                        riding == null ? "-" : String.format("%.2f", riding.m_20186_()),
                        riding != null && com.solvilor.IobBridge.isFlying(riding),
                        riding != null && riding.m_6109_());
            }
            // The READY line at 120 comes before the last sample at 139 and the release at 140.
            if (at == 120) {
                com.solvilor.SolviLor.LOG.info("BERK RIDE VIEW {} READY", ride);
            }
            // Releasing forward happens on the client at once, while the dismount is queued. The
            // player is then placed 3 blocks above and 8 blocks along -z from where the dragon
            // ended up, ready for the next slot.
            if (at == 140) {
                mc.f_91066_.f_92089_.m_7249_(false);
                mc.m_91092_().execute(() -> {
                    net.minecraft.server.level.ServerPlayer player =
                            mc.m_91092_().m_6846_().m_11314_().get(0);
                    net.minecraft.world.entity.Mob dragon = named(player.m_183503_(), name);
                    if (dragon != null) {
                        com.solvilor.SolviLor.LOG.info(
                                "BERK RIDE {} server: y {}, flying {}",
                                name, String.format("%.2f", dragon.m_20186_()),
                                com.solvilor.IobBridge.isFlying(dragon));
                    }
                    player.m_8127_();
                    if (dragon != null) {
                        player.m_6021_(dragon.m_20185_(), dragon.m_20186_() + 3, dragon.m_20189_() - 8);
                    }
                });
            }
        }

        /* Once the maimed row stands, give the prosthetic dragons their skin. */
        if (MAIM && ticksInWorld >= 170 && ticksInWorld % 20 == 0) {
            prostheticSkins(mc);
        }

        // Spawning at tick 100 leaves the world 100 counted ticks to settle before anything is
        // placed.
        if (ticksInWorld == 100) {
            mc.m_91092_().execute(() -> {
                net.minecraft.server.level.ServerPlayer player =
                        mc.m_91092_().m_6846_().m_11314_().get(0);
                spawnRow(player.m_183503_(), player);
            });
        }

        /* Three views of each dragon, one every step ticks. */
        int step = 160, start = 200;
        // One view every 160 ticks from tick 200, three per spot. With five spots, views 0 to 14
        // start at ticks 200, 360, … 2440. Dividing view by 3 picks the spot, and the remainder
        // picks the angle.
        int view = (ticksInWorld - start) / step;
        if (ticksInWorld >= start && (ticksInWorld - start) % step == 0
                && view < SPOTS.size() * 3) {
            // The spot and angle are copied into finals before queuing, because the lambda runs
            // after this tick's locals are gone.
            final double[] at = SPOTS.get(view / 3);
            final int angle = view % 3;
            mc.m_91092_().execute(() -> {
                net.minecraft.server.level.ServerPlayer player =
                        mc.m_91092_().m_6846_().m_11314_().get(0);
                switch (angle) {
                    /* First view. */
                    case 0 -> {
                        // In maim mode the first view sits 14 blocks back along -z and 0.6 below
                        // the dragon's height, with yaw and pitch 0. The shape row instead views
                        // from 12 blocks along +x.
                        if (MAIM) {
                            player.m_8999_(player.m_183503_(), at[0],
                                    at[1] - 0.6, at[2] - 14,
                                    0f, 0f);
                        } else {
                        player.m_8999_(player.m_183503_(), at[0] + 12, at[1] + 3.5,
                                at[2] + 1, 90f, 12f);
                        }
                    }
                    /* Second view, closer in. */
                    case 1 -> {
                        if (MAIM) {
                            player.m_8999_(player.m_183503_(), at[0] + 5,
                                    at[1] + 2.5, at[2] + 4.5,
                                    90f, 15f);
                        } else {
                        player.m_8999_(player.m_183503_(), at[0] + 4.5, at[1] + 2.2,
                                at[2] - 2.5, 90f, 8f);
                        }
                    }
                    /* Straight down from above. */
                    default -> player.m_8999_(player.m_183503_(), at[0], at[1] + 16, at[2] + 2, 180f, 90f);
                }
            });
        }
        // READY is logged 80 ticks after each view's move, e.g. view 0 at tick 280. It uses the
        // same index and bound as the move above.
        if (ticksInWorld >= start + 80 && (ticksInWorld - start - 80) % step == 0
                && (ticksInWorld - start - 80) / step < SPOTS.size() * 3) {
            com.solvilor.SolviLor.LOG.info("BERK VIEW {} READY", (ticksInWorld - start - 80) / step);
        }
    }

    /** The preview dragon with this custom name, or null. */
    @Nullable
    private static net.minecraft.world.entity.Mob named(
            net.minecraft.server.level.ServerLevel level, String name) {
        // Only dragons with a custom name are compared, and the first match in spawn order is
        // returned.
        for (UUID id : DRAGONS) {
            net.minecraft.world.entity.Entity e = level.m_8791_(id);
            if (e instanceof net.minecraft.world.entity.Mob dragon
                    && dragon.m_8077_() && dragon.m_7770_().getString().equals(name)) {
                return dragon;
            }
        }
        return null;
    }

    /* Tints the Night Fury texture per limb kind and puts the result on every
     * dragon in view whose name starts with "Prosthetic". */
    private static void prostheticSkins(Minecraft mc) {
        try {
            ResourceLocation texture = new ResourceLocation(
                    "isleofberk", "textures/dragons/night_fury/night_fury.png");
            String geo = TextureFiles.text(
                    new ResourceLocation("isleofberk", "geo/dragons/night_fury.geo.json"));
            TextureFiles.Pixels source = TextureFiles.read(texture);
            // Works on a clone, so the pixel array that read returned is not changed by the
            // tinting.
            int[] pixels = source.data().clone();

            /* Each limb kind gets its own pair of colours on the pixels its
             * limbs cover on the model. */
            for (Limbs.Kind kind : Limbs.Kind.values()) {
                // Gathers every limb of this kind so the model map is built once per kind, not
                // once per limb.
                java.util.Set<Limbs.Limb> limbs = java.util.EnumSet.noneOf(Limbs.Limb.class);
                for (Limbs.Limb limb : Limbs.Limb.values()) {
                    if (limb.kind == kind) limbs.add(limb);
                }
                boolean[] part = com.solvilor.GeoMap.limbPixels(
                        geo, source.width(), source.height(), limbs);
                // The mask given to tint is the inverse of the limb map: true where the pixel is
                // not one of this kind's limbs.
                boolean[] keep = new boolean[part.length];
                for (int i = 0; i < keep.length; i++) keep[i] = !part[i];
                // This switch expression must cover every Kind, so adding a kind to Limbs stops
                // this compiling until it gets its colour pair.
                int[][] colors = switch (kind) {
                    case TAIL_FIN -> new int[][]{{80, 16, 12}, {215, 62, 42}};
                    case WING -> new int[][]{{62, 36, 20}, {196, 140, 84}};
                    case LEG -> new int[][]{{58, 60, 66}, {212, 216, 222}};
                };
                com.solvilor.BlendMath.tint(pixels, keep, colors[0], colors[1]);
            }

            com.mojang.blaze3d.platform.NativeImage out =
                    new com.mojang.blaze3d.platform.NativeImage(
                            source.width(), source.height(), false);
            for (int y = 0; y < source.height(); y++) {
                for (int x = 0; x < source.width(); x++) {
                    // Pixels are stored row-major, so (x, y) is at y * width + x.
                    out.m_84988_(x, y, pixels[y * source.width() + x]);
                }
            }
            ResourceLocation id =
                    new ResourceLocation("solvilor", "preview_prosthetic");
            // The texture is registered only the first time. On later retries the freshly built
            // image is closed instead of being kept.
            if (mc.m_91097_().m_174786_(id, null) == null) {
                mc.m_91097_().m_118495_(id,
                        new net.minecraft.client.renderer.texture.DynamicTexture(out));
            } else {
                out.close();
            }
            for (net.minecraft.world.entity.Entity entity : mc.f_91073_.m_104735_()) {
                if (!entity.m_8077_()) continue;

                String name = entity.m_7770_().getString();
                // Only entities whose custom name starts with "Prosthetic" and that have no
                // prosthetic skin yet are changed.
                if (name.startsWith("Prosthetic")
                        && ShapeRender.prostheticSkinOf(entity.m_142049_()) == null) {
                    ShapeRender.prostheticSkin(entity.m_142049_(), id);
                    com.solvilor.SolviLor.LOG.info("Preview prosthetic skin on {}", entity.m_142049_());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing texture or model file, is logged and retried on the
            // next 20-tick call.
            com.solvilor.SolviLor.LOG.warn("Preview prosthetic skin failed", e);
        }
    }

    private static void spawnRow(net.minecraft.server.level.ServerLevel level,
                                 net.minecraft.server.level.ServerPlayer player) {
        /* Keep it day and clear, with no mob spawning. */
        level.m_8615_(6000);
        level.m_46469_().m_46170_(net.minecraft.world.level.GameRules.f_46140_)
                .m_46246_(false, level.m_142572_());
        // Day and clear weather are set before spawning, so every view is lit the same way.
        level.m_8606_(6000, 0, false, false);

        EntityType<?> type = ForgeRegistries.ENTITIES.getValue(
                new ResourceLocation("isleofberk", "night_fury"));
        // Without the Night Fury type the method returns with DRAGONS and SPOTS empty, so no later
        // stage has a dragon to act on.
        if (type == null) {
            player.m_6352_(new net.minecraft.network.chat.TextComponent(
                    "Isle of Berk isn't loaded"), player.m_142081_());
            return;
        }

        // The fixed seed 1 gives the same wild genomes on every run, so screenshots can be
        // compared between runs.
        java.util.Random random = new java.util.Random(1);
        double baseX = Math.floor(player.m_20185_());
        double baseZ = Math.floor(player.m_20189_()) + 26;
        // Both tables have five rows, so either mode spawns five dragons.
        int count = MAIM ? MAIMED.length : ROW.length;
        for (int i = 0; i < count; i++) {
            net.minecraft.world.entity.Entity made = type.m_20615_(level);
            // A made entity that is not a Mob is skipped without adding a spot. SPOTS and DRAGONS
            // can then hold fewer than count entries, and the view indices shift.
            if (!(made instanceof net.minecraft.world.entity.Mob dragon)) continue;

            /* A platform under each dragon, high in the open sky. */
            double x = baseX + (i - count / 2) * 40;
            double z = baseZ;
            int y = 230;
            // Each platform is 17 by 25 blocks, one block below the dragon's y of 230.
            for (int fx = -8; fx <= 8; fx++) {
                for (int fz = -12; fz <= 12; fz++) {
                    level.m_7731_(new net.minecraft.core.BlockPos(
                                    (int) x + fx, y - 1, (int) z + fz),
                            net.minecraft.world.level.block.Blocks.f_50470_.m_49966_(), 3);
                }
            }

            /* Placed at yaw 180, with AI off so it stays put, and named. */
            dragon.m_7678_(x, y, z, 180f, 0f);
            // The spot is recorded when the dragon is placed. The view stage reads SPOTS in this
            // same order.
            SPOTS.add(new double[]{x, y, z});
            dragon.m_5616_(180f);
            dragon.f_20883_ = 180f;
            dragon.m_21557_(true);
            dragon.m_21530_();
            dragon.m_6593_(new net.minecraft.network.chat.TextComponent((String) (MAIM ? MAIMED[i][0] : ROW[i][0])));
            dragon.m_20340_(true);

            /* A wild genome, with both alleles and the value of every body
             * shape set to this dragon's entry. */
            net.minecraft.nbt.CompoundTag alleles = com.solvilor.Genome.wild(random);
            for (int g = 0; g < com.solvilor.Genome.SHAPES.length; g++) {
                // ROW[i][g + 1] assumes each ROW entry has one value per Genome.SHAPES entry after
                // its name. In maim mode every shape is 1.0, so only the limbs differ.
                float value = MAIM ? 1.0f : (float) ROW[i][g + 1];
                alleles.m_128350_(com.solvilor.Genome.SHAPES[g] + "A", value);
                alleles.m_128350_(com.solvilor.Genome.SHAPES[g] + "B", value);
                // Both alleles and the expressed value get the same number, so the shape does not
                // depend on how alleles combine.
                alleles.m_128350_(com.solvilor.Genome.SHAPES[g], value);
            }
            alleles.m_128350_("Size", 1.0f);
            alleles.m_128359_("Nature", "lazy");
            dragon.getPersistentData().m_128365_("BerkAlleles", alleles);
            // These flags are set in persistent data before the dragon is added to the level.
            dragon.getPersistentData().m_128379_("BerkWildRolled", true);
            dragon.getPersistentData().m_128379_("SolviLorSeen", true);

            /* Maimed dragons get their lost limbs and prosthetics set directly. */
            if (MAIM) {
                // The Object table stores the bitmasks as boxed Integers, so the cast must match
                // what MAIMED holds.
                com.solvilor.DragonData.setNumber(dragon, "BerkLimbsLost",
                        (Integer) MAIMED[i][1]);
                com.solvilor.DragonData.setNumber(dragon, "BerkProsthetics",
                        (Integer) MAIMED[i][2]);
            }

            level.m_7967_(dragon);
            // IDs are recorded only for dragons actually added, in the same order as SPOTS.
            DRAGONS.add(dragon.m_142081_());
        }

        /* Stand back from the row, flying, looking towards it. */
        double standZ = baseZ - 30;
        // The viewing height is found from the terrain 30 blocks behind the row along -z, and the
        // player is placed 7 blocks above it.
        int ground = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING,
                (int) baseX, (int) standZ);
        player.m_150110_().f_35935_ = true;
        player.m_6885_();
        player.m_8999_(level, baseX + 0.5, ground + 7, standZ, 0f, 12f);
    }
}
