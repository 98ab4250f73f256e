/* Stand-in for Minecraft 1.18.2: KeyMapping, with only the members the mod uses. */
package net.minecraft.client;

/** A named control bound to a key; it remembers whether it is held down. */
public class KeyMapping {
    private final String name;
    private final int key;
    private boolean down;

    public KeyMapping(String name, int key, String category) {
        this.name = name;
        this.key = key;
    }

    /** The GLFW code of the key it is bound to. */
    public int key() { return key; }

    public String m_90860_() { return name; }

    public boolean m_90857_() { return down; }

    public void m_7249_(boolean down) { this.down = down; }
}
