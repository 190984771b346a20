// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.protocol.Packet;

public class ClientboundFinishConfigurationPacket implements Packet<ClientConfigurationPacketListener> {
    public static final ClientboundFinishConfigurationPacket INSTANCE = new ClientboundFinishConfigurationPacket();

    private ClientboundFinishConfigurationPacket() {
    }

    @Override
    public void handle(ClientConfigurationPacketListener handler) {
        handler.handleConfigurationFinished(this);
    }
}
