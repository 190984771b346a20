/*
 * Acts on JSON messages that move the client to another server or pack, and asks a local launcher
 * to switch packs. queue stores one message together with the connection that is active at that
 * moment. tick later passes the message to handle only if that same connection is still active, so
 * tick must run for a queued message to take effect. handle does one of three things: it
 * reconnects to the lobby, it connects to the sky pack server directly or through an admission
 * route, or it opens HubConfirm for any other pack. request posts the pack id to a loopback HTTP
 * endpoint on a daemon thread and reports the status in chat.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.hubui.AdmissionClient;
import br.com.lorrotra.hubui.LobbyEndpoint;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class HubDestination {
    /**
     * Holds at most one message. queue ignores further messages until tick clears this field.
     */
    private static JsonObject pending;
    private static Object source;

    public static boolean returnSource() {
        try {
            // Returns true when the current server's address is accepted as a native peer or
            // native return point. Any exception, such as the null reference when no connection
            // exists, yields false.
            return AdmissionClient.nativePeer(Minecraft.getInstance().getConnection().getConnection().getRemoteAddress())
                    || LobbyEndpoint.nativeReturn(Minecraft.getInstance().getConnection().getConnection().getRemoteAddress(),
                    26541, Boolean.getBoolean("taltevan.hub.compat.vps"));
        } catch (Exception ignored) {
            return false;
        }
    }

    static void queue(JsonObject value) {
        if (pending == null) {
            pending = value;
            source = Minecraft.getInstance().getConnection();
        }
    }

    static void tick() {
        if (pending == null) return;
        JsonObject value = pending;
        Object expected = source;
        // State is cleared before handle runs, so a message is handled at most once even if handle
        // throws.
        pending = null;
        source = null;
        // Drop the message if the connection changed since it was queued
        if (Minecraft.getInstance().getConnection() == expected) handle(value);
    }

    static void handle(JsonObject value) {
        // A "lobby" action is honoured only when returnSource approves the current server and the
        // session system property is true; otherwise it is dropped without any message.
        if (value.has("action") && "lobby".equals(value.get("action").getAsString())) {
            if (returnSource() && Boolean.getBoolean("taltevan.hub.player.session")) {
                Minecraft mc = Minecraft.getInstance();
                // The world and the connection are torn down before ConnectScreen opens the new
                // connection. A fresh title screen is the screen to fall back to.
                mc.level.disconnect();
                mc.disconnect();
                ServerAddress address = ServerAddress.parseString("node-a.example:26542");
                ConnectScreen.startConnecting(new TitleScreen(), mc, address,
                        new ServerData("TalteVan | Lobby", "node-a.example:26542",
                                ServerData.Type.OTHER), false, null);
            }
            return;
        }
        if (!LobbyClientSession.social() || !value.get("action").getAsString().equals("destination")) return;
        Minecraft mc = Minecraft.getInstance();
        String rawId = value.get("id").getAsString();
        // The "atm" alias maps to the sky pack. For example, {"action":"destination","id":"atm"}
        // takes the direct-connect path below, while "aedf1" opens the confirm prompt.
        String id = "atm".equals(rawId) ? "atm10sky" : rawId;
        if (!id.equals("atm10sky")) {
            mc.setScreen(new HubConfirm(id));
            return;
        }
        // A direct connection needs the session property; without it the player only sees a chat
        // warning.
        if (!Boolean.getBoolean("taltevan.hub.player.session")) {
            mc.player.displayClientMessage(Component.literal("§eConexão direta requer inicialização autenticada pelo TalteVan Launcher."), false);
            return;
        }
        // This is the default route. When admission is enabled it is replaced by a loopback
        // address on the port that AdmissionClient.route returns. A failure in that call returns
        // before disconnecting, so the player stays on the current server.
        String route = "node-b.example:26541";
        try {
            if (AdmissionClient.enabled()) {
                route = "127.0.0.1:" + AdmissionClient.route(value, "atm10sky");
            }
        } catch (Exception unavailable) {
            mc.player.displayClientMessage(Component.literal("§eNão foi possível autorizar a entrada. Tente novamente no lobby."), false);
            return;
        }
        mc.level.disconnect();
        mc.disconnect();
        ServerAddress address = ServerAddress.parseString(route);
        ConnectScreen.startConnecting(new TitleScreen(), mc, address,
                new ServerData("TalteVan | ATM10 Sky", route, ServerData.Type.OTHER), false, null);
    }

    static void request(String rawId) {
        String id = "atm".equals(rawId) ? "atm10sky" : rawId;
        // Only these three ids are accepted. Any other id returns silently.
        if (!id.equals("aedf1") && !id.equals("aedf3") && !id.equals("atm10sky")) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        String port = System.getProperty("taltevan.hub.bridge.port", "");
        String nonce = System.getProperty("taltevan.hub.bridge.nonce", "");
        // The port must be 1 to 5 digits and the nonce exactly 64 lowercase hex characters.
        // Otherwise the player is told to start from the launcher, and nothing is sent.
        if (!port.matches("[0-9]{1,5}") || !nonce.matches("[a-f0-9]{64}")) {
            if (player != null) {
                player.displayClientMessage(Component.literal("§e[TalteVan] §fPara troca automática de modpack, inicie pelo §6TalteVan Launcher§f, ou abra o perfil desejado manualmente."), false);
            }
            return;
        }
        if (player != null) {
            player.displayClientMessage(Component.literal(
                    "§a[TalteVan] §fSolicitando abertura do modpack §e" + id.toUpperCase()
                            + " §fno Launcher..."),
                    false);
        }
        // The HTTP call runs off the calling thread. Results return through mc.execute, so chat
        // messages are posted on the client's main thread.
        Thread worker = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/destination").openConnection();
                c.setConnectTimeout(2000); c.setReadTimeout(2500); c.setRequestMethod("POST");
                // The nonce travels in a header. The body is just the normalized pack id in UTF-8,
                // for example atm10sky.
                c.setRequestProperty("X-Infinity-Session", nonce);
                c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) { out.write(id.getBytes(StandardCharsets.UTF_8)); }
                int status = c.getResponseCode();
                c.disconnect();
                mc.execute(() -> {
                    LocalPlayer p = mc.player; if (p == null) return;
                    // A 202 status reports success and a 409 tells the player to install the pack
                    // first. Any other status is shown with its code.
                    if (status == 202) {
                        p.displayClientMessage(Component.literal(
                                "§a[TalteVan] §fTroca confirmada! Abrindo o modpack no Launcher..."),
                                false);
                    } else if (status == 409) {
                        p.displayClientMessage(Component.literal(
                                "§e[TalteVan] §fInstale este modpack no §6TalteVan Launcher §fantes de trocar."),
                                false);
                    } else p.displayClientMessage(Component.literal(
                            "§c[TalteVan] §fNão foi possível trocar automaticamente (HTTP "
                                    + status + "). Abra o perfil no Launcher."),
                            false);
                });
            } catch (Exception e) {
                // Connection errors and timeouts end here: 2 s to connect and 2.5 s to read. The
                // player sees a message asking them to keep the launcher open.
                mc.execute(() -> { LocalPlayer p = mc.player; if (p != null) p.displayClientMessage(Component.literal("§e[TalteVan] §fNão foi possível conectar ao Launcher. Mantenha o TalteVan Launcher aberto para troca automática."), false); });
            }
        }, "InfinityHub-BridgeSwitch");
        // The worker is a daemon thread, so a pending request never keeps the JVM running at exit.
        worker.setDaemon(true);
        worker.start();
    }
}
