/* Stand-in for Minecraft 1.18.2: CreativeModeTab, with only the members the mod uses. */
package net.minecraft.world.item;

public class CreativeModeTab {
    public static final CreativeModeTab f_40753_ = new CreativeModeTab("food");
    public static final CreativeModeTab f_40756_ = new CreativeModeTab("misc");
    private final String label;

    public CreativeModeTab(String label) { this.label = label; }

    public String m_40786_() { return label; }
}
