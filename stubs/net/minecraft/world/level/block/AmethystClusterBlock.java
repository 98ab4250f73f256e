/* Stand-in for Minecraft 1.18.2: AmethystClusterBlock, with only the members the mod uses. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Material;

public class AmethystClusterBlock extends Block {
    public static final Property<Direction> f_152006_ = new Property<>("facing");

    public AmethystClusterBlock(String name) {
        super(name, Material.STONE);
        with(f_152006_, Direction.UP);
    }
}
