/* Stand-in for Minecraft 1.18.2: Widget, with only the members the mod uses. */
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

/** Something a screen draws each frame. */
public interface Widget {
    void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick);
}
