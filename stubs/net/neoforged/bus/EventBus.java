// Stand-in for NeoForge 21.1 (net.neoforged.bus.EventBus): only what the mods call; not the real class.
package net.neoforged.bus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/** Plain synchronous bus: listeners run by priority, then in registration order. */
public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> action) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (!Event.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Could not resolve the event type of listener " + consumer);
        }
        addListener(priority, receiveCanceled, (Class<T>) type, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener(priority, receiveCanceled, eventType, (Consumer<Event>) consumer));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == statics) found.add(method);
        }
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == statics
                    && !found.contains(method)) found.add(method);
        }
        if (found.isEmpty()) throw new IllegalArgumentException(type + " has no @SubscribeEvent methods");
        for (Method method : found) {
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " must take exactly one Event");
            }
            method.setAccessible(true);
            SubscribeEvent info = method.getAnnotation(SubscribeEvent.class);
            Object owner = statics ? null : target;
            listeners.add(new Listener(info.priority(), info.receiveCanceled(), params[0], event -> {
                try {
                    method.invoke(owner, event);
                } catch (ReflectiveOperationException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    if (cause instanceof RuntimeException runtime) throw runtime;
                    if (cause instanceof Error error) throw error;
                    throw new RuntimeException(cause);
                }
            }));
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Listener listener : listeners) {
                if (listener.priority() != priority || !listener.type().isInstance(event)) continue;
                if (event instanceof ICancellableEvent c && c.isCanceled() && !listener.receiveCanceled()) continue;
                listener.action().accept(event);
            }
        }
        return event;
    }
}
