// Stand-in for NeoForge 21.1 (net.neoforged.bus.api.EventPriority): only what the mods call; not the real class.
package net.neoforged.bus.api;

/** Listeners run in declaration order: HIGHEST first, LOWEST last. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
