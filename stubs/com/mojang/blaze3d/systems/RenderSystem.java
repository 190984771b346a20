// Stand-in for Minecraft 1.21.1 / Blaze3D (com.mojang.blaze3d.systems.RenderSystem): only what the mods call; not the real class.
package com.mojang.blaze3d.systems;

/** No GPU here: render state calls do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }
}
