// Stand-in for Minecraft 1.20.1's Camera, only what the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private final Vec3 position;
    private final Entity entity;
    private final boolean detached;
    private final Quaternionf rotation = new Quaternionf();

    /** detached is third person, where the camera's own entity is seen too. */
    public Camera(Vec3 position, Entity entity, boolean detached) {
        this.position = position;
        this.entity = entity;
        this.detached = detached;
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Entity m_90592_() {
        return entity;
    }

    public boolean m_90594_() {
        return detached;
    }

    public Quaternionf m_253121_() {
        return rotation;
    }
}
