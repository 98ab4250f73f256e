/* Stand-in for Minecraft Forge 1.18.2: IModFileInfo, with only the members the mod uses. */
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
