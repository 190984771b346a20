// Stand-in for Minecraft 1.21.1 (net.minecraft.network.PacketListener): only what the mods call; not the real class.
package net.minecraft.network;

public interface PacketListener {
    /** The connection closed; the stand-in listeners that care override it. */
    default void onDisconnect(DisconnectionDetails details) {
    }
}
