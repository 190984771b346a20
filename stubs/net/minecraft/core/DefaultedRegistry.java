// Stand-in for Minecraft 1.21.1 (net.minecraft.core.DefaultedRegistry): only what the mods call; not the real class.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
