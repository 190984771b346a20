// Stand-in for NeoForge 21.1 (net.neoforged.bus.api.Event): only what the mods call; not the real class.
package net.neoforged.bus.api;

public abstract class Event {
    // Written through ICancellableEvent only.
    boolean isCanceled;

    protected Event() {
    }
}
