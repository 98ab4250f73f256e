/* Stand-in for Minecraft Forge 1.18.2: ModContainer, one loaded mod with its event bus and configs. */
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    /**
     * Forge keeps the mod bus in the FMLModContainer subclass; this plain class holds it.
     */
    private final IEventBus bus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();
    Object instance;

    public ModContainer(IModInfo info) {
        this.info = info;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    public IEventBus getEventBus() {
        return bus;
    }

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}
