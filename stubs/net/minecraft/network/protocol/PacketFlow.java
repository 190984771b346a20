// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.PacketFlow): only what the mods call; not the real class.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
