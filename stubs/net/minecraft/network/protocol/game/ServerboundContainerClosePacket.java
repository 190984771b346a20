// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ServerboundContainerClosePacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundContainerClosePacket(int containerId) implements Packet<ServerGamePacketListener> {
}
