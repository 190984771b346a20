// Stand-in for Architectury API 13 (dev.architectury.event.EventFactory): only what the mods call; not the real class.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    /**
     * The invoker calls the listeners in registration order; the first result that interrupts
     * is returned, otherwise {@link CompoundEventResult#pass()}.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createCompoundEventResult(T... typeGetter) {
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        List<T> listeners = new CopyOnWriteArrayList<>();
        T invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> "invoker of " + type.getName();
                };
            }
            for (T listener : listeners) {
                Object result;
                try {
                    result = method.invoke(listener, args);
                } catch (InvocationTargetException failure) {
                    throw failure.getCause();
                }
                if (result instanceof CompoundEventResult<?> r && r.interruptsFurtherEvaluation()) return r;
            }
            return CompoundEventResult.pass();
        });
        // Listeners can only be registered here; the Architectury Event also offers unregister,
        // isRegistered and clearListeners.
        return new Event<>() {
            public T invoker() {
                return invoker;
            }

            public void register(T listener) {
                listeners.add(listener);
            }

        };
    }
}
