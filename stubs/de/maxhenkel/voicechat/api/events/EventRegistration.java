// Stand-in for Simple Voice Chat's EventRegistration: keeps each listener and fires events at it.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventRegistration {
    private record Listener<T>(Class<T> type, Consumer<T> listener) {}

    private final List<Listener<?>> listeners = new ArrayList<>();

    public <T> void registerEvent(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener<>(type, listener));
    }

    @SuppressWarnings("unchecked")
    public <T> void fire(T event) {
        for (Listener<?> l : listeners)
            if (l.type().isInstance(event)) ((Consumer<T>) l.listener()).accept(event);
    }
}
