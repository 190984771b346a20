/*
 * Drawing helpers shared by the network screens: panel fakes rounded corners with three
 * overlapping fills, and logo draws the whole 512×512 brand texture scaled into a size×size
 * square.
 */
package br.com.lorrotra.network;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

final class NetworkTheme {
    static final ResourceLocation LOGO = ResourceLocation.fromNamespaceAndPath("infinitynetwork",
            "textures/gui/brand.png");

    static void panel(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x + 5, y, x + w - 5, y + h, color);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, color);
        g.fill(x, y + 5, x + w, y + h - 5, color);
    }

    static void logo(GuiGraphics g, int x, int y, int size) {
        g.blit(LOGO, x, y, size, size, 0, 0, 512, 512, 512, 512);
    }
}
