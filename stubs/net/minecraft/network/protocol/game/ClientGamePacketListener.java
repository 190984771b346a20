// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.game.ClientGamePacketListener): only what the mods call; not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.common.ClientCommonPacketListener;

public interface ClientGamePacketListener extends ClientCommonPacketListener {
}
