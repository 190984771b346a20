// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ServerboundChatCommandPacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundChatCommandPacket(String command) implements Packet<ServerGamePacketListener> {
}
