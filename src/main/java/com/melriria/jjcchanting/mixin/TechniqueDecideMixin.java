/*
 * Replaces the syncPlayerVariables call inside TechniqueDecideProcedure.execute with a conditional
 * call. The rest of the procedure runs unchanged, but the sync is skipped for the entity held in
 * Jjc.scanning.
 */
package com.melriria.jjcchanting.mixin;

import com.melriria.jjcchanting.Jjc;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = TechniqueDecideProcedure.class, remap = false)
public abstract class TechniqueDecideMixin {
    @Redirect(
            method = "execute",
            at = @At(value = "INVOKE", remap = false, target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;syncPlayerVariables(Lnet/minecraft/world/entity/Entity;)V"),
            remap = false)
    private static void jjcchanting$sync(JujutsucraftModVariables.PlayerVariables vars, Entity entity) {
        // This compares references. While Jjc.scanning is null, every non-null entity still syncs.
        if (entity != Jjc.scanning) {
            vars.syncPlayerVariables(entity);
        }
    }
}
