/* Stand-in for Minecraft 1.18.2: MinecraftServer, with only the members the mod uses. */
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import com.mojang.serialization.JsonOps;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The server: its levels (the overworld, a flat one, plus every data/<ns>/dimension/<name>.json),
 * its players, its ticks and its world folder. The host calls startServer, then tickServer once
 * a tick, and stopServer at the end; work handed to execute runs at the start of the next tick.
 */
public abstract class MinecraftServer implements Executor {
    public long gameTime, dayTime;
    private final File worldFolder;
    private final LevelSettings settings;
    private final WorldData worldData;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ResourceManager resources = ResourceManager.ofClasspath("data");
    private Commands commands;
    private int tickCount;
    private boolean running;

    protected MinecraftServer(File worldFolder, LevelSettings settings, WorldGenSettings worldGen) {
        this.worldFolder = worldFolder;
        this.settings = settings;
        this.worldData = new PrimaryLevelData(settings, worldGen);
    }

    public File getWorldFolder() { return worldFolder; }
    public WorldData m_129910_() { return worldData; }
    public GameRules m_129900_() { return settings.m_46933_(); }
    public Difficulty difficulty() { return settings.m_46931_(); }
    public GameType defaultGameType() { return settings.m_46929_(); }
    public ResourceManager m_177941_() { return resources; }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public int m_129921_() { return tickCount; }
    public boolean m_129918_() { return running; }
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    /** Runs on the server thread at the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    private File levelDat() { return new File(worldFolder, "level.dat"); }

    /** Opens the world: times and rules from level.dat, the levels, the commands; then ServerStartedEvent. */
    public void startServer() {
        ServerLifecycleHooks.setServer(this);
        if (levelDat().exists()) {
            try {
                CompoundTag data = NbtIo.m_128937_(levelDat()).m_128469_("Data");
                gameTime = data.m_128454_("Time");
                dayTime = data.m_128454_("DayTime");
                m_129900_().load(data.m_128469_("GameRules"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Here the overworld always gets a flat generator and a -64 to 384 height; Minecraft
        // builds it from the world generation settings passed in.
        addLevel(Level.f_46428_, new FlatLevelSource(), -64, 384);
        for (ResourceLocation file : resources.m_6540_("dimension", name -> name.endsWith(".json"))) {
            try {
                loadDimension(file);
            } catch (RuntimeException e) {
                System.err.println("Could not load dimension " + file + ": " + e);
            }
        }
        commands = new Commands();
        running = true;
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public ServerLevel addLevel(ResourceKey<Level> key, ChunkGenerator generator, int minY, int height) {
        ResourceLocation id = key.m_135782_();
        // Every level but the overworld is stored under dimensions/<namespace>/<path>; Minecraft
        // keeps the nether and the end in DIM-1 and DIM1.
        File folder = key == Level.f_46428_ ? worldFolder : new File(worldFolder, "dimensions/" + id.m_135827_() + "/" + id.m_135815_());
        ServerLevel level = new ServerLevel(this, key, generator, minY, height, folder);
        levels.put(key, level);
        return level;
    }

    private JsonObject json(ResourceLocation file) {
        try (Resource resource = resources.m_142591_(file)) {
            return JsonParser.parseReader(new InputStreamReader(resource.m_6679_(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A data-pack dimension: its generator decoded through the generator codecs, its height from its dimension type. */
    private void loadDimension(ResourceLocation file) {
        String path = file.m_135815_();
        ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring("dimension/".length(), path.length() - ".json".length()));
        JsonObject json = json(file);
        ChunkGenerator generator = ChunkGenerator.f_62136_.parse(JsonOps.INSTANCE, json.get("generator"))
                .getOrThrow(false, error -> System.err.println("Dimension " + id + ": " + error));
        // Only an id string works for type; Minecraft also accepts an inline dimension type
        // object, which here throws and drops the dimension.
        ResourceLocation typeId = new ResourceLocation(json.get("type").getAsString());
        JsonObject type = json(new ResourceLocation(typeId.m_135827_(), "dimension_type/" + typeId.m_135815_() + ".json"));
        // A type without min_y or height falls back to -64 and 384; Minecraft's dimension type
        // codec requires both.
        addLevel(ResourceKey.m_135785_(Registry.f_122819_, id), generator,
                type.has("min_y") ? type.get("min_y").getAsInt() : -64, type.has("height") ? type.get("height").getAsInt() : 384);
    }

    /** One server tick: queued work, ServerTickEvent START, every level, ServerTickEvent END. */
    public void tickServer() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        tickCount++;
        gameTime++;
        if (m_129900_().m_46207_(GameRules.f_46140_)) dayTime++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : levels.values()) level.m_8793_(() -> true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    /** Writes level.dat, every level's entities and saved data, and the players. */
    public void saveAll() {
        // Only these five fields are written; Minecraft's level.dat also holds the version, spawn,
        // weather and more.
        CompoundTag data = new CompoundTag();
        data.m_128356_("Time", gameTime);
        data.m_128356_("DayTime", dayTime);
        data.m_128359_("LevelName", settings.m_46917_());
        data.m_128356_("Seed", worldData.m_5961_().m_64619_());
        data.m_128365_("GameRules", m_129900_().m_46163_());
        CompoundTag root = new CompoundTag();
        root.m_128365_("Data", data);
        try {
            worldFolder.mkdirs();
            NbtIo.m_128944_(root, levelDat());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        levels.values().forEach(ServerLevel::save);
        playerList.m_11302_();
    }

    /** ServerStoppingEvent, a save, the players out, then ServerStoppedEvent. */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveAll();
        for (var player : new java.util.ArrayList<>(playerList.m_11314_())) playerList.m_11286_(player);
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setServer(null);
    }
}
