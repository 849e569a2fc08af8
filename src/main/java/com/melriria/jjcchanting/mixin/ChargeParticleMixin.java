/*
 * Runs Chanter.charging with the entity and mode at the start of ChargeParticleProcedure.execute.
 * The callback is never cancelled, so the procedure's own code always runs afterwards.
 */
package com.melriria.jjcchanting.mixin;

import com.melriria.jjcchanting.Chanter;

import net.mcreator.jujutsucraft.procedures.ChargeParticleProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ChargeParticleProcedure.class, remap = false)
public abstract class ChargeParticleMixin {
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jjcchanting$charge(LevelAccessor world, Entity entity, double mode, CallbackInfo ci) {
        Chanter.charging(entity, mode);
    }
}
