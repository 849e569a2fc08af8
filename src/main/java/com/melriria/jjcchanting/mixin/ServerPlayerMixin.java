/*
 * Hooks the start of ServerPlayer's displayClientMessage, listed under both method names, and
 * forwards overlay messages to Chanter.overlay. The message is still shown afterwards.
 */
package com.melriria.jjcchanting.mixin;

import com.melriria.jjcchanting.Chanter;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ServerPlayer.class, remap = false)
public abstract class ServerPlayerMixin {
    @Inject(method = {"displayClientMessage", "m_5661_"}, at = @At("HEAD"), remap = false)
    private void jjcchanting$overlay(Component message, boolean overlay, CallbackInfo ci) {
        // Regular chat messages, where overlay is false, are not forwarded.
        if (overlay) {
            // The cast goes through Object because the mixin class is not a ServerPlayer at
            // compile time.
            Chanter.overlay((ServerPlayer) (Object) this, message);
        }
    }
}
