// Stand-in for Architectury API 13 (dev.architectury.event.Event): only what the mods call; not the real class.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);

}
