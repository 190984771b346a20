// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.ChatScreen): only what the mods call; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {

    /**
     * The initial text is ignored; the real chat screen starts its input box with it.
     */
    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
    }

}
