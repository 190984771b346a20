// Stand-in for Minecraft 1.21.1 (net.minecraft.util.Unit): only what the mods call; not the real class.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
