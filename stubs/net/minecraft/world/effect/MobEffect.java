// Stand-in for Minecraft 1.20.1's MobEffect: a named effect whose tick a subclass may fill.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    /** Runs every tick while the entity has the effect. */
    public void applyEffectTick(LivingEntity entity, int amplifier) {}

    @Override
    public String toString() {
        return id;
    }
}
