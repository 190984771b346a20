// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.TitleScreen): only what the mods call; not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The vanilla main menu; the stand-in shows no buttons of its own. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
