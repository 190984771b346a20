// Stand-in for Minecraft 1.21.1 (net.minecraft.core.HolderGetter): only what the mods call; not the real class.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

}
