/* Stand-in for Minecraft 1.18.2: ServerLevel, with only the members the mod uses. */
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * A server level. Chunks within viewDistance of a player, and forced ones, are loaded: their
 * entities tick. A chunk whose players leave is unloaded: its entities are saved and taken out
 * (EntityLeaveWorldEvent) and come back (EntityJoinWorldEvent) when it loads again. The generator
 * fills a chunk's blocks when first needed; its first mobs come only with the first generation.
 */
public class ServerLevel extends net.minecraft.world.level.Level implements net.minecraft.world.level.ServerLevelAccessor {
    /** Chunks kept loaded around a player, in each direction. */
    public static int viewDistance = 12;
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final File folder;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> loaded = new HashSet<>(), forced = new HashSet<>(), generated = new HashSet<>(), edited = new HashSet<>();
    private final Map<Long, ListTag> stored = new HashMap<>();
    private final Map<UUID, Set<UUID>> tracked = new HashMap<>();
    private BlockPos spawn;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, ChunkGenerator generator, int minY, int height, File folder) {
        super(dimension, false, minY, height, server.m_129900_());
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, generator);
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(new File(folder, "data"));
        load();
    }

    @Override public MinecraftServer m_142572_() { return server; }
    @Override public ServerLevel m_6018_() { return this; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public Difficulty m_46791_() { return server.difficulty(); }
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_()); }

    // ---- time: the world's one clock, shared by the server's levels
    @Override public long m_46467_() { return server.gameTime; }
    @Override public long m_46468_() { return server.dayTime; }
    public void m_8615_(long time) { server.dayTime = time; }
    /**
     * Does nothing in this stub; Minecraft sets the clear-weather and rain timers and the rain and
     * thunder state.
     */
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {}

    /**
     * Sends nothing and returns 0 here; Minecraft sends the particles to nearby players and
     * returns how many received them.
     */
    public int m_8767_(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }

    public BlockPos m_8900_() {
        // Computed once from the height at 0, 0; Minecraft keeps the shared spawn in the level
        // data, set at world creation and by setworldspawn.
        if (spawn == null) spawn = new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        return spawn;
    }

    @Override
    protected String biomeName(BlockPos pos) {
        return chunkSource.m_8481_().m_62218_() instanceof FixedBiomeSource fixed ? fixed.biome() : super.biomeName(pos);
    }

    // ---- entities
    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() { return (List<ServerPlayer>) (List<?>) super.m_6907_(); }

    @Nullable public Entity m_8791_(UUID id) { return entities.get(id); }
    public Iterable<Entity> m_8583_() { return entityList(); }
    /** addDuringTeleport. */
    public void addDuringTeleport(Entity entity) { m_7967_(entity); }

    // ---- chunks
    private static long key(Entity e) { return ChunkPos.m_45589_(e.m_146903_() >> 4, e.m_146907_() >> 4); }

    @Override
    protected void fill(LevelChunk chunk) {
        ChunkGenerator generator = chunkSource.m_8481_();
        if (generated.add(chunk.m_7697_().m_45588_())) generator.generate(this, chunk);
        else generator.m_183489_(Runnable::run, Blender.m_190153_(), null, chunk).join();
    }

    @Override protected void changed(LevelChunk chunk) { edited.add(chunk.m_7697_().m_45588_()); }
    @Override public boolean m_7232_(int cx, int cz) { return loaded.contains(ChunkPos.m_45589_(cx, cz)); }

    /** getChunk: the chunk is loaded, with its stored entities. */
    @Override
    public LevelChunk m_6325_(int cx, int cz) {
        loadChunk(ChunkPos.m_45589_(cx, cz));
        return chunkData(cx, cz);
    }

    private void loadChunk(long key) {
        if (!loaded.add(key)) return;
        chunkData((int) key, (int) (key >> 32));
        ListTag list = stored.remove(key);
        if (list != null) for (int i = 0; i < list.size(); i++) EntityType.m_20642_(list.m_128728_(i), this).ifPresent(this::m_7967_);
    }

    /** setChunkForced: true when that changed anything. */
    public boolean m_8602_(int cx, int cz, boolean add) {
        long key = ChunkPos.m_45589_(cx, cz);
        boolean changed = add ? forced.add(key) : forced.remove(key);
        if (add) loadChunk(key);
        return changed;
    }

    /** The chunks around the players (and the forced ones) loaded, the rest stored; also run as a player joins. */
    public void updateChunks() {
        Set<Long> wanted = new HashSet<>(forced);
        for (ServerPlayer p : m_6907_()) {
            for (int dx = -viewDistance; dx <= viewDistance; dx++)
                for (int dz = -viewDistance; dz <= viewDistance; dz++)
                    wanted.add(ChunkPos.m_45589_((p.m_146903_() >> 4) + dx, (p.m_146907_() >> 4) + dz));
        }
        for (Entity e : entityList()) {
            if (e instanceof Player || wanted.contains(key(e))) continue;
            CompoundTag tag = new CompoundTag();
            if (e.m_20223_(tag)) stored.computeIfAbsent(key(e), k -> new ListTag()).add(tag);
            e.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        loaded.retainAll(wanted);
        chunks.keySet().removeIf(k -> !loaded.contains(k) && !edited.contains(k));
        for (long key : wanted) loadChunk(key);
    }

    /** tick: chunks follow the players, every entity ticks, players start tracking what comes near. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        updateChunks();
        for (Entity e : entityList()) if (!e.m_20159_()) tickWithPassengers(e);
        track();
    }

    /** A vehicle ticks before its riders, so they sit where it has just moved. */
    private void tickWithPassengers(Entity e) {
        if (e.m_146910_() || e.f_19853_ != this) return;
        e.m_8119_();
        for (Entity rider : new ArrayList<>(e.m_20197_())) tickWithPassengers(rider);
    }

    private void track() {
        // A square of viewDistance*16 blocks on x and z for every entity (192 at 12); Minecraft
        // takes each entity type's tracking range, capped by the view distance.
        double range = viewDistance * 16;
        Set<UUID> here = new HashSet<>();
        for (ServerPlayer p : m_6907_()) {
            here.add(p.m_142081_());
            Set<UUID> seen = tracked.computeIfAbsent(p.m_142081_(), k -> new HashSet<>());
            Set<UUID> now = new HashSet<>();
            for (Entity e : entityList()) {
                if (e == p || Math.abs(e.m_20185_() - p.m_20185_()) > range || Math.abs(e.m_20189_() - p.m_20189_()) > range) continue;
                now.add(e.m_142081_());
                if (!seen.contains(e.m_142081_())) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            }
            // No PlayerEvent.StopTracking is posted when an entity leaves the range, unlike Forge,
            // which posts one.
            seen.clear();
            seen.addAll(now);
        }
        tracked.keySet().retainAll(here);
    }

    // ---- saving: entities (loaded ones and those of unloaded chunks), generated chunks, saved data
    private File entityFile() { return new File(folder, "entities.dat"); }

    /**
     * Blocks are not written: edited chunks stay only in memory, so block changes do not survive a
     * restart, unlike Minecraft, which saves chunks to region files.
     */
    public void save() {
        Map<Long, ListTag> all = new HashMap<>();
        stored.forEach((k, list) -> all.put(k, list.m_6426_()));
        for (Entity e : entityList()) {
            CompoundTag tag = new CompoundTag();
            if (!(e instanceof Player) && e.m_20223_(tag)) all.computeIfAbsent(key(e), k -> new ListTag()).add(tag);
        }
        CompoundTag root = new CompoundTag(), chunkTag = new CompoundTag();
        all.forEach((k, list) -> chunkTag.m_128365_(Long.toString(k), list));
        ListTag done = new ListTag();
        for (long k : generated) done.add(LongTag.m_128882_(k));
        root.m_128365_("Entities", chunkTag);
        root.m_128365_("Generated", done);
        try {
            folder.mkdirs();
            NbtIo.m_128944_(root, entityFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.m_78151_();
    }

    private void load() {
        if (!entityFile().exists()) return;
        try {
            CompoundTag root = NbtIo.m_128937_(entityFile());
            CompoundTag chunkTag = root.m_128469_("Entities");
            for (String k : chunkTag.m_128431_()) stored.put(Long.parseLong(k), chunkTag.m_128437_(k, 10));
            ListTag done = root.m_128437_("Generated", 4);
            for (int i = 0; i < done.size(); i++) generated.add(((LongTag) done.get(i)).m_7046_());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Minecraft shows the level name here rather than the dimension id.
     */
    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
