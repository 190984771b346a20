/*
 * Runs a server and a client in one process and checks the portal login between them. The server's
 * configuration task sends a Request, the client shows NetworkLoginScreen, and the typed code
 * comes back as a Reply that links the account or is refused. The helpers share the client
 * singleton: connect starts a join, await ticks both sides until a condition holds, render reads
 * the current screen's texts and type fills the code box. The first test covers linking and the
 * remembered device; the second covers wrong codes, a stale nonce and cancelling.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import br.com.lorrotra.hubui.AdmissionClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import org.junit.jupiter.api.Test;
import standin.Fml;
import standin.LauncherBridge;
import standin.Server;

/** S2 + C1: portal login through the server's configuration task and the client's login screen, linked in one process. */
class PortalLoginTest {
    /**
     * Account acc-7 is named Player and holds one portal code; the client joins under the name
     * Player, which matches this account.
     */
    private static final String ACCOUNTS = "{\"accounts\":[{\"userId\":\"acc-7\",\"name\":\"Player\",\"portalCodes\":[\"ABCDEFGH2345\"]}]}";
    /**
     * The text the login screen shows when the nickname already belongs to an account, the cue
     * that it is waiting for a code.
     */
    private static final String OWNED = "Este nickname já possui titularidade vinculada na rede.";

    @Test
    void portalCodeLinksTheDeviceThenTheRememberedDeviceJoinsWithoutCode() throws Exception {
        // Trusted server: a loopback route the launcher opened for atm10sky (AuthEndpoint.trusted).
        System.setProperty("taltevan.hub.admission", "true");
        try (Server s = Server.fresh(Map.of("backend.json", ACCOUNTS, "config/infinity-features.json", EconomyTest.FEATURES));
                LauncherBridge bridge = LauncherBridge.start()) {
            Minecraft mc = boot();
            connect(s, route(bridge, "t1"));
            await(s, () -> render().contains(OWNED));
            // Typed in lower case, the code still matches ABCDEFGH2345.
            type("abcdefgh2345");
            await(s, () -> mc.level != null && s.server.getPlayerCount() == 1);
            // A successful link closes the login screen and joins the player as acc-7.
            assertNull(mc.screen);
            assertEquals("acc-7", NetworkAuth.userId(s.server.getPlayerList().getPlayerByName("Player")));

            mc.disconnect();
            // The server drops the player within the disconnect call itself, with no ticks in
            // between.
            assertEquals(0, s.server.getPlayerCount());
            connect(s, route(bridge, "t2"));
            // A second ticket gives a new route; the device linked before is recognized, and the
            // player joins without typing a code.
            await(s, () -> mc.screen instanceof NetworkLoginScreen);
            assertTrue(render().contains("Reconhecendo seu acesso salvo…"));
            await(s, () -> mc.level != null && s.server.getPlayerCount() == 1);
            var player = s.server.getPlayerList().getPlayerByName("Player");
            assertEquals("acc-7", NetworkAuth.userId(player));
            assertTrue(NetworkAuth.verified(player));

            // Once the session's 8 hours are over, the player no longer counts as confirmed.
            Field field = NetworkAuth.class.getDeclaredField("sessions");
            field.setAccessible(true);
            @SuppressWarnings("unchecked") var sessions = (Map<Object, Object>) field.get(null);
            var session = sessions.values().iterator().next().getClass().getDeclaredConstructors()[0];
            session.setAccessible(true);
            sessions.replaceAll((connection, live) -> { try { return session.newInstance("acc-7", "Player", null, System.currentTimeMillis() - 1); } catch (Exception e) { throw new IllegalStateException(e); } });
            // With that time passed, verified turns false for the same player.
            assertFalse(NetworkAuth.verified(player));
        } finally {
            // Clearing here also runs when an assertion fails.
            System.clearProperty("taltevan.hub.admission");
        }
    }

    @Test
    void wrongCodesRetryThenDisconnectStaleNonceExpiresAndEscapeCancels() throws Exception {
        try (Server s = Server.fresh(Map.of("backend.json", ACCOUNTS))) {
            Minecraft mc = boot();
            connect(s, 25565);
            await(s, () -> render().contains(OWNED));
            // The network tab styling is already active while the login screen waits.
            assertTrue(NetworkTab.active);
            type("AAAAAAAAAAAA");
            // The first wrong code leaves the connection open and shows a retry message.
            await(s, () -> render().contains("Não foi possível autenticar. Reconecte pelo Lobby oficial."));
            type("BBBBBBBBBBBB");
            var first = s.connections.get(0);
            // The second wrong code disconnects; connections are kept in join order, so index 0 is
            // this one.
            await(s, () -> first.getDisconnectedReason() != null);
            assertEquals("Não foi possível confirmar a conta. Reconecte pelo Lobby oficial.", first.getDisconnectedReason().getString());
            // The client leaves as the game does: DisconnectedScreen with the reason, LoggingOut.
            assertTrue(mc.screen instanceof DisconnectedScreen && render().contains("Não foi possível confirmar a conta. Reconecte pelo Lobby oficial."));
            // Leaving the server turns the tab styling off.
            assertFalse(NetworkTab.active);

            // A new connection gets the Reply that carries the first connection's nonce.
            connect(s, 25565);
            await(s, () -> render().contains(OWNED));
            // The first packet sent on the first connection is the login Request, whose nonce is
            // reused below.
            var request = (NetworkAuth.Request) ((ClientboundCustomPayloadPacket) first.sentPackets().get(0)).payload();
            var second = s.connections.get(1);
            ((ServerConfigurationPacketListenerImpl) second.getPacketListener())
                    .handleCustomPayload(new ServerboundCustomPayloadPacket(new NetworkAuth.Reply(request.nonce(), "A".repeat(512))));
            assertEquals("Confirmação expirada. Reconecte pelo Lobby oficial.", second.getDisconnectedReason().getString());
            assertEquals(0, s.server.getPlayerCount());

            // Escape on the login screen cancels the entry; the client shows its own reason.
            connect(s, 25565);
            await(s, () -> render().contains(OWNED));
            // 256 is GLFW's Escape key.
            mc.screen.keyPressed(256, 0, 0);
            await(s, () -> mc.screen instanceof DisconnectedScreen && render().contains("Entrada cancelada."));
        }
    }

    private static Minecraft boot() {
        Fml.bootClient();
        return Minecraft.getInstance();
    }

    /** A native route port for a ticket the lobby handed out, as HubDestination asks the launcher. */
    private static int route(LauncherBridge bridge, String ticket) throws Exception {
        // The ticket is issued before the route is asked for it.
        bridge.issueTicket(ticket);
        JsonObject destination = new JsonObject();
        destination.addProperty("ticket", ticket);
        // The returned value is the port the server listens on and the client connects to.
        return AdmissionClient.route(destination, "atm10sky");
    }

    /** The server answers on loopback at that port; the client joins it as from the server list. */
    private static void connect(Server s, int port) {
        // The server listens first so that the client's connect finds it.
        s.listen(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        ConnectScreen.startConnecting(new TitleScreen(), Minecraft.getInstance(), new ServerAddress("127.0.0.1", port),
                new ServerData("ATM10 Sky", "127.0.0.1:" + port, ServerData.Type.OTHER), false, null);
    }

    /** Ticks the client and the server until the condition holds. */
    private static void await(Server s, BooleanSupplier done) throws InterruptedException {
        s.await(() -> {
            // The client is ticked inside the condition, so each server step also advances the
            // client before the check.
            Minecraft.getInstance().tick();
            return done.getAsBoolean();
        });
    }

    private static List<String> render() {
        Minecraft mc = Minecraft.getInstance();
        // With no screen open there is nothing to read, so an empty list is returned and any
        // contains check fails.
        if (mc.screen == null) return List.of();
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.screen.render(g, 0, 0, 0f);
        return g.texts();
    }

    /** Types the code into the login screen's focused box and presses its confirm button. */
    private static void type(String code) {
        var screen = Minecraft.getInstance().screen;
        // Characters go to whichever widget has focus, which is the code box on this screen.
        for (char c : code.toCharArray()) screen.charTyped(c, 0);
        Button confirm = screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().equals("Vincular e entrar"))
                .map(Button.class::cast).findFirst().orElseThrow();
        // Clicking one pixel inside the button's corner presses it without needing its size.
        screen.mouseClicked(confirm.getX() + 1, confirm.getY() + 1, 0);
    }
}
