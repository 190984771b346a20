package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.lorrotra.hubui.HubLayout;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.Fml;

/** The lobby's side for the hub tests: snapshots on ic:hub over a lobby connection on loopback. */
final class Hub {
    /**
     * A loopback address, which the client accepts only with the compat.loopback property set in
     * boot.
     */
    static final String LOBBY = "127.0.0.1:26775";

    private Hub() {
    }

    /** The example's snapshot (schema 1, five servers) with a roster of Jogador01..Jogador{roster}. */
    static JsonObject snapshot(int roster, boolean open) {
        JsonObject snapshot;
        // The resource must be on the test classpath. If it is missing, in is null and
        // readAllBytes throws NullPointerException.
        try (var in = Hub.class.getResourceAsStream("/hub-snapshot.json")) {
            snapshot = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonArray players = new JsonArray();
        for (int i = 1; i <= roster; i++) {
            JsonObject row = new JsonObject();
            // %02d pads to two digits: Jogador01 to Jogador99, then Jogador100 onward unpadded.
            row.addProperty("name", String.format("Jogador%02d", i));
            row.addProperty("prefix", "");
            // i % 3 + 1 cycles the rows over AEDF2, AEDF3, AEDF1 for i = 1, 2, 3.
            row.addProperty("server", "AEDF" + (i % 3 + 1));
            players.add(row);
        }
        snapshot.add("roster", players);
        snapshot.addProperty("open", open);
        return snapshot;
    }

    /** Boots the client with the lobby allowed on loopback; properties are name/value pairs. */
    static Minecraft boot(String... properties) {
        // Set before Fml.bootClient so the client sees it at startup.
        System.setProperty("taltevan.hub.compat.loopback", "true");
        // Taken in name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < properties.length; i += 2) System.setProperty(properties[i], properties[i + 1]);
        Fml.bootClient();
        return Minecraft.getInstance();
    }

    /** Joins the lobby and runs the first tick (which starts the session and its handshake). */
    static Minecraft joinLobby() {
        Minecraft mc = Minecraft.getInstance();
        ConnectScreen.startConnecting(new TitleScreen(), mc, ServerAddress.parseString(LOBBY),
                new ServerData("Lobby", LOBBY, ServerData.Type.OTHER), false, null);
        mc.tick();
        return mc;
    }

    /** The server sends these bytes on ic:hub: decoded by the registered codec, run by the registered handler. */
    static void send(byte[] body) {
        var registration = NetworkRegistry.registration(HubPresentation.HubPayload.TYPE.id());
        // Decoded with empty registries and the NeoForge connection type, as the registered codec
        // receives it.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(body), RegistryAccess.EMPTY, ConnectionType.NEOFORGE);
        var payload = (CustomPacketPayload) registration.codec().decode(buffer);
        // Handed to the connection as a received packet, so it takes the same path as one from the
        // server.
        Minecraft.getInstance().getConnection().handleCustomPayload(new ClientboundCustomPayloadPacket(payload));
    }

    static void send(JsonObject message) {
        send(message.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The ic:hub bodies the client sent on the current connection (bytes as ISO-8859-1 text). */
    static List<String> sent() {
        return Minecraft.getInstance().getConnection().getConnection().sentPackets().stream()
                .<String>mapMulti((packet, out) -> {
                    if (packet instanceof ServerboundCustomPayloadPacket(HubPresentation.HubPayload(byte[] data))) {
                        // ISO-8859-1 maps each byte to one char, so binary bodies such as 0x02
                        // 0x00 0x03 compare exactly.
                        out.accept(new String(data, StandardCharsets.ISO_8859_1));
                    }
                }).toList();
    }

    static GuiGraphics graphics() {
        Minecraft mc = Minecraft.getInstance();
        return new GuiGraphics(mc, mc.renderBuffers().bufferSource());
    }

    /** The texts the open screen draws. */
    static List<String> render() {
        GuiGraphics g = graphics();
        // The mouse is at 0,0 with a partial tick of 0; only the drawn texts are inspected.
        Minecraft.getInstance().screen.render(g, 0, 0, 0f);
        return g.texts();
    }

    /** A click at a point of the 840x480 hub layout, scaled to the screen as the hub screens scale it. */
    static boolean click(int x, int y, int button) {
        var screen = Minecraft.getInstance().screen;
        float scale = HubLayout.menuScale(screen.width, screen.height);
        // Layout coordinates are multiplied by the same menu scale the screen uses.
        return screen.mouseClicked(x * scale, y * scale, button);
    }

    /** Ticks the client (as at 100 per second) until the condition holds; fails after 5 s. */
    static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 ticks with 10 ms sleeps, about 5 s. The tick rate comes only from the sleep.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Minecraft.getInstance().tick();
            Thread.sleep(10);
        }
        // The condition is checked once more, so it passing on the last tick still counts.
        assertTrue(condition.getAsBoolean(), "condition not reached in 5 s");
    }

    static boolean chatHas(String text) {
        return Minecraft.getInstance().gui.getChat().messages().stream().anyMatch(m -> m.getString().contains(text));
    }
}
