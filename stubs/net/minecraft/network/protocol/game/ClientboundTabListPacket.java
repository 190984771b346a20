// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundTabListPacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundTabListPacket(Component header, Component footer) implements Packet<ClientGamePacketListener> {
}
