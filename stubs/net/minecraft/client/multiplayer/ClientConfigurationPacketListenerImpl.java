// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client's configuration phase: modded payloads go to their handlers until the server finishes. */
public class ClientConfigurationPacketListenerImpl extends ClientCommonPacketListenerImpl implements ClientConfigurationPacketListener {
    /** Stand-in constructor: the real one also takes the login's listener cookie. */
    public ClientConfigurationPacketListenerImpl(Minecraft minecraft, Connection connection) {
        super(minecraft, connection);
    }

    /**
     * The client enters the world on the same connection (the real client does it on the play
     * login that follows): ClientPacketListener, level, player, ClientPlayerNetworkEvent.LoggingIn,
     * and any open screen closes.
     */
    @Override
    public void handleConfigurationFinished(ClientboundFinishConfigurationPacket packet) {
        // Nothing is sent back, unlike the real client, which answers with
        // ServerboundFinishConfigurationPacket.
        ClientPacketListener listener = new ClientPacketListener(minecraft, connection);
        connection.setListener(listener);
        minecraft.level = new ClientLevel(listener);
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, listener);
        minecraft.gameMode = new MultiPlayerGameMode(minecraft, listener);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.gameMode, minecraft.player, connection));
        minecraft.setScreen(null);
    }
}
