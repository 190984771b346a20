/*
 * Feeds five chat lines to the client after joining a non-lobby server. It checks that
 * AtmProgressionScreen shows the rank, prestige, XP and pass state they set, that its web portal
 * link asks for confirmation, and that the tutorial line reappears on the HUD.
 */
package br.com.lorrotra.lobbycompat.atm;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import standin.Fml;

class AtmProgressionTest {
    @Test
    void chatLinesFeedTheProgressionScreenAndTutorialLinesBecomeHudNotices() {
        Fml.bootClient();
        Minecraft mc = AtmUi.join();
        mc.tick(); // the first tick on a connection starts its fresh snapshot
        // Prestígio III shows as Prestígio 3, and Patente 12 maps to Explorador 12. Premium ativo
        // marks the pass as premium while its level stays 1.
        for (String line : List.of("381 / 400 XP", "Patente 12", "Prestígio III", "Premium ativo", "[Tutorial] Passo 1 Concluído")) {
            NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.literal(line), null));
        }

        mc.setScreen(new AtmProgressionScreen(0));
        List<String> texts = AtmUi.frame().texts();
        for (String shown : List.of("Patente: Explorador 12  (Explorador)", "Prestígio 3",
                "381 / 400 XP  •  Próx.: Explorador 13 (+2.500 Coins)", "InfinityPass Nv. 1 / 50 (Premium)")) {
            assertTrue(texts.contains(shown), shown + " in " + texts);
        }
        // The portal link opens ConfirmLinkScreen first rather than leaving the screen directly.
        assertTrue(AtmUi.click("Portal Web Oficial"));
        assertInstanceOf(ConfirmLinkScreen.class, mc.screen);

        mc.setScreen(null);
        GuiGraphics hud = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        assertTrue(hud.texts().containsAll(List.of("TALTEVAN", "[Tutorial] Passo 1 Concluído")), hud.texts().toString());
    }
}
