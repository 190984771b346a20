/*
 * Adapts the hub layout's drawing callbacks to Minecraft's GuiGraphics, so layout code can draw
 * filled rectangles, outlined boxes, unshadowed text and UI textures without using the renderer
 * directly. Each instance draws through the single GuiGraphics it is given.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.hubui.HubLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

final class HubCanvas implements HubLayout.Canvas {
    private final GuiGraphics gui;

    HubCanvas(GuiGraphics graphics) {
        gui = graphics;
    }

    @Override
    public void rect(int x, int y, int w, int h, int c) {
        // fill takes an exclusive end corner, so width and height are added to the origin; for
        // example x=10 and w=5 fill columns 10 through 14.
        gui.fill(x, y, x + w, y + h, c);
    }

    @Override
    public void box(int x, int y, int w, int h, int c, int edge) {
        // Fills the body first and then paints four one-pixel edges over it; with w=10 the right
        // edge lands at x+9.
        rect(x, y, w, h, c);
        rect(x, y, w, 1, edge);
        rect(x, y + h - 1, w, 1, edge);
        rect(x, y, 1, h, edge);
        rect(x + w - 1, y, 1, h, edge);
    }

    @Override
    public void text(String s, int x, int y, int c) {
        gui.drawString(Minecraft.getInstance().font, s, x, y, c, false);
    }

    @Override
    public String trim(String s, int w) {
        return Minecraft.getInstance().font.plainSubstrByWidth(s, w);
    }

    @Override
    public void image(String name, int x, int y, int w, int h) {
        // The logo is treated as a 512x512 texture, the banner as 1024x272 and any other name as
        // 1024x576. Passing the full size as both the region and the texture size makes blit scale
        // the whole image into w by h.
        int tw = name.equals("logo") ? 512 : 1024;
        int th = name.equals("logo") ? 512 : name.equals("banner") ? 272 : 576;
        gui.blit(
                ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/ui/" + name + ".png"),
                x,
                y,
                w,
                h,
                0.0F,
                0.0F,
                tw,
                th,
                tw,
                th
        );
    }
}
