/* Stand-in for Minecraft Forge 1.18.2: ServerLifecycleHooks, with only the members the mod uses. */
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** The host calls this as a server starts (with the server) and after it stops (with null). */
    public static void setServer(MinecraftServer server) {
        currentServer = server;
    }
}
