/*
 * Boots the client with session, admission and VPS compatibility properties and joins the lobby on
 * loopback. It then feeds ic:hub destination messages through Hub.send. Each plain destination
 * opens a HubConfirm prompt on the next tick, and clicks at hub-layout points either accept or
 * dismiss it, checked through chat lines and the switches the launcher bridge records. A
 * destination carrying a bridge-issued ticket reconnects on the next tick without a click, and a
 * lobby action moves the client to the gateway address. All steps share one client and its
 * connection, so their order matters.
 */
package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import org.junit.jupiter.api.Test;
import standin.LauncherBridge;

/** L4: destination messages, the switch prompt and the launcher bridge, the ATM10 Sky route and the lobby return. */
class HubDestinationTest {
    @Test
    void destinationsGoThroughThePromptTheBridgeAndReconnects() throws Exception {
        // The gateway names are looked up here; pom.xml's jdk.net.hosts.file keeps that off DNS.
        assertNotNull(System.getProperty("jdk.net.hosts.file"));
        try (LauncherBridge bridge = LauncherBridge.start("aedf1")) {
            Hub.boot("taltevan.hub.player.session", "true", "taltevan.hub.admission", "true", "taltevan.hub.compat.vps", "true");
            Minecraft mc = Hub.joinLobby();

            destination("aedf1");
            assertTrue(Hub.render().contains("Este servidor utiliza o modpack AEDF1 (perfil atual: ATM10 Sky)."));
            // The point 500,330 on the 840x480 layout accepts. The prompt closes at once, but the
            // confirmation reaches chat later, hence tickUntil.
            assertTrue(Hub.click(500, 330, 0));
            assertNull(mc.screen);
            Hub.tickUntil(() -> Hub.chatHas("Troca confirmada!"));
            // So far exactly one switch, to aedf1, has reached the bridge.
            assertEquals(List.of("aedf1"), bridge.switches());

            destination("aedf3");
            assertTrue(Hub.click(500, 330, 0));
            Hub.tickUntil(() -> Hub.chatHas("Instale este modpack no §6TalteVan Launcher"));

            destination("aedf1");
            int chat = mc.gui.getChat().messages().size();
            // The point 200,330 dismisses. The unchanged chat size shows that no message was
            // added.
            assertTrue(Hub.click(200, 330, 0));
            assertNull(mc.screen);
            assertEquals(chat, mc.gui.getChat().messages().size());

            // Held before the ticketed destination so it can still be checked after the reconnect
            // replaces the client's connection.
            Connection lobby = mc.getConnection().getConnection();
            bridge.issueTicket("ticket-1");
            Hub.send(JsonParser.parseString("{\"action\":\"destination\",\"id\":\"atm\",\"ticket\":\"ticket-1\"}").getAsJsonObject());
            // A single tick is enough to drop the lobby and connect to a loopback port.
            mc.tick();
            assertFalse(lobby.isConnected());
            assertTrue(mc.getCurrentServer().ip.matches("127\\.0\\.0\\.1:\\d+"), mc.getCurrentServer().ip);
            assertEquals("TalteVan | ATM10 Sky", mc.getCurrentServer().name);

            Hub.send(JsonParser.parseString("{\"action\":\"lobby\"}").getAsJsonObject());
            // Unlike joinLobby's loopback address, the lobby action goes to the gateway name.
            mc.tick();
            assertEquals("node-a.example:26542", mc.getCurrentServer().ip);
        }
    }

    /** The lobby asks for another pack: the prompt opens on the next tick. */
    private static void destination(String id) {
        Hub.send(JsonParser.parseString("{\"action\":\"destination\",\"id\":\"" + id + "\"}").getAsJsonObject());
        Minecraft.getInstance().tick();
        assertInstanceOf(HubConfirm.class, Minecraft.getInstance().screen);
    }
}
