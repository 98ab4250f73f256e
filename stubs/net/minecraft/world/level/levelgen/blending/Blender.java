/* Stand-in for Minecraft 1.18.2: Blender, with only the members the mod uses. */
package net.minecraft.world.level.levelgen.blending;

/** Blending of new terrain with old chunks; never needed here, so only the empty blender. */
public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender m_190153_() {
        return EMPTY;
    }
}
