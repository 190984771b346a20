// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ServerboundChatPacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** The real packet also carries the time stamp, salt, signature and last-seen messages. */
public record ServerboundChatPacket(String message) implements Packet<ServerGamePacketListener> {
}
