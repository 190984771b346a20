// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.ConfirmLinkScreen): only what the mods call; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Asks before opening a link; closing returns to the screen it came from. Nothing opens a browser. */
public class ConfirmLinkScreen extends Screen {
    private final Screen lastScreen;
    private final String url;

    private ConfirmLinkScreen(Screen lastScreen, String url) {
        super(Component.literal("Open link?"));
        this.lastScreen = lastScreen;
        this.url = url;
    }

    /** Opens the prompt now. */
    public static void confirmLinkNow(Screen lastScreen, String url) {
        // The prompt has no buttons, unlike the real one with its yes, copy and no buttons.
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(lastScreen, url));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFFFF);
        guiGraphics.drawCenteredString(font, url, width / 2, 90, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
