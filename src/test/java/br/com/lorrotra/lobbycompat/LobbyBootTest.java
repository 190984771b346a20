package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import standin.Fml;

class LobbyBootTest {
    @Test
    void titleScreenIsReplacedByTheBrandedOneWithSixButtons() {
        Fml.bootClient();
        Minecraft mc = Minecraft.getInstance();

        mc.setScreen(new TitleScreen());

        assertInstanceOf(InfinityTitleScreen.class, mc.screen);
        List<String> labels = mc.screen.children().stream()
            .map(child -> ((Button) child).getMessage().getString())
            .toList();
        assertEquals(List.of("Um jogador", "Multijogador", "Mods", "Opções", "Discord", "Sair do jogo"), labels);
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.screen.render(graphics, 0, 0, 0f);
        assertTrue(graphics.texts().containsAll(labels), graphics.texts().toString());
    }
}
