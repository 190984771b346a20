// Stand-in for NeoForge 21.1 (net.neoforged.fml.event.IModBusEvent): only what the mods call; not the real class.
package net.neoforged.fml.event;

/** Marks events that are posted on the mod buses. */
public interface IModBusEvent {
}
