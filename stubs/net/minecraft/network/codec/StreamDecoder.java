// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamDecoder): only what the mods call; not the real class.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
