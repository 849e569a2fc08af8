// Stand-in for Simple Voice Chat's ServerPlayer: the game's player behind a connection.
package de.maxhenkel.voicechat.api;

public record ServerPlayer(Object getEntity) {}
