// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.neoforged.bus.api.Event;

/** Game-bus events of the client's own player joining (LoggingIn) and leaving (LoggingOut) a world. */
public abstract class ClientPlayerNetworkEvent extends Event {
    private final Connection connection;

    /**
     * Player and game mode are dropped, while NeoForge exposes them through getPlayer and
     * getMultiPlayerGameMode.
     */
    protected ClientPlayerNetworkEvent(MultiPlayerGameMode multiPlayerGameMode, LocalPlayer player, Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode controller, LocalPlayer player, Connection networkManager) {
            super(controller, player, networkManager);
        }
    }

    /** The player, game mode and connection may be null. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode controller, LocalPlayer player, Connection networkManager) {
            super(controller, player, networkManager);
        }
    }
}
