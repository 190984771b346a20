// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.configuration.ClientConfigurationPacketListener): only what the mods call; not the real class.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.protocol.common.ClientCommonPacketListener;

public interface ClientConfigurationPacketListener extends ClientCommonPacketListener {
    void handleConfigurationFinished(ClientboundFinishConfigurationPacket packet);
}
