// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.common.ServerCommonPacketListener): only what the mods call; not the real class.
package net.minecraft.network.protocol.common;

import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public interface ServerCommonPacketListener extends ICommonPacketListener {
    void handleCustomPayload(ServerboundCustomPayloadPacket packet);
}
