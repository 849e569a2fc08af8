// Stand-in for Simple Voice Chat's MicrophonePacketEvent.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;

/**
 * Unlike Simple Voice Chat's, this event carries no packet.
 */
public class MicrophonePacketEvent {
    private final VoicechatConnection sender;
    private boolean cancelled;

    public MicrophonePacketEvent(VoicechatConnection sender) {
        this.sender = sender;
    }

    public VoicechatConnection getSenderConnection() {
        return sender;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
