// Stand-in for Forge 47's ClientChatEvent, only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the client as the player sends a chat line. */
public class ClientChatEvent extends Event {
    public ClientChatEvent(String message) {
    }
}
