/* Stand-in for Minecraft 1.18.2: SnowLayerBlock, with only the members the mod uses. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Material;

public class SnowLayerBlock extends Block {
    public static final Property<Integer> f_56581_ = new Property<>("layers");

    public SnowLayerBlock(String name) {
        super(name, Material.TOP_SNOW);
        with(f_56581_, 1);
    }
}
