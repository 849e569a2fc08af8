// Stand-in for Minecraft 1.20.1's LivingEntity: health, effects (counting down) and hurting, which
// posts LivingHurtEvent and takes the event's amount.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20;
    public float zza;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        for (MobEffectInstance effect : new ArrayList<>(effects.values())) {
            effect.m_19544_().applyEffectTick(this, effect.m_19564_());
            if (effects.get(effect.m_19544_()) == effect && !effect.tick()) effects.remove(effect.m_19544_());
        }
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    public float m_21223_() {
        return health;
    }

    /**
     * Clamps only from above; Minecraft also clamps at zero.
     */
    public void setHealth(float health) {
        this.health = Math.min(health, m_21233_());
    }

    public float m_21233_() {
        return 20;
    }

    public void m_5634_(float amount) {
        setHealth(health + amount);
    }

    /**
     * Skips Minecraft's invulnerability, armour and death steps, so health can fall below zero.
     */
    public boolean hurt(DamageSource source, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        health -= event.getAmount();
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return m_21124_(effect);
    }

    /**
     * Replaces any existing instance of the effect, where Minecraft merges with it.
     */
    public boolean m_7292_(MobEffectInstance effect) {
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, effects.get(effect.m_19544_()), effect));
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return m_7292_(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    /**
     * Always true; Minecraft ray-casts for blocks in between.
     */
    public boolean hasLineOfSight(Entity other) {
        return true;
    }
}
