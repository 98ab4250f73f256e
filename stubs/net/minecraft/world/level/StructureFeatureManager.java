/* Stand-in for Minecraft 1.18.2: StructureFeatureManager, with only the members the mod uses. */
package net.minecraft.world.level;

public class StructureFeatureManager {
}
