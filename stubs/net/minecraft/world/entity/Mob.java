// Stand-in for Minecraft 1.20.1's Mob: a target, a look control and a navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final LookControl look = new LookControl();
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    /**
     * Sets the target directly, without Forge's LivingChangeTargetEvent, which can change or
     * cancel it.
     */
    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LookControl m_21563_() {
        return look;
    }

    public LookControl getLookControl() {
        return look;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }
}
