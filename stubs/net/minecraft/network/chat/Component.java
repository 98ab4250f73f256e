/* Stand-in for Minecraft 1.18.2: Component, with only the members the mod uses. */
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.ChatFormatting;

public interface Component {
    /** The plain text: own contents, then the siblings'. */
    String getString();

    /** getContents: this part's own text, without siblings. */
    String m_6111_();

    /** getSiblings. */
    List<Component> m_7360_();

    /** Stand-in for getStyle: the formats applied to this part. */
    List<ChatFormatting> formats();

    /** copy: a deep copy that can be changed. */
    MutableComponent m_6881_();

    /** plainCopy: the same contents, no siblings or style. */
    MutableComponent m_6879_();
}
