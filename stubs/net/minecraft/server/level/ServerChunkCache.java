/* Stand-in for Minecraft 1.18.2: ServerChunkCache, with only the members the mod uses. */
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    /** getGenerator. */
    public ChunkGenerator m_8481_() { return generator; }
    public ServerLevel m_7653_() { return level; }
}
