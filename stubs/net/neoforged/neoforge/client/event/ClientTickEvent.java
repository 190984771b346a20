// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.event.ClientTickEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted by Minecraft.tick before and after each client tick. */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
