/*
 * Replaces the vanilla tab list on the client with a custom panel while `active` is set and the
 * player-list key is held. Each frame, draw cancels the vanilla layer, sorts the online players,
 * picks out staff, moves the page on Page Up/Page Down presses, and then draws scaled panels
 * through NetworkTheme and one line per player through row. The page and the two key flags are
 * static state kept between frames; login resets the page, and logout also clears `active`.
 */
package br.com.lorrotra.network;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.lwjgl.glfw.GLFW;

// Client-only polished Tab display for the network.
@EventBusSubscriber(modid = "infinitynetwork", value = Dist.CLIENT)
public final class NetworkTab {
    // Set by the login request during configuration and reset on logout; while false the vanilla
    // tab list is drawn.
    static boolean active;
    /**
     * Zero-based page of ten players, clamped again every frame to the current player count.
     */
    private static int page;
    /**
     * Page Up state from the last frame, so holding the key moves only one page.
     */
    private static boolean previous;
    /**
     * Page Down state from the last frame, used the same way as previous.
     */
    private static boolean next;

    @SubscribeEvent
    public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
        page = 0;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        active = false;
        page = 0;
    }

    @SubscribeEvent
    public static void draw(RenderGuiLayerEvent.Pre event) {
        var mc = Minecraft.getInstance();
        // Every other layer, a released key, no connection or a hidden HUD returns early, which
        // leaves vanilla drawing untouched.
        if (!active || !event.getName().equals(VanillaGuiLayers.TAB_LIST)
                || !mc.options.keyPlayerList.isDown() || mc.getConnection() == null
                || mc.options.hideGui) return;

        // Cancelling the tab-list layer keeps vanilla from drawing its own list underneath this
        // one.
        event.setCanceled(true);
        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        // Names are lowercased with Locale.ROOT, so the order is case-insensitive and does not
        // depend on the system locale.
        List<PlayerInfo> players = mc.getConnection().getOnlinePlayers().stream()
                .sorted(Comparator.comparing(p -> p.getProfile().getName().toLowerCase(Locale.ROOT)))
                .toList();
        // Staff are the players whose display name, or profile name when there is none, contains
        // the ◆ marker.
        List<PlayerInfo> staff = players.stream().filter(p -> display(p).getString().contains("◆")).toList();

        // Page Up / Page Down are read as raw keys while TAB is held.
        long window = mc.getWindow().getWindow();
        boolean up = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_PAGE_UP) == GLFW.GLFW_PRESS;
        boolean down = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_PAGE_DOWN) == GLFW.GLFW_PRESS;
        // A page only changes on the frame where a key goes from released to pressed.
        if (up && !previous) page--;
        if (down && !next) page++;
        previous = up;
        next = down;
        // Upper bound is (size - 1) / 10: 25 players give 2 (pages 0 to 2); 0 players give -1 /
        // 10, which is 0 in Java.
        page = Math.max(0, Math.min(page, Math.max(0, (players.size() - 1) / 10)));

        int width = 650, rows = Math.min(10, players.size());
        // Body height grows 22 per row above a floor of 140: 10 rows give 262, 3 rows give 108,
        // which rises to 140; height adds 126 for header and footer.
        int body = Math.max(140, rows * 22 + 42), height = 126 + body;
        // Fits a 730-wide and (height + 80)-tall area, capped at 1.20: on a 480×270 GUI with
        // height 388, min(0.657, 0.577) gives 0.577.
        float scale = Math.min(1.20F, Math.min(g.guiWidth() / 730F, g.guiHeight() / (height + 80F)));
        // Positions are in scaled units, so the GUI size is divided by scale before centring;
        // after pose().scale the panel lands in the middle of the screen.
        int x = (int) (g.guiWidth() / scale - width) / 2, y = (int) (g.guiHeight() / scale - height) / 2;
        g.pose().pushPose();
        g.pose().scale(scale, scale, 1F);
        // Translucent copy offset by (3, 4) drawn first, so it shows as a shadow behind the main
        // panel.
        NetworkTheme.panel(g, x + 3, y + 4, width, height, 0x88000000);
        NetworkTheme.panel(g, x, y, width, height, 0xF20B1111);
        NetworkTheme.logo(g, x + 18, y + 10, 44);
        g.drawString(font, "TALTEVAN", x + 73, y + 17, 0xFFE3BA63, false);
        g.drawString(font, "ATM10 SKY • Uma rede. Vários servidores.", x + 73, y + 34, 0xFFA7B5AE, false);

        int by = y + 65;
        NetworkTheme.panel(g, x + 14, by, 358, body, 0xFF121B1A);
        NetworkTheme.panel(g, x + 384, by, 252, 80, 0xFF121B1A);
        NetworkTheme.panel(g, x + 384, by + 90, 252, body - 90, 0xFF121B1A);
        g.drawString(font, "JOGADORES ONLINE  (" + players.size() + ")", x + 25, by + 12, 0xFF7EA172, false);
        // Draws players page*10 to page*10+9, stopping early on a short last page.
        for (int i = 0; i < 10 && page * 10 + i < players.size(); i++)
            row(g, players.get(page * 10 + i), x + 25, by + 33 + i * 22, 334);

        g.drawString(font, "EQUIPE ONLINE  (" + staff.size() + ")", x + 395, by + 12, 0xFFE3BA63, false);
        if (staff.isEmpty()) g.drawString(font, "Nenhum membro online.", x + 395, by + 35, 0xFFA7B5AE, false);
        else for (int i = 0; i < Math.min(2, staff.size()); i++) row(g, staff.get(i), x + 395, by + 32 + i * 20, 228);
        g.drawString(font, "SERVIDOR", x + 395, by + 102, 0xFF7EA172, false);
        g.drawString(font, "Online • Minecraft 1.21.1", x + 395, by + 120, 0xFFF4F1E7, false);

        int fy = y + height - 43;
        g.fill(x + 14, fy - 7, x + width - 14, fy - 6, 0xFF233330);
        g.drawString(font, "rede.example", x + 19, fy + 2, 0xFF7EA172, false);
        g.drawString(font, "Discord • discord.gg/exemplo", x + 370, fy + 2, 0xFFE3BA63, false);
        // Page count is the ceiling (size + 9) / 10, so 25 players show "Página 1 / 3"; ten or
        // fewer show the tagline instead.
        String footer = players.size() > 10 ? "PgUp / PgDn • Página " + (page + 1) + " / " + ((players.size() + 9) / 10)
                : "Sua ilha, sua comunidade, sua jornada.";
        g.drawCenteredString(font, footer, x + width / 2, fy + 19, 0xFFA7B5AE);
        // Must pair with the pushPose above so the scale does not leak into later GUI layers.
        g.pose().popPose();
    }

    private static Component display(PlayerInfo player) {
        return player.getTabListDisplayName() == null
                ? Component.literal(player.getProfile().getName()) : player.getTabListDisplayName();
    }

    /**
     * Draws a 16-pixel face, the display name clipped to the first line that fits w - 80, and the
     * ping right-aligned at x + w.
     */
    private static void row(GuiGraphics g, PlayerInfo p, int x, int y, int w) {
        Font font = Minecraft.getInstance().font;
        PlayerFaceRenderer.draw(g, p.getSkin().texture(), x, y, 16);
        g.drawString(font, font.split(display(p), w - 80).getFirst(), x + 23, y + 4, 0xFFF4F1E7, false);
        int ping = p.getLatency();
        // A latency of zero or less shows a dash in grey; under 150 ms is green and anything
        // higher is gold.
        String value = ping > 0 ? ping + " ms" : "—";
        g.drawString(font, value, x + w - font.width(value), y + 4,
                ping <= 0 ? 0xFFA7B5AE : ping < 150 ? 0xFF7EA172 : 0xFFE3BA63, false);
    }
}
