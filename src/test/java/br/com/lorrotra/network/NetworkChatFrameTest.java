/*
 * Checks how chat is styled on the client. After joining a network server, the chat layer draws
 * the network header with the server name in upper case, and the open chat screen's post-render
 * draws two colored shapes. After joining a non-network server, neither event draws anything.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** C4: on a network server an open chat is drawn in the network frame. */
class NetworkChatFrameTest {
    @Test
    void openChatIsFramedOnANetworkServerOnly() {
        Minecraft mc = NetworkUi.join("127.0.0.1:25565", true);
        // With no chat screen open, the chat layer stays unstyled, so the frame depends on the
        // open screen and not only on the server.
        assertTrue(chat().drawn().isEmpty());
        mc.setScreen(new ChatScreen(""));
        // ATM10 SKY is the ServerData name that NetworkUi.join gives, upper-cased.
        assertEquals(List.of("TALTEVAN", "ATM10 SKY"), chat().texts());
        GuiGraphics input = NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.screen, NetworkUi.graphics(), 0, 0, 0f)).getGuiGraphics();
        assertEquals(List.of(0xFF7EA172, 0xFF233330), input.drawn().stream().map(GuiGraphics.Drawn::color).toList());

        // Disconnecting first ends the network styling, so the second join starts without it.
        mc.disconnect();
        NetworkUi.join("127.0.0.1:25566", false);
        mc.setScreen(new ChatScreen(""));
        assertTrue(chat().drawn().isEmpty());
        assertTrue(NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.screen, NetworkUi.graphics(), 0, 0, 0f)).getGuiGraphics().drawn().isEmpty());
    }

    private static GuiGraphics chat() {
        // Posts a fresh chat-layer pre event and returns its graphics, whose drawn list records
        // what the handlers drew.
        return NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(NetworkUi.graphics(), VanillaGuiLayers.CHAT)).getGuiGraphics();
    }
}
