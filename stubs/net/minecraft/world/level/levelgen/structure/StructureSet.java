/* Stand-in for Minecraft 1.18.2: StructureSet, with only the members the mod uses. */
package net.minecraft.world.level.levelgen.structure;

public class StructureSet {
}
