/* Stand-in for Minecraft 1.18.2: ParticleOptions, with only the members the mod uses. */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
