// Stand-in for Forge's EventBus: listeners by event type (@SubscribeEvent methods by parameter type, lambdas by typetools).
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Class<?> generic, Consumer<Event> call) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** An object's instance methods, or a class's static methods, marked @SubscribeEvent with one event parameter. */
    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Listener " + m + " must take one Event");
            }
            listeners.add(new Listener(m.getParameterTypes()[0], null, e -> {
                try {
                    m.invoke(statics ? null : target, e);
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException("Listener " + m + " failed", ex.getCause() != null ? ex.getCause() : ex);
                }
            }));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(listener, null);
    }

    @Override
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericType, Consumer<T> listener) {
        add(listener, genericType);
    }

    @SuppressWarnings("unchecked")
    private void add(Consumer<?> listener, Class<?> generic) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("Cannot tell the event type of " + listener);
        listeners.add(new Listener(type, generic, (Consumer<Event>) listener));
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in the order they were added; Forge also orders them by priority, which
        // this stub lacks.
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (l.generic() != null && (!(event instanceof GenericEvent<?> g) || g.getGenericType() != l.generic())) continue;
            l.call().accept(event);
        }
        // This is always false because this stub has no cancellation, while Forge's post returns
        // true when a cancelable event was cancelled.
        return false;
    }
}
