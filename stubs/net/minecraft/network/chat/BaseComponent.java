/* Stand-in for Minecraft 1.18.2: BaseComponent, with only the members the mod uses. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public abstract class BaseComponent implements MutableComponent {
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    @Override public List<Component> m_7360_() { return siblings; }
    @Override public List<ChatFormatting> formats() { return formats; }

    @Override
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(m_6111_());
        for (Component s : siblings) text.append(s.getString());
        return text.toString();
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = m_6879_();
        copy.formats().addAll(formats);
        for (Component s : siblings) copy.m_7220_(s.m_6881_());
        return copy;
    }

    /**
     * Gives the plain text; Minecraft's toString prints a debug form with the style and siblings.
     */
    @Override public String toString() { return getString(); }
}
