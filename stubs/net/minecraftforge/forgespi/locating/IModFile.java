/* Stand-in for Minecraft Forge 1.18.2: IModFile, a mod's jar or folder. */
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a file inside the mod, from its path segments (it may not exist). */
    Path findResource(String... pathName);
}
