// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.extensions.ICommonPacketListener): only what the mods call; not the real class.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public interface ICommonPacketListener extends PacketListener {
    void send(Packet<?> packet);

    /** Sends the payload wrapped in this side's custom payload packet. */
    void send(CustomPacketPayload payload);

    Connection getConnection();

    default boolean hasChannel(ResourceLocation id) {
        return NetworkRegistry.hasChannel(this, id);
    }

    default boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return hasChannel(type.id());
    }
}
