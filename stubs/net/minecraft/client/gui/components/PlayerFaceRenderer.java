// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.PlayerFaceRenderer): only what the mods call; not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class PlayerFaceRenderer {
    /** The face (8x8 at 8,8 of the 64x64 skin) and, over it, the hat layer (at 40,8). */
    public static void draw(GuiGraphics guiGraphics, ResourceLocation skinTexture, int x, int y, int size) {
        guiGraphics.blit(skinTexture, x, y, size, size, 8f, 8f, 8, 8, 64, 64);
        guiGraphics.blit(skinTexture, x, y, size, size, 40f, 8f, 8, 8, 64, 64);
    }
}
