/* Stand-in for Minecraft 1.18.2: SoundEvent, with only the members the mod uses. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) { this.location = location; }

    /** getLocation. */
    public ResourceLocation m_11660_() { return location; }

    @Override public String toString() { return location.toString(); }
}
