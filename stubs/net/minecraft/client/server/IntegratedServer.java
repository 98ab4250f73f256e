/* Stand-in for Minecraft 1.18.2: IntegratedServer, with only the members the mod uses. */
package net.minecraft.client.server;

import java.io.File;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;

/** The server a single-player world runs on, in the client's process. */
public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(File worldFolder, LevelSettings settings, WorldGenSettings worldGen) {
        super(worldFolder, settings, worldGen);
    }
}
