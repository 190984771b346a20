// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.server.ServerStoppedEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
