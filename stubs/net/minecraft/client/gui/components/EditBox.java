/* Stand-in for Minecraft 1.18.2: EditBox, with only the members the mod uses. */
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A one-line text field: keeps its text, cursor and focus, takes typed characters and editing keys. */
public class EditBox implements GuiEventListener, Widget {
    private final Font font;
    public int f_93620_, f_93621_;
    protected int f_93618_, f_93619_;
    private String value = "";
    private int maxLength = 32, cursor;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
    }

    public void m_94199_(int max) {
        maxLength = max;
        if (value.length() > max) m_94144_(value);
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    public String m_94155_() { return value; }

    public void m_94178_(boolean focus) { focused = focus; }

    public boolean m_93696_() { return focused; }

    /** Puts text in at the cursor, as far as the length limit allows. */
    public void m_94164_(String text) {
        String fits = text.substring(0, Math.min(text.length(), maxLength - value.length()));
        value = value.substring(0, cursor) + fits + value.substring(cursor);
        cursor += fits.length();
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // Unlike the game, this stub lets in the section sign '§', which the game's EditBox
        // refuses; it also skips the game's check that the box is visible and editable.
        if (!focused || c < ' ' || c == 127) return false;
        m_94164_(String.valueOf(c));
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (!focused) return false;
        // Only these keys are handled and the modifiers are ignored, so Ctrl+A, C, V and X and
        // Shift selection do nothing in this stub, unlike the game's EditBox.
        switch (key) {
            case 259 -> { if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; } }
            case 261 -> { if (cursor < value.length()) value = value.substring(0, cursor) + value.substring(cursor + 1); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean m_5953_(double x, double y) {
        return x >= f_93620_ && y >= f_93621_ && x < f_93620_ + f_93618_ && y < f_93621_ + f_93619_;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        boolean inside = m_5953_(x, y);
        focused = inside;
        if (inside && button == 0) cursor = font.m_92834_(value, (int) x - f_93620_ - 4).length();
        return inside;
    }

    @Override
    public void m_6305_(PoseStack pose, int mouseX, int mouseY, float partialTick) {
        // Draws the whole value at the game's text spot, but with no border, background or cursor,
        // and without cutting it to the box's width and scroll position as the game does.
        font.m_92750_(pose, value, f_93620_ + 4, f_93621_ + (f_93619_ - 8) / 2f, 0xE0E0E0);
    }
}
