/* Stand-in for Minecraft 1.18.2: Screen, with only the members the mod uses. */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.Widget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A screen: keeps its size, widgets and focus, passes mouse and key input to its widgets, and
 *  draws through its font (which remembers the text). */
public abstract class Screen implements GuiEventListener, Widget {
    protected final Component f_96539_;
    @Nullable protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Widget> renderables = new ArrayList<>();
    @Nullable private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }

    /** Called when the screen is shown or resized: takes the game's font and size, then builds its widgets. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {}

    public void m_96624_() {}

    public void m_7861_() {}

    public boolean m_7043_() { return true; }

    public boolean m_6913_() { return true; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    protected <T extends GuiEventListener & Widget> T m_142416_(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) {
        children.remove(widget);
        renderables.remove(widget);
        if (focused == widget) focused = null;
    }

    public void m_7522_(@Nullable GuiEventListener listener) { focused = listener; }

    @Nullable
    public GuiEventListener m_7222_() { return focused; }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        for (Widget w : renderables) w.m_6305_(pose, mouseX, mouseY, partialTick);
    }

    /** Fills a rectangle; nothing is drawn here. */
    public static void m_93172_(PoseStack pose, int x1, int y1, int x2, int y2, int colour) {}

    public void m_96597_(PoseStack pose, List<Component> lines, int x, int y) {
        // Lines go 10 apart from x+12, y-12 with no background; the game's tooltip also adds a
        // 2-pixel gap under the first line and moves the box to stay on screen.
        for (int i = 0; i < lines.size(); i++) f_96547_.m_92750_(pose, lines.get(i).getString(), x + 12, y - 12 + 10 * i, 0xFFFFFF);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab is not handled in this stub; the game's Screen moves focus to the next or previous
        // widget with it.
        return focused != null && focused.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char c, int mods) { return focused != null && focused.m_5534_(c, mods); }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(x, y, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double x, double y, int button) {
        dragging = false;
        // The release goes to the focused widget in this stub; the game's Screen gives it instead
        // to the first child under the pointer.
        return focused != null && focused.m_6348_(x, y, button);
    }

    @Override
    public boolean m_7979_(double x, double y, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.m_7979_(x, y, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Each child under the pointer is tried until one takes the scroll; the game tries only
        // the first child under the pointer.
        for (GuiEventListener child : children) if (child.m_5953_(x, y) && child.m_6050_(x, y, delta)) return true;
        return false;
    }
}
