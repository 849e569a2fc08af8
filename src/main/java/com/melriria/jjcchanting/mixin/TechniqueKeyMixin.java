package com.melriria.jjcchanting.mixin;

import com.melriria.jjcchanting.Chanter;

import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyStartTechniqueOnKeyPressedProcedure.class, remap = false)
public abstract class TechniqueKeyMixin {
    /**
     * Runs at the head of every technique key press and swallows the press when Chanter blocks
     * the key, so JJC neither presses PRESS_Z nor starts the selected technique.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void jjcchanting$key(LevelAccessor world, double x, double y, double z, Entity entity,
                                        CallbackInfo ci) {
        if (Chanter.blockKey(entity)) {
            ci.cancel();
        }
    }
}
