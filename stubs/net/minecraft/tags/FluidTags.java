/* Stand-in for Minecraft 1.18.2: FluidTags, with only the members the mod uses. */
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    /** WATER. */
    public static final TagKey<Fluid> f_13131_ = TagKey.of(Registry.f_122899_, "water", "water", "flowing_water");
    /** LAVA. */
    public static final TagKey<Fluid> f_13132_ = TagKey.of(Registry.f_122899_, "lava", "lava", "flowing_lava");
}
