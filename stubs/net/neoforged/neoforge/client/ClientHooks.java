// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.ClientHooks): only what the mods call; not the real class.
package net.neoforged.neoforge.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.RecipeBookType;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Named as a mixin target (LobbyRecipesMixin); drawScreen is how the game renders a screen. */
public final class ClientHooks {
    private ClientHooks() {
    }

    /** How the game draws the open screen: ScreenEvent.Render.Pre, the screen unless cancelled, then Post. */
    public static void drawScreen(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, guiGraphics, mouseX, mouseY, partialTick)).isCanceled()) {
            screen.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, guiGraphics, mouseX, mouseY, partialTick));
    }

    public static RecipeBookType[] getFilteredRecipeBookTypeValues() {
        return RecipeBookType.values();
    }
}
