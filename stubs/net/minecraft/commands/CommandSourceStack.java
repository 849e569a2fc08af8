// Stand-in for Minecraft 1.20.1's CommandSourceStack: the entity a command runs as.
package net.minecraft.commands;

import net.minecraft.world.entity.Entity;

public record CommandSourceStack(Entity entity) {
    public CommandSourceStack m_81324_() {
        return this;
    }
}
