/* Stand-in for Minecraft Forge 1.18.2: Dist, with only the members the mod uses. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
