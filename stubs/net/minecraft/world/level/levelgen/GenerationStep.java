/* Stand-in for Minecraft 1.18.2: GenerationStep, with only the members the mod uses. */
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public enum Carving {
        AIR,
        LIQUID
    }
}
