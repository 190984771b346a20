// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Mod-bus event: handlers registered through its registrars land in NetworkRegistry. */
public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
