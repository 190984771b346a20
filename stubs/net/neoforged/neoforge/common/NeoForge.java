// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.NeoForge): only what the mods call; not the real class.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

/**
 * This bus does not refuse IModBusEvent types, unlike NeoForge's game bus.
 */
public final class NeoForge {
    /** The game bus. */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
