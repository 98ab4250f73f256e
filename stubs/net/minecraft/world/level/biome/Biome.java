/* Stand-in for Minecraft 1.18.2: Biome, with only the members the mod uses. */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float temperature;

    public Biome(float temperature) { this.temperature = temperature; }

    /** The vanilla biomes' rough temperatures, by name: snowy, frozen and icy ones are cold. */
    public static Biome named(String id) {
        return new Biome(id.matches(".*(snowy|frozen|ice|grove|jagged|peaks).*") ? -0.5F : 0.8F);
    }

    public float m_47554_() { return temperature; }

    /** coldEnoughToSnow. */
    public boolean m_198904_(BlockPos pos) { return temperature < 0.15F; }
}
