// Stand-in for Minecraft 1.20.1's MobEffects; f_19600_ and DAMAGE_BOOST hold the same effect.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect DAMAGE_BOOST = new MobEffect("minecraft:strength");
    public static final MobEffect f_19600_ = DAMAGE_BOOST;
    public static final MobEffect MOVEMENT_SPEED = new MobEffect("minecraft:speed");
    public static final MobEffect DAMAGE_RESISTANCE = new MobEffect("minecraft:resistance");

    private MobEffects() {}
}
