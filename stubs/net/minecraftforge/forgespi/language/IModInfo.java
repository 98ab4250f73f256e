/* Stand-in for Minecraft Forge 1.18.2: IModInfo, with only the members the mod uses. */
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    IModFileInfo getOwningFile();
}
