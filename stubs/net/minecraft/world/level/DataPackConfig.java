/* Stand-in for Minecraft 1.18.2: DataPackConfig, with only the members the mod uses. */
package net.minecraft.world.level;

import java.util.List;

public class DataPackConfig {
    public static final DataPackConfig f_45842_ = new DataPackConfig(List.of("vanilla"), List.of());
    private final List<String> enabled, disabled;

    public DataPackConfig(List<String> enabled, List<String> disabled) {
        this.enabled = enabled;
        this.disabled = disabled;
    }

    public List<String> m_45850_() { return enabled; }
    public List<String> m_45855_() { return disabled; }
}
