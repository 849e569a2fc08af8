// Stand-in for Minecraft 1.20.1's ParticleTypes, only what the mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions f_123762_ = new ParticleOptions("minecraft:small_flame");

    private ParticleTypes() {}
}
