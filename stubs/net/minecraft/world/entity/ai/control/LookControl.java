// Stand-in for Minecraft 1.20.1's LookControl: keeps what the mob wants to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    private Entity looking;

    public void m_148051_(Entity entity) {
        looking = entity;
    }

    public void setLookAt(Entity entity) {
        m_148051_(entity);
    }

    public Entity looking() {
        return looking;
    }
}
