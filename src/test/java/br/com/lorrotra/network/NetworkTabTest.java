/*
 * Checks that holding the player-list key on a network server replaces the vanilla tab list: the
 * TAB_LIST layer event is canceled and its graphics get the network list, paged with PgUp and
 * PgDn. players() feeds fourteen entries through the client's own player-info handler. tab() posts
 * a fresh layer event on each call, so every call reads one new frame. Held keys come from
 * GLFW.HELD, which the test fills and clears around each frame.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket.Action;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** C3: on a network server the held player-list key draws the network tab list instead of the vanilla one. */
class NetworkTabTest {
    @Test
    void playerListKeyDrawsTheNetworkTabList() {
        Minecraft mc = NetworkUi.join("127.0.0.1:25565", true);
        players();
        // Without the key held, the vanilla layer goes ahead uncanceled even on a network server.
        assertFalse(tab().isCanceled());
        mc.options.keyPlayerList.setDown(true);

        RenderGuiLayerEvent.Pre held = tab();
        assertTrue(held.isCanceled());
        GuiGraphics first = held.getGuiGraphics();
        List<String> texts = first.texts();
        // Fourteen players at ten a page make two pages, and the two entries with a staff display
        // name are counted under EQUIPE.
        assertTrue(texts.containsAll(List.of("JOGADORES ONLINE  (14)", "EQUIPE ONLINE  (2)", "PgUp / PgDn • Página 1 / 2")), texts.toString());
        // By name, ten a page (Alma, Jogador01..09), then the staff listed apart (Zeca is on page 2 of the players).
        List<String> names = texts.stream().filter(t -> t.startsWith("Jogador") || t.startsWith("◆")).toList();
        // Sorted by profile name, page one holds Alma, then Jogador01 to Jogador09, so the
        // filtered texts are those ten plus the two staff lines: twelve.
        assertEquals(List.of(12, "◆ [Mod] Alma", "Jogador01", "Jogador09", "◆ [Mod] Alma", "◆ [Admin] Zeca"),
            List.of(names.size(), names.get(0), names.get(1), names.get(9), names.get(10), names.get(11)));
        // Pings of 120, 150 and 0 are drawn in three different colors, and a 0 ping shows as a
        // dash instead of a number.
        assertEquals(List.of(0xFF7EA172, 0xFFE3BA63, 0xFFA7B5AE), List.of(color(first, "120 ms"), color(first, "150 ms"), color(first, "—")));

        // PageDown is held for one frame only, then cleared so the following frames see no page
        // key.
        GLFW.HELD.add(GLFW.GLFW_KEY_PAGE_DOWN);
        texts = tab().getGuiGraphics().texts();
        GLFW.HELD.clear();
        // Page two starts at Jogador10 and ends the list.
        assertTrue(texts.containsAll(List.of("Jogador10", "Jogador12", "PgUp / PgDn • Página 2 / 2")) && !texts.contains("Jogador09"), texts.toString());
        GLFW.HELD.add(GLFW.GLFW_KEY_PAGE_UP);
        assertTrue(tab().getGuiGraphics().texts().contains("PgUp / PgDn • Página 1 / 2"));
        GLFW.HELD.clear();

        // Logging out ends the styling; another server keeps the vanilla tab list.
        mc.disconnect();
        NetworkUi.join("127.0.0.1:25566", false);
        // The list is sent again after the new join so the tab layer has players to draw here too.
        players();
        assertFalse(tab().isCanceled());
        // Here the handler neither cancels the layer nor draws anything.
        assertTrue(tab().getGuiGraphics().drawn().isEmpty());
    }

    /** The server lists twelve players and two staff members, with their pings. */
    private static void players() {
        List<ClientboundPlayerInfoUpdatePacket.Entry> entries = new ArrayList<>();
        // Only Jogador01 and Jogador02 get a real ping, 120 and 150 ms; the rest report 0.
        for (int i = 1; i <= 12; i++) entries.add(entry(String.format("Jogador%02d", i), i == 1 ? 120 : i == 2 ? 150 : 0, null));
        entries.add(entry("Zeca", 90, "◆ [Admin] Zeca"));
        entries.add(entry("Alma", 90, "◆ [Mod] Alma"));
        Minecraft.getInstance().getConnection().handlePlayerInfoUpdate(new ClientboundPlayerInfoUpdatePacket(
            EnumSet.of(Action.ADD_PLAYER, Action.UPDATE_LATENCY, Action.UPDATE_DISPLAY_NAME), entries));
    }

    private static ClientboundPlayerInfoUpdatePacket.Entry entry(String name, int ping, String display) {
        // nameUUIDFromBytes gives a UUID fixed by the name, so every call for a player yields the
        // same id.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes());
        // The third argument marks the entry as listed; a null display name leaves the plain
        // profile name.
        return new ClientboundPlayerInfoUpdatePacket.Entry(id, new GameProfile(id, name), true, ping, null,
            display == null ? null : Component.literal(display));
    }

    private static RenderGuiLayerEvent.Pre tab() {
        return NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(NetworkUi.graphics(), VanillaGuiLayers.TAB_LIST));
    }

    private static int color(GuiGraphics g, String text) {
        return g.drawn().stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow().color();
    }
}
