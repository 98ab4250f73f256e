/* Stand-in for Minecraft 1.18.2: CaveVines, with only the members the mod uses. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public interface CaveVines {
    Property<Boolean> f_152949_ = new Property<>("berries");
}
