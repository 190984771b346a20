// Stand-in for Minecraft 1.21.1 (net.minecraft.network.PacketDecoder): only what the mods call; not the real class.
package net.minecraft.network;

/** Named as a mixin target (LobbyDecodeMixin); the stand-in host decodes nothing from bytes. */
public class PacketDecoder<T extends PacketListener> {
}
