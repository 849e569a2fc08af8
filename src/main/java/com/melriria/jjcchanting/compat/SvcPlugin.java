/*
 * Connects the voice chat API to the mod's speech handling. Audio the client hears goes to
 * ClientChant.svc together with its whisper flag. On the server, a microphone packet whose sender
 * resolves to a ServerPlayer is cancelled when Curses.of returns MUTE for that player's id;
 * otherwise the id is passed to Rika.talk with 20.
 */
package com.melriria.jjcchanting.compat;

import com.melriria.jjcchanting.Curses;
import com.melriria.jjcchanting.Rika;
import com.melriria.jjcchanting.client.ClientChant;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;

import net.minecraft.server.level.ServerPlayer;

@ForgeVoicechatPlugin
public final class SvcPlugin implements VoicechatPlugin {
    @Override
    public String getPluginId() {
        // The voice chat API identifies this plugin by this id.
        return "jjcchanting";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ClientSoundEvent.class, event -> ClientChant.svc(event.getRawAudio(), event.isWhispering()));
        registration.registerEvent(MicrophonePacketEvent.class, event -> {
            VoicechatConnection connection = event.getSenderConnection();
            // A packet with no sender connection is left alone and is not cancelled.
            if (connection == null) {
                return;
            }
            var player = connection.getPlayer().getEntity();
            // A sender entity that is not a ServerPlayer lets the packet pass unchanged.
            if (player instanceof ServerPlayer server) {
                // The mute curse drops the microphone packet instead of reporting speech
                if (Curses.of(server.m_20148_()) == Curses.MUTE) {
                    event.cancel();
                } else {
                    Rika.talk(server.m_20148_(), 20);
                }
            }
        });
    }
}
