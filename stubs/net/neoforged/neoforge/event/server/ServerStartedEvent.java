// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.event.server.ServerStartedEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
