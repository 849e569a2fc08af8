// Stand-in for Minecraft 1.20.1's PathNavigation: the stand-in level has no paths to walk.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    public boolean moveTo(Entity entity, double speed) {
        return true;
    }
}
