// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.ConnectScreen): only what the mods call; not the real class.
package net.minecraft.client.gui.screens;

import java.net.InetSocketAddress;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;

/**
 * Joining a server. The stand-in has no network: a server of this JVM listening on the address (see
 * Connection.listen) runs the configuration first; otherwise the join succeeds at once. Either way the
 * client ends in the world (ClientPlayerNetworkEvent.LoggingIn) with a connection whose remote address is
 * the server address (an IP literal is resolved, a host name stays unresolved, so no DNS is used).
 */
public class ConnectScreen extends Screen {
    private Connection connection;

    private ConnectScreen(Screen parent) {
        super(Component.literal("Connecting to the server..."));
    }

    /**
     * isQuickPlay and transferState are ignored, and the join runs on this thread, unlike the real
     * screen, which connects on a background thread.
     */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData serverData,
            boolean isQuickPlay, TransferState transferState) {
        ConnectScreen screen = new ConnectScreen(parent);
        minecraft.setScreen(screen);
        String host = address.getHost();
        InetSocketAddress remote = host.matches("[0-9.]+|.*:.*")
                ? new InetSocketAddress(host, address.getPort())
                : InetSocketAddress.createUnresolved(host, address.getPort());
        Connection connection = screen.connection = new Connection(PacketFlow.CLIENTBOUND, remote);
        minecraft.setCurrentServer(serverData);
        ClientConfigurationPacketListenerImpl configuration = new ClientConfigurationPacketListenerImpl(minecraft, connection);
        connection.setListener(configuration);
        // A server of this JVM listening on the address configures the client; anywhere else the join succeeds at once.
        if (!connection.dial(minecraft.getGameProfile())) configuration.handleConfigurationFinished(ClientboundFinishConfigurationPacket.INSTANCE);
    }

    /** A closed connection is handled: its listener leaves for the DisconnectedScreen. */
    @Override
    public void tick() {
        if (connection != null && !connection.isConnected()) connection.handleDisconnection();
    }
}
