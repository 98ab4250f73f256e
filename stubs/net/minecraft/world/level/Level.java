/* Stand-in for Minecraft 1.18.2: Level, with only the members the mod uses. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.EntityLeaveWorldEvent;

/** A level: its entities by UUID, its blocks chunk by chunk (air unless filled), its time and random. */
public abstract class Level implements LevelHeightAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registry.f_122819_, new ResourceLocation("the_end"));
    public final boolean f_46443_;
    public final Random f_46441_ = new Random();
    private final ResourceKey<Level> dimension;
    private final int minY, height;
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<Integer, Entity> byId = new HashMap<>();
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected long gameTime, dayTime;
    private final GameRules rules;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height, GameRules rules) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.minY = minY;
        this.height = height;
        this.rules = rules;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return f_46443_; }
    @Nullable public MinecraftServer m_142572_() { return null; }
    public GameRules m_46469_() { return rules; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    @Override public int m_141937_() { return minY; }
    @Override public int m_141928_() { return height; }
    /**
     * Plays nothing in this stub; in Minecraft, a server level sends the sound to nearby players.
     */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** The biome's id at a position; the server asks its generator's biome source. */
    protected String biomeName(BlockPos pos) { return "minecraft:plains"; }

    /** getBiome. */
    public Holder<Biome> m_204166_(BlockPos pos) {
        ResourceLocation id = new ResourceLocation(biomeName(pos));
        return Holder.of(ResourceKey.m_135785_(ResourceKey.<Biome>m_135788_(new ResourceLocation("worldgen/biome")), id), Biome.named(id.toString()));
    }

    // ---- blocks
    /** The blocks of a chunk, made (and filled) the first time they are needed. */
    protected LevelChunk chunkData(int cx, int cz) {
        long key = ChunkPos.m_45589_(cx, cz);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new LevelChunk(this, new ChunkPos(cx, cz));
            chunks.put(key, chunk);
            fill(chunk);
        }
        return chunk;
    }

    /** Fills a fresh chunk; nothing (air) unless the level has a generator. */
    protected void fill(LevelChunk chunk) {}

    /** A block change after generation. */
    protected void changed(LevelChunk chunk) {}

    public LevelChunk m_6325_(int cx, int cz) { return chunkData(cx, cz); }
    public LevelChunk m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public boolean m_7232_(int cx, int cz) { return chunks.containsKey(ChunkPos.m_45589_(cx, cz)); }
    public boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    private boolean outside(BlockPos pos) { return pos.m_123342_() < minY || pos.m_123342_() >= minY + height; }

    public BlockState m_8055_(BlockPos pos) {
        // Outside the height range this gives plain air, where Minecraft gives void air.
        if (outside(pos)) return Blocks.f_50016_.m_49966_();
        return chunkData(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** setBlock. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates or client sync happen, and true comes
        // back even when the state is unchanged, where Minecraft returns false.
        if (outside(pos)) return false;
        LevelChunk chunk = chunkData(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        chunk.m_6978_(pos, state, false);
        changed(chunk);
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** getHeight: the first free height above the column's highest block of the heightmap's kind. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The chunk is made and filled if absent; Minecraft instead returns the minimum build
        // height for a column whose chunk is not loaded.
        return chunkData(x >> 4, z >> 4).m_5885_(type, x, z) + 1;
    }

    // ---- entities
    /** addFreshEntity: EntityJoinWorldEvent first; cancelled, the entity stays out. */
    public boolean m_7967_(Entity entity) {
        if (entity.m_146910_() || entities.containsKey(entity.m_142081_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinWorldEvent(entity, this))) return false;
        entity.f_19853_ = this;
        entities.put(entity.m_142081_(), entity);
        byId.put(entity.m_142049_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Takes an entity out of the level (posting EntityLeaveWorldEvent); Entity.remove calls this. */
    public void removeEntity(Entity entity) {
        if (!entities.remove(entity.m_142081_(), entity)) return;
        byId.remove(entity.m_142049_());
        entity.onRemovedFromWorld();
        MinecraftForge.EVENT_BUS.post(new EntityLeaveWorldEvent(entity, this));
    }

    /** All entities, as a copy that may be iterated while the level changes. */
    public List<Entity> entityList() { return new ArrayList<>(entities.values()); }

    @Nullable public Entity m_6815_(int id) { return byId.get(id); }

    /** getEntitiesOfClass. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entityList()) {
            if (type.isInstance(e) && e.m_142469_().m_82381_(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** getEntities: all but the one given. */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) players.add(p);
        return players;
    }

    @Nullable
    public Player m_46003_(UUID id) { return entities.get(id) instanceof Player p ? p : null; }
}
