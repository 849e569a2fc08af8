// Stand-in for JJC's GetEntityFromUUIDProcedure: the entity of the level with that UUID.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class GetEntityFromUUIDProcedure {
    private static final AABB EVERYWHERE = new AABB(-3e7, -3e7, -3e7, 3e7, 3e7, 3e7);

    public static Entity execute(LevelAccessor world, String uuid) {
        if (uuid.isEmpty()) return null;
        return ((Level) world).m_6443_(Entity.class, EVERYWHERE, e -> e.m_20149_().equals(uuid)).stream().findFirst().orElse(null);
    }
}
