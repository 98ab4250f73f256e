/* Stand-in for Minecraft 1.18.2: AttributeInstance, with only the members the mod uses. */
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
    private final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.m_22082_();
    }

    public Attribute m_22099_() { return attribute; }
    public double m_22115_() { return base; }
    public void m_22100_(double base) { this.base = base; }
    public Collection<AttributeModifier> m_22122_() { return modifiers.values(); }
    @Nullable public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public void m_22120_(UUID id) { modifiers.remove(id); }
    public void m_22130_(AttributeModifier modifier) { modifiers.remove(modifier.m_22209_()); }
    /**
     * Transient and permanent modifiers are alike here, so both are saved by m_22136_. Minecraft
     * saves only permanent ones.
     */
    public void m_22118_(AttributeModifier modifier) { m_22125_(modifier); }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.m_22209_())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.m_22209_(), modifier);
    }

    /** getValue: additions, then base multipliers, then total multipliers, clamped. */
    public double m_22135_() {
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) value += m.m_22218_();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1 + m.m_22218_();
        return attribute.m_6740_(result);
    }

    /** save. */
    public CompoundTag m_22136_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", attribute.m_22087_());
        tag.m_128347_("Base", base);
        ListTag list = new ListTag();
        for (AttributeModifier m : modifiers.values()) list.add(m.m_22219_());
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    /** load. */
    public void m_22113_(CompoundTag tag) {
        base = tag.m_128459_("Base");
        modifiers.clear();
        ListTag list = tag.m_128437_("Modifiers", 10);
        // A saved list with one UUID twice throws here through m_22125_. Minecraft's load adds
        // each read modifier without that check.
        for (int i = 0; i < list.size(); i++) m_22125_(AttributeModifier.m_22212_(list.m_128728_(i)));
    }
}
