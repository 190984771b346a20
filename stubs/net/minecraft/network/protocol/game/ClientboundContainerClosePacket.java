// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundContainerClosePacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundContainerClosePacket implements Packet<ClientGamePacketListener> {
    private final int containerId;

    public ClientboundContainerClosePacket(int containerId) {
        this.containerId = containerId;
    }

    public int getContainerId() { return containerId; }
}
