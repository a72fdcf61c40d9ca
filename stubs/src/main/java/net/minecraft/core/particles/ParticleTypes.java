// Stand-in for Minecraft's ParticleTypes: the end rod particle the staff sends.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType END_ROD = new SimpleParticleType("minecraft:end_rod");
}
