// Stand-in for Brigadier 1.3 (com.mojang.brigadier.Message): only what the mods call; not the real class.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
