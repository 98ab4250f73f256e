/* Stand-in for Minecraft 1.18.2: Window, with only the members the mod uses. */
package com.mojang.blaze3d.platform;

/** An 854x480 window at GUI scale 2, as the game opens by default; nothing is shown. */
public class Window {
    private final int width, height;
    private final double guiScale;

    public Window(int width, int height, double guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public double m_85449_() { return guiScale; }
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
}
