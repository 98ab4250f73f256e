/* Stand-in for Minecraft 1.18.2: MutableComponent, with only the members the mod uses. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public interface MutableComponent extends Component {
    /** append. */
    MutableComponent m_7220_(Component sibling);

    /** append(String). */
    default MutableComponent m_130946_(String text) { return m_7220_(new TextComponent(text)); }

    /** withStyle. */
    default MutableComponent m_130940_(ChatFormatting format) {
        formats().remove(format);
        formats().add(format);
        return this;
    }

    /** withStyle(formats...). */
    default MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }
}
