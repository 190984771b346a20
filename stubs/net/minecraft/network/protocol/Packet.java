// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.Packet): only what the mods call; not the real class.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** The receiving side's listener handles the packet; packets the stand-in does not route are only recorded. */
    default void handle(T handler) {
    }
}
