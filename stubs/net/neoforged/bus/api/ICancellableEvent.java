// Stand-in for NeoForge 21.1 (net.neoforged.bus.api.ICancellableEvent): only what the mods call; not the real class.
package net.neoforged.bus.api;

public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).isCanceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).isCanceled;
    }
}
