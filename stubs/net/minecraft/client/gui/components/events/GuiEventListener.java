/* Stand-in for Minecraft 1.18.2: GuiEventListener, with only the members the mod uses. */
package net.minecraft.client.gui.components.events;

/** Something on a screen that takes mouse and key input; each method says whether it used the input. */
public interface GuiEventListener {
    default boolean m_6375_(double x, double y, int button) { return false; }
    default boolean m_6348_(double x, double y, int button) { return false; }
    default boolean m_7979_(double x, double y, int button, double dx, double dy) { return false; }
    default boolean m_6050_(double x, double y, double delta) { return false; }
    default boolean m_7933_(int key, int scan, int mods) { return false; }
    default boolean m_5534_(char c, int mods) { return false; }
    default boolean m_5953_(double x, double y) { return false; }
}
