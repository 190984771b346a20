/*
 * Draws a client-only frame around vanilla chat while NetworkTab.active is set and a ChatScreen is
 * open. history runs just before the vanilla chat layer and paints a header bar plus a backing
 * panel sized from the chat's own width, height and scale. input runs after the screen renders and
 * draws two thin rules bracketing the input line.
 */
package br.com.lorrotra.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "infinitynetwork", value = Dist.CLIENT)
public final class NetworkChatFrame {
    @SubscribeEvent
    public static void history(RenderGuiLayerEvent.Pre event) {
        var mc = Minecraft.getInstance();
        // Skipped for every other GUI layer and whenever the GUI is hidden.
        if (!NetworkTab.active || !(mc.screen instanceof ChatScreen) || !event.getName().equals(VanillaGuiLayers.CHAT) || mc.options.hideGui)
            return;
        var g = event.getGuiGraphics();
        var chat = mc.gui.getChat();
        double scale = chat.getScale();
        // Example: chat width 320 at scale 1.0 gives 336, capped at guiWidth - 16.
        int width = Math.min(g.guiWidth() - 16, (int) Math.ceil(chat.getWidth() * scale) + 16);
        int chatLinesHeight = (int) Math.ceil((chat.getHeight() + 20) * scale);
        int x = 6, bottom = g.guiHeight() - 36;
        // Example: guiHeight 240 gives bottom 204. Chat height 180 at scale 1.0 makes 200 lines of
        // height, so top = max(30, 4) = 30 and headerY = 2.
        int top = Math.max(30, bottom - chatLinesHeight);
        int headerY = Math.max(2, top - 28);
        NetworkTheme.panel(g, x, headerY, width, 26, 0xF20B1111);
        NetworkTheme.logo(g, x + 5, headerY + 2, 22);
        g.drawString(mc.font, "TALTEVAN", x + 32, headerY + 4, 0xFFE3BA63, false);
        g.drawString(mc.font, "ATM10 SKY", x + 32, headerY + 14, 0xFF7EA172, false);
        NetworkTheme.panel(g, x, top, width, bottom - top + 4, 0xD90B1111);
        // One accent line along the top and one-pixel side edges are drawn over the panel.
        g.fill(x, top, x + width, top + 1, 0xFF7EA172);
        g.fill(x, top, x + 1, bottom + 4, 0xFF233330);
        g.fill(x + width - 1, top, x + width, bottom + 4, 0xFF233330);
    }

    @SubscribeEvent
    public static void input(ScreenEvent.Render.Post event) {
        if (!NetworkTab.active || !(event.getScreen() instanceof ChatScreen)) return;
        var g = event.getGuiGraphics();
        int bottom = g.guiHeight();
        // Rules sit 15 and 2 pixels above the screen bottom, above and below the chat input field.
        g.fill(2, bottom - 15, g.guiWidth() - 2, bottom - 14, 0xFF7EA172);
        g.fill(2, bottom - 2, g.guiWidth() - 2, bottom - 1, 0xFF233330);
    }
}
