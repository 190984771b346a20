// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientCommonPacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public abstract class ClientCommonPacketListenerImpl implements ClientCommonPacketListener {
    protected final Minecraft minecraft;
    protected final Connection connection;

    protected ClientCommonPacketListenerImpl(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void send(CustomPacketPayload payload) {
        send(new ServerboundCustomPayloadPacket(payload));
    }

    /** The connection closed: the client leaves for the DisconnectedScreen with the reason. */
    @Override
    public void onDisconnect(DisconnectionDetails details) {
        // The parent is always the server list over the title menu, and the title is a literal
        // where the real client uses a translation.
        minecraft.disconnect(new DisconnectedScreen(new JoinMultiplayerScreen(new TitleScreen()), Component.literal("Connection Lost"), details.reason()));
    }

    /** A payload from the server goes to the handler its mod registered. */
    @Override
    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {
        NetworkRegistry.handleModdedPayload(this, packet);
    }
}
