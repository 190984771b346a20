// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.gui.ModListScreen): only what the mods call; not the real class.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModListScreen extends Screen {
    private final Screen parentScreen;

    public ModListScreen(Screen parentScreen) {
        super(Component.literal("Mods"));
        this.parentScreen = parentScreen;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parentScreen);
    }
}
