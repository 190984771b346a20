// Stand-in for Minecraft 1.21.1 / Blaze3D (com.mojang.blaze3d.platform.Window): only what the mods call; not the real class.
package com.mojang.blaze3d.platform;

/** An 854x480 window at GUI scale 2 (427x240 GUI pixels) with no native handle behind it. */
public final class Window {
    private final long window = 1L;
    private final int width = 854;
    private final int height = 480;
    private final double guiScale = 2;

    public long getWindow() {
        return window;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / guiScale);
    }
}
