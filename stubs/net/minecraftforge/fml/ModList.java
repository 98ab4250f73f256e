/* Stand-in for Minecraft Forge 1.18.2: ModList, with only the members the mod uses. */
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    final List<ModContainer> containers = new ArrayList<>();

    /**
     * Forge's ModList.get() gives null before mods are listed; this one always exists.
     */
    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return containers.stream().map(ModContainer::getModInfo).toList();
    }

    public IModFileInfo getModFileById(String modId) {
        for (ModContainer c : containers) {
            if (c.getModId().equals(modId)) return c.getModInfo().getOwningFile();
        }
        return null;
    }
}
