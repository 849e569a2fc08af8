// Stand-in for JJC's ChargeParticleProcedure: draws the charge particles (here: nothing), with the
// mod's mixin at its head.
package net.mcreator.jujutsucraft.procedures;

import host.Mixins;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class ChargeParticleProcedure {
    public static void execute(LevelAccessor world, Entity entity, double mode) {
        Mixins.head(ChargeParticleProcedure.class, "execute", null, world, entity, mode);
    }
}
