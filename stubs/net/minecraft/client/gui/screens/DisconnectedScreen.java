// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.DisconnectedScreen): only what the mods call; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Shown after the connection closed: the title and the reason (the stand-in has no button back to the parent). */
public class DisconnectedScreen extends Screen {
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.reason = reason;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, height / 2 - 20, 0xFFAAAAAA);
        guiGraphics.drawCenteredString(font, reason, width / 2, height / 2, 0xFFFFFFFF);
    }
}
