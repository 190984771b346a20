// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<ClientGamePacketListener> {
}
