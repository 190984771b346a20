// Stand-in for Brigadier 1.3 (com.mojang.brigadier.exceptions.CommandExceptionType): only what the mods call; not the real class.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
