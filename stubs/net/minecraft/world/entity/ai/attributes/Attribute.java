/* Stand-in for Minecraft 1.18.2: Attribute, with only the members the mod uses. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Attribute {
    /** Every attribute by its description id, for loading saved attribute lists. */
    static final Map<String, Attribute> BY_ID = new LinkedHashMap<>();
    private final String id;
    private final double defaultValue, min, max;

    public Attribute(String id, double defaultValue, double min, double max) {
        this.id = id;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        BY_ID.put(id, this);
    }

    public static Attribute byId(String id) { return BY_ID.get(id); }
    public double m_22082_() { return defaultValue; }
    public String m_22087_() { return id; }
    /** sanitizeValue: clamped into the attribute's range. */
    public double m_6740_(double value) { return Math.max(min, Math.min(max, value)); }
    @Override public String toString() { return id; }
}
