/* Stand-in for Minecraft 1.18.2: FluidState, with only the members the mod uses. */
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid m_76152_() {
        return type;
    }

    public boolean m_76178_() {
        return type == Fluids.f_76191_;
    }

    /** Tag membership: the water tag holds water, the lava tag holds lava. */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return tag.equals(FluidTags.f_13131_) ? type == Fluids.f_76193_
                : tag.equals(FluidTags.f_13132_) && type == Fluids.f_76195_;
    }

    @Override
    public String toString() {
        return "FluidState{" + type + "}";
    }
}
