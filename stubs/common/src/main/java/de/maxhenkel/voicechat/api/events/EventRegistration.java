// Stand-in for Simple Voice Chat's EventRegistration, not the real API: listeners by event type, called in order.
package de.maxhenkel.voicechat.api.events;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventRegistration {
    private record Listener<T>(Class<T> type, Consumer<T> consumer) {}

    private final List<Listener<?>> listeners = new ArrayList<>();

    public <T> void registerEvent(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener<>(type, listener));
    }

    /** Host side: calls every listener registered for the event's type, in registration order. */
    public void post(Object event) {
        for (Listener<?> listener : listeners) call(listener, event);
    }

    private static <T> void call(Listener<T> listener, Object event) {
        if (listener.type().isInstance(event)) listener.consumer().accept(listener.type().cast(event));
    }
}
