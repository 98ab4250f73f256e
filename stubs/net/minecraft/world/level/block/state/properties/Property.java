/* Stand-in for Minecraft 1.18.2: Property (of a block state), with only the members the mod uses. */
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
    private final String name;

    public Property(String name) {
        this.name = name;
    }

    public String m_61708_() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
