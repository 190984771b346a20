package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import br.com.lorrotra.hubui.HubSnapshotWire;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import standin.LauncherBridge;

/** L2: auto-join, the per-tick handshake, whole and multi-part snapshots on ic:hub. */
class HubChannelTest {
    private static final String KEY = "k3Y_-".repeat(64);

    @Test
    void autoJoinHandshakeAndSnapshots() throws Exception {
        try (LauncherBridge bridge = LauncherBridge.start()) {
            bridge.admissionKey(KEY);
            Minecraft mc = Hub.boot("taltevan.hub.start.destination", "lobby", "taltevan.hub.player.session", "true",
                    "taltevan.hub.admission", "true");
            mc.setScreen(new TitleScreen());
            for (int i = 0; i < 14; i++) mc.tick();
            assertNull(mc.getConnection());
            mc.tick();
            assertEquals("lobby.starhaven.example:26542", mc.getCurrentServer().ip);

            Hub.joinLobby();
            assertEquals(List.of("\u0002\u0000\u0003", "ICVER:2026.11.18|atm10sky"), Hub.sent());
            // The key comes from the bridge in the background; a later handshake carries it.
            Hub.tickUntil(() -> Hub.sent().contains("ICKEY1:" + KEY));

            JsonObject small = Hub.snapshot(3, false);
            Hub.send(small);
            assertEquals(small, HubPresentation.snapshot);
            assertNull(mc.screen);
            JsonObject four = Hub.snapshot(3, true);
            four.getAsJsonArray("servers").remove(4);
            Hub.send(four);
            assertEquals(small, HubPresentation.snapshot);

            JsonObject big = Hub.snapshot(400, true);
            byte[] whole = big.toString().getBytes(StandardCharsets.UTF_8);
            assertTrue(whole.length > 16000);
            assertThrows(IllegalArgumentException.class, () -> Hub.send(whole));
            List<byte[]> parts = HubSnapshotWire.encode(big, 1);
            assertTrue(parts.size() > 1);
            for (byte[] part : parts) {
                assertEquals(small, HubPresentation.snapshot);
                Hub.send(part);
            }
            assertEquals(big, HubPresentation.snapshot);
            assertInstanceOf(HubScreen.class, mc.screen);
        }
    }
}
