// Stand-in for Minecraft 1.20.1's PathNavigation: keeps where the mob is sent.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity goal;

    public boolean moveTo(Entity entity, double speed) {
        goal = entity;
        return true;
    }

    public Entity goal() {
        return goal;
    }
}
