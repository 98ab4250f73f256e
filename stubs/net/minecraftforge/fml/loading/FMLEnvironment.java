/* Stand-in for Minecraft Forge 1.18.2: FMLEnvironment, the side this process runs as. */
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in runs the client with its integrated server in one process. */
    public static Dist dist = Dist.CLIENT;
}
