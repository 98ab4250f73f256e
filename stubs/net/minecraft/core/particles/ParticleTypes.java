/* Stand-in for Minecraft 1.18.2: ParticleTypes, with only the members the mod uses. */
// The particle names only label the (never drawn) particles.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("happy_villager");
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("heart");
    public static final SimpleParticleType f_123789_ = new SimpleParticleType("reverse_portal");
    public static final SimpleParticleType f_123798_ = new SimpleParticleType("crit");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("end_rod");
}
