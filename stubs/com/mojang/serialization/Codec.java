// Stand-in for DataFixerUpper 8 (com.mojang.serialization.Codec): only what the mods call; not the real class.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
