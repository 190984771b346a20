// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.PacketDistributor): only what the mods call; not the real class.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Client side: sends the payloads over the current connection (which must exist). */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var listener = Minecraft.getInstance().getConnection();
        listener.send(new ServerboundCustomPayloadPacket(payload));
        for (CustomPacketPayload more : payloads) listener.send(new ServerboundCustomPayloadPacket(more));
    }
}
