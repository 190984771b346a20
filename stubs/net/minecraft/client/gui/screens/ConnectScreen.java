// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.ConnectScreen): only what the mods call; not the real class.
package net.minecraft.client.gui.screens;

import java.net.InetSocketAddress;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Joining a server. The stand-in has no network: the join succeeds at once and the client is in the
 * world (ClientPlayerNetworkEvent.LoggingIn) with a connection whose remote address is the server address (an IP literal is resolved,
 * a host name stays unresolved, so no DNS is used).
 */
public class ConnectScreen extends Screen {
    private final Screen parent;

    private ConnectScreen(Screen parent) {
        super(Component.literal("Connecting to the server..."));
        this.parent = parent;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData serverData,
            boolean isQuickPlay, TransferState transferState) {
        minecraft.setScreen(new ConnectScreen(parent));
        String host = address.getHost();
        InetSocketAddress remote = host.matches("[0-9.]+|.*:.*")
                ? new InetSocketAddress(host, address.getPort())
                : InetSocketAddress.createUnresolved(host, address.getPort());
        ClientPacketListener listener = new ClientPacketListener(minecraft, new Connection(PacketFlow.CLIENTBOUND, remote));
        minecraft.setCurrentServer(serverData);
        minecraft.level = new ClientLevel(listener);
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, listener);
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, listener);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.gameMode, minecraft.player, listener.getConnection()));
        minecraft.setScreen(null);
    }
}
