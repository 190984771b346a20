/*
 * Boots the client, opens a vanilla title screen and checks that it is replaced by
 * InfinityTitleScreen with six labelled buttons that render and each open the expected screen. The
 * loop clicks each button on a newly opened title screen, so one click's result never carries over
 * to the next.
 */
package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.neoforged.neoforge.client.gui.ModListScreen;
import org.junit.jupiter.api.Test;
import standin.Fml;

class LobbyBootTest {
    @Test
    void titleScreenIsReplacedByTheBrandedOneWhoseSixButtonsAct() {
        Fml.bootClient();
        Minecraft mc = Minecraft.getInstance();

        // Setting a plain TitleScreen is enough to get the branded one; the test never builds
        // InfinityTitleScreen itself.
        mc.setScreen(new TitleScreen());

        assertInstanceOf(InfinityTitleScreen.class, mc.screen);
        // Labels are read from the children in order, and the cast requires every child to be a
        // Button.
        List<String> labels = mc.screen.children().stream()
            .map(child -> ((Button) child).getMessage().getString())
            .toList();
        assertEquals(List.of("Um jogador", "Multijogador", "Mods", "Opções", "Discord", "Sair do jogo"), labels);
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.screen.render(graphics, 0, 0, 0f);
        assertTrue(graphics.texts().containsAll(labels), graphics.texts().toString());

        // Each button clicked on a fresh title screen; "Sair do jogo" stops the client and stays put.
        List<Class<?>> opens = List.of(SelectWorldScreen.class, JoinMultiplayerScreen.class, ModListScreen.class,
            OptionsScreen.class, ConfirmLinkScreen.class, InfinityTitleScreen.class);
        for (int i = 0; i < opens.size(); i++) {
            mc.setScreen(new TitleScreen());
            Button button = (Button) mc.screen.children().get(i);
            // A point one pixel inside the button's top-left corner lies within its bounds, and
            // mouseClicked must report the click as handled.
            assertTrue(mc.screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0));
            assertInstanceOf(opens.get(i), mc.screen, labels.get(i));
        }
        // Only the last button stops the client. Its screen stays InfinityTitleScreen, so the
        // running flag is what shows that it acted.
        assertFalse(mc.isRunning());
    }
}
