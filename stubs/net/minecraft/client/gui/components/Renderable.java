// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.Renderable): only what the mods call; not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

@FunctionalInterface
public interface Renderable {
    void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
