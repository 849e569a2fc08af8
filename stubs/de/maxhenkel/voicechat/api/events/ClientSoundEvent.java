// Stand-in for Simple Voice Chat's ClientSoundEvent: the player's own microphone audio, 48 kHz in
// 960-sample frames.
package de.maxhenkel.voicechat.api.events;

public record ClientSoundEvent(short[] getRawAudio, boolean isWhispering) {}
