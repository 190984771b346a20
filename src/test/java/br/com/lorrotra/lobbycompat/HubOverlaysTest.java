/*
 * Drives the client event bus through one lobby session and checks what each overlay handler draws
 * from a single 40-player snapshot: the HUD server list, the paged tab list, the chat frame, the
 * in-world cards and the cancelled rendering of guide villagers. Hub.boot, Hub.joinLobby and
 * Hub.send run first so the handlers that follow have a snapshot to draw, and the later steps
 * reuse that state in order. The tab helper posts the tab-list layer event and reduces each frame
 * to its first player, last player and page label. rendersHidden posts a living-render event for a
 * named villager.
 */
package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** L5: HUD panel, tab list pages, chat frame, world cards and hidden guide villagers. */
class HubOverlaysTest {
    @Test
    void overlaysDrawTheSnapshot() {
        Hub.boot();
        Minecraft mc = Hub.joinLobby();
        Hub.send(Hub.snapshot(40, false));

        // The HUD panel lists servers by name with an online count and leaves out Pixelmon, which
        // the world cards below still show.
        GuiGraphics hud = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(Hub.graphics())).getGuiGraphics();
        assertTrue(hud.texts().containsAll(List.of("AEDF1", "12 on", "AEDF3", "30 on", "ATM10 Sky", "Manut.")), hud.texts().toString());
        assertFalse(hud.texts().contains("Pixelmon"));

        // With the player-list key up, the tab-list layer is not cancelled, so vanilla's list
        // would draw. Once the key is held, tab expects the handler to cancel that layer and draw
        // its own pages.
        assertFalse(NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(Hub.graphics(), VanillaGuiLayers.TAB_LIST)).isCanceled());
        mc.options.keyPlayerList.setDown(true);
        // Forty players at sixteen per page give three pages: 1–16, 17–32 and 33–40.
        assertEquals(List.of("Jogador01", "Jogador16", "Página 1 / 3"), tab());
        GLFW.HELD.add(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals(List.of("Jogador17", "Jogador32", "Página 2 / 3"), tab());
        // A second frame with PgDn still held stays on page 2, so paging reacts to a press, not to
        // every frame the key is down.
        assertEquals(List.of("Jogador17", "Jogador32", "Página 2 / 3"), tab());
        GLFW.HELD.clear();
        // One frame with no key held lets the handler see the release, so the next hold counts as
        // a new press.
        tab();
        GLFW.HELD.add(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals(List.of("Jogador33", "Jogador40", "Página 3 / 3"), tab());
        GLFW.HELD.clear();
        // PgUp works the same way in reverse, from page 3 back to page 2, and holds there on the
        // following frame.
        GLFW.HELD.add(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals(List.of("Jogador17", "Jogador32", "Página 2 / 3"), tab());
        assertEquals(List.of("Jogador17", "Jogador32", "Página 2 / 3"), tab());
        mc.options.keyPlayerList.setDown(false);

        // With a chat screen open, the chat layer draws its frame; the check counts at least eight
        // drawn pieces in one colour instead of reading text.
        mc.setScreen(new ChatScreen(""));
        var chat = NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(Hub.graphics(), VanillaGuiLayers.CHAT)).getGuiGraphics();
        assertTrue(chat.drawn().stream().filter(d -> d.color() == 0xFF31D5F0).count() >= 8);
        mc.setScreen(null);

        // The world cards draw at the translucent-blocks stage into the client buffer source, not
        // into GuiGraphics, so their texts are read from renderBuffers.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack(), new Camera()));
        List<String> world = mc.renderBuffers().bufferSource().texts().stream().map(MultiBufferSource.Text::text).toList();
        assertTrue(world.containsAll(List.of("AEDF1", "Online • 12 jogadores", "A ERA DO FUTURO 3", "ATM10 Sky", "Em manutenção",
                "Pixelmon", "Em preparação", "LYRA", "1. ESCOLHA O MODPACK")), world.toString());

        // A guide name with colour codes and a server name both count as hidden villagers, while a
        // plain name such as Bob renders normally.
        assertTrue(rendersHidden("§bLyra §7• Guia"));
        assertTrue(rendersHidden("AEDF3"));
        assertFalse(rendersHidden("Bob"));
    }

    /** Draws the tab list; gives its first and last player and its page label. */
    private static List<String> tab() {
        // Each call posts a fresh event. The page line starts with the PgUp / PgDn hint, and the
        // substring from Página drops that hint.
        var event = NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(Hub.graphics(), VanillaGuiLayers.TAB_LIST));
        assertTrue(event.isCanceled());
        List<String> players = event.getGuiGraphics().texts().stream().filter(t -> t.startsWith("Jogador")).toList();
        String page = event.getGuiGraphics().texts().stream().filter(t -> t.startsWith("PgUp / PgDn")).findFirst().orElseThrow();
        return List.of(players.get(0), players.get(players.size() - 1), page.substring(page.indexOf("Página")));
    }

    /**
     * Builds a villager in the client level with the given custom name and reports whether the
     * living-render event was cancelled, which is how a hidden villager shows.
     */
    private static boolean rendersHidden(String name) {
        Villager villager = new Villager(EntityType.VILLAGER, Minecraft.getInstance().level);
        villager.setCustomName(Component.literal(name));
        return NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(villager)).isCanceled();
    }
}
