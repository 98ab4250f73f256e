/*
 * Ties a custom dimension to the CavernShape terrain of HiddenWorldGenerator. It registers the
 * generator codec during setup. travel moves a player in and out, stores the way back in
 * persistent data, and takes a ridden dragon along. The dragon is queued in REMOUNTS and remounted
 * by the server tick handler after a short countdown. The same handler refills dragons near
 * players in the hidden level every 200 ticks, using spawnDragon and the generator's shape.
 * REMOUNTS is static state shared by travel, onTick and onServerStopped.
 */
package com.solvilor.world;

import com.solvilor.SolviLor;
import com.solvilor.Config;
import com.solvilor.Genes;
import com.solvilor.Kinds;
import com.solvilor.Text;

import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "solvilor")
public final class HiddenWorld {

    private HiddenWorld() {
    }

    /**
     * travel compares the player's current dimension with this key to decide the direction of
     * travel.
     */
    public static final ResourceKey<Level> KEY = ResourceKey.m_135785_(
            Registry.f_122819_,
            new ResourceLocation("solvilor", "hidden_world"));

    /** Where a player goes when they leave, so the way back is not a guess. */
    private static final String RETURN = "BerkHiddenWorldReturn";

    /** Which species drift into which region. */
    private static final Map<CavernShape.Zone, List<String>> DRAGONS = Map.of(
            CavernShape.Zone.MOSS, List.of("night_fury", "light_fury", "deadly_nadder",
                    "gronckle", "zippleback", "terrible_terror", "night_light", "speed_stinger"),
            CavernShape.Zone.ICE, List.of("skrill", "deadly_nadder", "triple_stryke",
                    "light_fury", "stinger"),
            CavernShape.Zone.LAVA, List.of("monstrous_nightmare", "gronckle", "triple_stryke",
                    "zippleback", "night_fury"));

    /**
     * The codec registers against a static registry, so it runs as enqueued
     * work rather than in a parallel mod-loading worker.
     */
    public static void setup(FMLCommonSetupEvent event) {
        // The registered name matches the path of KEY.
        event.enqueueWork(() -> Registry.m_122965_(
                Registry.f_122890_, new ResourceLocation("solvilor", "hidden_world"),
                HiddenWorldGenerator.CODEC));
    }

    /**
     * Put a single dragon of a region-appropriate species onto the floor at
     * a column, or return null when there is nowhere for it to stand.
     */
    @Nullable
    public static Mob spawnDragon(net.minecraft.world.level.ServerLevelAccessor level,
            HiddenWorldGenerator generator, int x, int z, Random random, MobSpawnType reason) {
        CavernShape shape = generator.shape();
        int floor = shape.floor(x, z);
        // 0.76 is the lowest threshold pillarAt uses, so any column that could hold a pillar is
        // refused. For example, a floor at 30 is under FLUID_LEVEL, so the result is null.
        if (floor < CavernShape.FLUID_LEVEL || shape.pillar(x, z) >= 0.76) {
            return null;
        }
        CavernShape.Zone zone = shape.zone(x, z);
        List<net.minecraft.world.entity.EntityType<?>> types = new java.util.ArrayList<>();
        for (String id : DRAGONS.get(zone)) {
            net.minecraft.world.entity.EntityType<?> type = ForgeRegistries.ENTITIES.getValue(
                    new ResourceLocation("isleofberk", id));
            // A type is kept only when the registry both returns it and holds the id, so species
            // that are not registered are dropped from the choice.
            if (type != null && ForgeRegistries.ENTITIES.containsKey(new ResourceLocation("isleofberk", id))) {
                types.add(type);
            }
        }
        // This happens when no species of the zone is registered.
        if (types.isEmpty()) {
            return null;
        }
        // Each registered species of the zone is picked with equal odds.
        Entity entity = types.get(random.nextInt(types.size())).m_20615_(level.m_6018_());
        if (!(entity instanceof Mob mob)) {
            return null;
        }
        // The mob is centred on the column, 1.4 above the floor block, facing a random yaw from 0
        // to 360.
        mob.m_7678_(x + 0.5, floor + 1.4, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
        if (!level.m_45786_(mob)) {
            // Verify the spot is free before placing.
            SolviLor.LOG.debug("Hidden World: no room for a {} at {}",
                    mob.m_6095_().getRegistryName(), mob.m_142538_());
            return null;
        }
        // The mob is prepared for the given spawn reason before it is added to the level. It is
        // returned only once it has been added.
        mob.m_6518_(level, level.m_6436_(mob.m_142538_()), reason, null, null);
        level.m_47205_(mob);
        SolviLor.LOG.debug("Hidden World: a {} at {} ({})",
                mob.m_6095_().getRegistryName(), mob.m_142538_(), reason);
        return mob;
    }

    /** Whether this counts as a dragon for the cavern's purposes. */
    public static boolean isDragon(Entity entity) {
        // Anything Genes accepts counts, whatever its mod.
        if (Genes.isDragon(entity)) {
            return true;
        }
        // Any mob from the dragon mod also counts, so the whole stock is counted.
        ResourceLocation id = entity.m_6095_().getRegistryName();
        return id != null && id.m_135827_().equals("isleofberk")
                && entity instanceof Mob
                // An egg is not a dragon until it hatches.
                && !Kinds.isEggEntity(entity);
    }

    /**
     * Keep the cavern inhabited by spawning dragons near players whose
     * surroundings hold fewer than the configured number.
     */
    private static void keepDragonsAround(ServerLevel level) {
        // The pattern match also binds the generator whose shape chooses the columns below.
        if (!Config.hiddenWorldSpawning()
                || !(level.m_7726_().m_8481_() instanceof HiddenWorldGenerator generator)) {
            return;
        }
        // Count and fill per player, not against a global total.
        for (ServerPlayer player : level.m_6907_()) {
            // The box is 128 blocks out horizontally and 256 up and down, which covers nearly the
            // whole 320-block height.
            AABB around = player.m_142469_().m_82377_(128, 256, 128);
            int near = level.m_6443_(Mob.class, around, HiddenWorld::isDragon).size();
            // Counting is per player, so two players close together both see the same dragons.
            // Each short player gets at most one new dragon per call.
            if (near >= Config.hiddenWorldDragons()) {
                continue;
            }
            // Land one on an open column with something to stand on; a few
            // tries, since many columns are blocked.
            for (int attempt = 0; attempt < 8; attempt++) {
                double angle = level.f_46441_.nextDouble() * Math.PI * 2;
                // The spot lands 40 to 96 blocks away. For example, angle 0 and distance 40 give x
                // = player x + 40, z = player z.
                double distance = 40 + level.f_46441_.nextDouble() * 56;
                int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
                int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
                BlockPos at = new BlockPos(x, generator.shape().floor(x, z) + 1, z);
                // The noise floor can differ from what stands in the world, so the block one above
                // it is checked here before spawnDragon is tried.
                if (level.m_46805_(at) && !level.m_8055_(at).m_60767_().m_76334_()) {
                    if (spawnDragon(level, generator, x, z, level.f_46441_, MobSpawnType.NATURAL) != null) {
                        break;
                    }
                }
            }
        }
    }

    // A dragon moved with its rider is remounted a few ticks later, once the
    // move between dimensions has completed.
    private record Remount(java.util.UUID player, java.util.UUID mount,
                           ResourceKey<Level> where, int[] ticks) {
    }
    /**
     * Entries are added by travel and counted down and removed by onTick. The countdown lives in
     * an int[] so it can be decremented inside the record, whose fields are final.
     */
    private static final List<Remount> REMOUNTS = new java.util.ArrayList<>();

    /**
     * Move a player between the surface and the sealed world. A living dragon
     * the player is riding comes along and is remounted on arrival.
     */
    public static void travel(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        ServerLevel hidden = server.m_129880_(KEY);
        // Without the dimension loaded the player only gets a message, and nothing is stored or
        // moved.
        if (hidden == null) {
            player.m_6352_(Text.of("hidden_world.missing").m_130940_(ChatFormatting.RED),
                    Util.f_137441_);
            return;
        }
        boolean going = !player.f_19853_.m_46472_().equals(KEY);
        ServerLevel to;
        BlockPos at;
        if (going) {
            // The way back is overwritten on every entry, so only the latest departure point is
            // kept.
            CompoundTag back = new CompoundTag();
            back.m_128359_("Dim", player.f_19853_.m_46472_().m_135782_().toString());
            back.m_128347_("X", player.m_20185_());
            back.m_128347_("Y", player.m_20186_());
            back.m_128347_("Z", player.m_20189_());
            player.getPersistentData().m_128365_(RETURN, back);
            to = hidden;
            // The search starts from the player's block column, taken in the hidden world's
            // coordinates.
            at = arrival(hidden, player.m_146903_(), player.m_146907_());
        } else {
            CompoundTag back = player.getPersistentData().m_128469_(RETURN);
            // An empty tag means no way back was recorded.
            ServerLevel level = back.m_128456_() ? null
                    : server.m_129880_(ResourceKey.m_135785_(Registry.f_122819_,
                    new ResourceLocation(back.m_128461_("Dim"))));
            // The recorded way back can be missing or gone, so fall back to
            // the overworld spawn.
            if (level == null || level.m_46472_().equals(KEY)) {
                to = server.m_129783_();
                BlockPos spawn = to.m_8900_();
                // The spawn chunk is loaded first so the heightmap gives a real surface height.
                to.m_46865_(spawn);
                at = new BlockPos(spawn.m_123341_(),
                        to.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                spawn.m_123341_(), spawn.m_123343_()),
                        spawn.m_123343_());
            } else {
                to = level;
                // Building from doubles rounds to the block. Adding 0.5 later centres the player
                // on it.
                at = new BlockPos(back.m_128459_("X"), back.m_128459_("Y"), back.m_128459_("Z"));
            }
        }

        Entity mount = player.m_20202_();
        Entity moved = null;
        if (mount != null) {
            // The player dismounts before anyone changes dimension. A mount that is dead or not a
            // dragon stays where it was.
            player.m_8127_();
            // Only a living dragon comes along.
            if (mount.m_6084_() && Genes.isDragon(mount)) {
                // The dragon is placed at the player's arrival spot.
                moved = mount.changeDimension(to, placeAt(at));
            }
        }

        // Departure effects are played in the old level before the teleport, and arrival effects
        // in the new level after it.
        effects((ServerLevel) player.f_19853_, player.m_20182_());
        player.m_8999_(to, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        effects(to, Vec3.m_82539_(at));

        // The remount is tried ten server ticks later, and only when the dragon actually arrived.
        if (moved != null) {
            REMOUNTS.add(new Remount(player.m_142081_(), moved.m_142081_(),
                    to.m_46472_(), new int[]{10}));
        }
        if (going) {
            player.m_6352_(Text.of("hidden_world.enter").m_130940_(ChatFormatting.DARK_AQUA),
                    Util.f_137441_);
        }
    }

    /**
     * The entity is put at the given block position with zero velocity and its own rotation. false
     * is passed to reposition, and the default teleport sound is suppressed.
     */
    private static ITeleporter placeAt(BlockPos at) {
        return new ITeleporter() {
            @Override
            public Entity placeEntity(Entity entity, ServerLevel from, ServerLevel to, float yaw,
                                      java.util.function.Function<Boolean, Entity> reposition) {
                return reposition.apply(false);
            }

            @Override
            public PortalInfo getPortalInfo(Entity entity, ServerLevel to,
                                            java.util.function.Function<ServerLevel, PortalInfo> usual) {
                return new PortalInfo(Vec3.m_82539_(at), Vec3.f_82478_,
                        entity.m_146908_(), entity.m_146909_());
            }

            @Override
            public boolean playTeleportSound(ServerPlayer player, ServerLevel from, ServerLevel to) {
                return false;
            }
        };
    }

    private static void effects(ServerLevel level, Vec3 at) {
        // 40 particles are spread around a point one block above the position. The sound plays at
        // pitch 0.7.
        level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123789_,
                at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 40, 0.6, 1.0, 0.6, 0.05);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /**
     * Find a standable spot near a column for the far end of a passage.
     *
     * <p>Walks outward in rings of columns around the entry point, scanning
     * each column from the top down; when none is standable, builds a small
     * pad instead.</p>
     */
    static BlockPos arrival(ServerLevel level, int x, int z) {
        // The rings run from 0 to 96 in steps of 8, with max(1, ring / 2) columns per ring. Ring 0
        // tries only the entry column, ring 8 tries 4 columns, and ring 96 tries 48, for 313 scans
        // at most. Each scan loads a chunk.
        for (int ring = 0; ring <= 96; ring += 8) {
            int samples = Math.max(1, ring / 2);
            for (int i = 0; i < samples; i++) {
                double a = Math.PI * 2 * i / samples;
                int cx = x + (int) (Math.cos(a) * ring);
                int cz = z + (int) (Math.sin(a) * ring);
                BlockPos found = standable(level, cx, cz);
                if (found != null) {
                    return found;
                }
            }
        }
        // Nowhere natural. Raise a little pad rather than drop anybody into
        // the void.
        int y = CavernShape.FLUID_LEVEL + 2;
        if (level.m_7726_().m_8481_() instanceof HiddenWorldGenerator generator) {
            y = Math.max(y, generator.shape().floor(x, z) + 2);
        }
        // This fills a 5 by 5 layer just under the returned y and sets the 4 layers from y upward.
        // The order inside each column does not matter, because the positions never overlap.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_46597_(new BlockPos(x + dx, y - 1, z + dz),
                        net.minecraft.world.level.block.Blocks.f_152555_.m_49966_());
                for (int dy = 0; dy < 4; dy++) {
                    level.m_46597_(new BlockPos(x + dx, y + dy, z + dz),
                            net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
                }
            }
        }
        return new BlockPos(x, y, z);
    }

    /**
     * The highest standable spot at a column: a solid, fluid-free block with
     * at least four clear, fluid-free blocks above it. Null when there is none.
     */
    @Nullable
    private static BlockPos standable(ServerLevel level, int x, int z) {
        // The chunk is loaded at chunk coordinates; for example, x = -1 shifts to -1 and x = 16 to
        // 1.
        level.m_6325_(x >> 4, z >> 4);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        int clearance = 0;
        // The scan runs down from 318 to 2. clearance counts consecutive clear blocks above the
        // current one and resets on any other block, so the first match found is the highest.
        for (int y = CavernShape.TOP - 1; y > 1; y--) {
            BlockState state = level.m_8055_(at.m_122178_(x, y, z));
            boolean clear = !state.m_60767_().m_76334_() && state.m_60819_().m_76178_();
            if (clear) {
                clearance++;
            } else {
                // For example, clear blocks from 219 down to 60 above a qualifying block at 59
                // return y = 60.
                if (clearance >= 4 && state.m_60819_().m_76178_()
                        && state.m_60767_().m_76333_()) {
                    return new BlockPos(x, y + 1, z);
                }
                clearance = 0;
            }
        }
        return null;
    }

    @SubscribeEvent
    public static void onTick(TickEvent.ServerTickEvent event) {
        // Work runs once per tick, at the end phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        if (!REMOUNTS.isEmpty()) {
            java.util.Iterator<Remount> it = REMOUNTS.iterator();
            while (it.hasNext()) {
                Remount r = it.next();
                // Each entry counts down once per tick. Removal through the iterator keeps the
                // loop valid while the list shrinks.
                if (--r.ticks[0] > 0) {
                    continue;
                }
                // An entry is dropped before the remount is tried, so a failed remount is never
                // retried.
                it.remove();
                ServerLevel level = server.m_129880_(r.where);
                if (level == null) {
                    continue;
                }
                ServerPlayer player = server.m_6846_().m_11259_(r.player);
                Entity mount = level.m_8791_(r.mount);
                // Re-seat the player when both ended up in the same level.
                if (player != null && mount != null && player.f_19853_ == level) {
                    player.m_7998_(mount, true);
                }
            }
        }
        // Refilling runs once every 200 server ticks, and only while the hidden world has players.
        if (server.m_129921_() % 200 == 0) {
            ServerLevel hidden = server.m_129880_(KEY);
            if (hidden != null && !hidden.m_6907_().isEmpty()) {
                keepDragonsAround(hidden);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // REMOUNTS is static and outlives a server, so pending remounts are dropped before another
        // server starts in the same process.
        REMOUNTS.clear();
    }
}
