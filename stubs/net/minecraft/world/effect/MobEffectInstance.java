// Stand-in for Minecraft 1.20.1's MobEffectInstance; the duration counts down each tick.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int amplifier;
    int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public int getAmplifier() {
        return amplifier;
    }

    /** One tick: false once it has run out. */
    public boolean tick() {
        return --duration > 0;
    }
}
