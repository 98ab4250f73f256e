/* Stand-in for Minecraft 1.18.2: Input, with only the members the mod uses. */
package net.minecraft.client.player;

/** The player's movement input this tick. */
public class Input {
    public float f_108566_, f_108567_;
    public boolean f_108568_, f_108569_, f_108570_, f_108571_, f_108572_, f_108573_;

    public void m_7606_(boolean slow) {}
}
