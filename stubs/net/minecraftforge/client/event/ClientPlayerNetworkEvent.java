// Stand-in for Forge 47's ClientPlayerNetworkEvent, only what the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** Posted as the client leaves a world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
