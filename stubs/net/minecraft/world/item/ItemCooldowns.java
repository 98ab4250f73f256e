/* Stand-in for Minecraft 1.18.2: ItemCooldowns, with only the members the mod uses. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> until = new HashMap<>();
    private int tick;

    public void m_41524_(Item item, int ticks) { until.put(item, tick + ticks); }
    public boolean m_41519_(Item item) { return until.getOrDefault(item, 0) > tick; }
    public void m_41527_(Item item) { until.remove(item); }

    public void m_41518_() {
        tick++;
        until.values().removeIf(end -> end <= tick);
    }
}
