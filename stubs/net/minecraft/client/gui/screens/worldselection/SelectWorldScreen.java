// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.worldselection.SelectWorldScreen): only what the mods call; not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    private final Screen lastScreen;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.literal("Select World"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
