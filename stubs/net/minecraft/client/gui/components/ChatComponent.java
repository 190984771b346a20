// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.ChatComponent): only what the mods call; not the real class.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Component;

/** Chat at the default options: width 320, height 180 open or 90 closed, scale 1. */
public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> allMessages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        // Nothing is dropped; Minecraft keeps only the newest 100 messages.
        allMessages.add(message);
    }

    public int getWidth() {
        return 320;
    }

    public int getHeight() {
        return minecraft.screen instanceof ChatScreen ? 180 : 90;
    }

    public double getScale() {
        return 1.0;
    }

    /** Stand-in host: every message added, oldest first. */
    public List<Component> messages() {
        return allMessages;
    }
}
