// Stand-in for Forge 47's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** Registers the @SubscribeEvent static methods of a class. */
    void register(Object target);

    /** True when the event was canceled. */
    boolean post(Event event);
}
