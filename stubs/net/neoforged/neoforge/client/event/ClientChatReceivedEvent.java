// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.event.ClientChatReceivedEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
    private Component message;

    /**
     * sender is dropped, while NeoForge returns it from getSender.
     */
    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

}
