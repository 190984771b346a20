// Stand-in for Brigadier 1.3 (com.mojang.brigadier.ImmutableStringReader): only what the mods call; not the real class.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
