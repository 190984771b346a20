// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Gui): only what the mods call; not the real class.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat;
    private Component overlayMessageString;

    public Gui(Minecraft minecraft) {
        chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    /**
     * animateColor is ignored; no display timer.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessageString = message;
    }
}
