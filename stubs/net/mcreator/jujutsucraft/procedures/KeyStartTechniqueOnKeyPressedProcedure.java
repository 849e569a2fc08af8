// Stand-in for JJC's technique-key procedure, run on a key press on both sides: presses PRESS_Z and
// starts the selected technique, with the mod's mixin at its head.
package net.mcreator.jujutsucraft.procedures;

import host.Mixins;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class KeyStartTechniqueOnKeyPressedProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (Mixins.head(KeyStartTechniqueOnKeyPressedProcedure.class, "execute", null, world, x, y, z, entity)) return;
        if (entity.m_9236_().m_5776_()) return;
        entity.getPersistentData().m_128379_("PRESS_Z", true);
        StartCursedTechniqueProcedure.execute(world, x, y, z, entity);
    }
}
