/* Stand-in for Minecraft 1.18.2: TitleScreen, with only the members the mod uses. */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.TextComponent;

/** The title screen the game starts on; it cannot be closed with Escape. */
public class TitleScreen extends Screen {
    public TitleScreen() { super(new TextComponent("Title screen")); }

    @Override
    public boolean m_6913_() { return false; }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        f_96547_.m_92750_(pose, "Minecraft 1.18.2", 2, f_96544_ - 10, 0xFFFFFF);
        super.m_6305_(pose, mouseX, mouseY, partialTick);
    }
}
