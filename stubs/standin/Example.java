// Stand-in host example program (not a library): boots the client mods and prints what the title screen draws.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.connection.ConnectionType;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import br.com.lorrotra.hubui.HubSnapshotWire;
import br.com.lorrotra.lobbycompat.HubPresentation;
import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;

/**
 * Run with: mvn -q -B compile exec:java (client), or mvn -q -B compile exec:exec@server (server mode,
 * in ./run): console lines "/cmd" (console), "Name /cmd" (as that player, who joins on first use),
 * "Name click <slot> [right]" (clicks the player's open menu), "Name chat <text>" (plain chat), "Name <action>"
 * (Server.act), "tick N" (N ticks in real time); the server stops and saves at the end of input. Hub mode:
 * exec:java -Dexec.args="hub FILE [tick N | click X Y | rclick X Y | feed FILE | join | type TEXT]..."; with
 * join, from ./run, the server runs too.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("server")) {
            server();
            return;
        }
        if (args.length > 1 && args[0].equals("hub")) {
            hub(args);
            return;
        }
        Fml.bootClient();
        Minecraft mc = Minecraft.getInstance();
        // The vanilla title screen is asked for; the lobby mod's listener replaces it.
        mc.setScreen(new TitleScreen());
        GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.screen.render(graphics, 0, 0, 0f);
        System.out.println("Screen: " + mc.screen.getClass().getName() + " \"" + mc.screen.getTitle().getString() + "\"");
        for (var child : mc.screen.children()) {
            if (child instanceof Button button) System.out.println("  button: " + button.getMessage().getString());
        }
        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            if (drawn.kind() == GuiGraphics.Kind.TEXT) System.out.println("  text at " + drawn.x() + "," + drawn.y() + ": " + drawn.text());
            if (drawn.kind() == GuiGraphics.Kind.IMAGE) System.out.println("  image: " + drawn.texture());
        }
    }

    /**
     * Plays the lobby on 127.0.0.1:26775 with the launcher bridge (AEDF1 installed): feeds each JSON file on
     * ic:hub (in parts when large), clicks (GUI pixels) and ticks; after each step prints what the client
     * sent on ic:hub, new chat lines and what the open screen (or the HUD) draws. join: the lobby sends
     * ATM10 Sky with a launcher ticket; the route leads to a stand-in server of the work folder (ticked too);
     * type: types into the open screen. At the end prints whether the player joined and the account id.
     */
    private static void hub(String[] args) throws Exception {
        System.setProperty("taltevan.hub.compat.loopback", "true");
        // The client first: a server booted first would take the client-only mods' payload registration.
        Fml.bootClient();
        try (Server server = Arrays.asList(args).contains("join") ? Server.start() : null; LauncherBridge bridge = LauncherBridge.start("aedf1")) {
            if (server != null) {
                // join: a launcher session with admission; each route the bridge opens leads to this server.
                System.setProperty("taltevan.hub.player.session", "true");
                System.setProperty("taltevan.hub.admission", "true");
                bridge.onRoute(port -> server.listen(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
            }
            Minecraft mc = Minecraft.getInstance();
            ConnectScreen.startConnecting(new TitleScreen(), mc, ServerAddress.parseString("127.0.0.1:26775"),
                    new ServerData("Lobby", "127.0.0.1:26775", ServerData.Type.OTHER), false, null);
            mc.tick();
            var registration = NetworkRegistry.registration(HubPresentation.HubPayload.TYPE.id());
            int sent = 0, chat = 0;
            for (int i = 0, sequence = 1; i < args.length; i++) {
                int start = i;
                String step = i == 0 ? "feed" : args[i];
                if (step.equals("feed") || step.equals("join")) {
                    // join: the lobby sends the ATM10 Sky destination with a ticket the launcher issued.
                    if (step.equals("join")) bridge.issueTicket("ticket-" + sequence);
                    var message = JsonParser.parseString(step.equals("join") ? "{\"action\":\"destination\",\"id\":\"atm10sky\",\"ticket\":\"ticket-" + sequence + "\"}"
                            : Files.readString(Path.of(args[++i]))).getAsJsonObject();
                    for (byte[] part : HubSnapshotWire.encode(message, sequence++)) {
                        var buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(part), RegistryAccess.EMPTY, ConnectionType.NEOFORGE);
                        mc.getConnection().handleCustomPayload(new ClientboundCustomPayloadPacket((CustomPacketPayload) registration.codec().decode(buffer)));
                    }
                } else if (step.equals("tick")) {
                    for (int n = Integer.parseInt(args[++i]); n > 0; n--, Thread.sleep(50)) {
                        mc.tick();
                        if (server != null) server.tick(1);
                    }
                } else if (step.equals("type")) {
                    for (char c : args[++i].toCharArray()) if (mc.screen != null) mc.screen.charTyped(c, 0);
                } else if (step.endsWith("click") && mc.screen != null) {
                    mc.screen.mouseClicked(Double.parseDouble(args[++i]), Double.parseDouble(args[++i]), step.equals("click") ? 0 : 1);
                }
                System.out.println("> " + String.join(" ", Arrays.copyOfRange(args, start, i + 1)));
                List<Packet<?>> packets = mc.getConnection() == null ? List.of() : mc.getConnection().getConnection().sentPackets();
                for (; sent < packets.size(); sent++) {
                    if (packets.get(sent) instanceof ServerboundCustomPayloadPacket(HubPresentation.HubPayload(byte[] data))) {
                        System.out.println("  sent ic:hub " + (data.length > 0 && data[0] < 32 ? Arrays.toString(data) : new String(data, StandardCharsets.UTF_8)));
                    }
                }
                for (var lines = mc.gui.getChat().messages(); chat < lines.size(); chat++) System.out.println("  chat: " + lines.get(chat).getString());
                GuiGraphics graphics = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
                if (mc.screen != null) mc.screen.render(graphics, 0, 0, 0f);
                else NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
                System.out.println("  " + (mc.screen == null ? "HUD" : mc.screen.getClass().getSimpleName()) + " draws:");
                for (GuiGraphics.Drawn drawn : graphics.drawn()) {
                    if (drawn.kind() == GuiGraphics.Kind.TEXT) System.out.println("    text at " + drawn.x() + "," + drawn.y() + ": " + drawn.text());
                }
            }
            System.out.println("Launcher switches: " + bridge.switches());
            if (server != null) {
                ServerPlayer player = server.server.getPlayerList().getPlayerByName(mc.getGameProfile().getName());
                // NetworkAuth.userId (package-private) is the account id the server's modules use.
                var userId = Class.forName("br.com.lorrotra.network.NetworkAuth").getDeclaredMethod("userId", ServerPlayer.class);
                userId.setAccessible(true);
                System.out.println(player == null ? "Not joined" : "Joined as " + player.getGameProfile().getName() + ", account id " + userId.invoke(null, player));
            }
        }
    }

    /** Ticks at 20 per second; after each tick prints each player's new chat and any changed open menu. */
    private static void server() throws Exception {
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(input::add));
        reader.setDaemon(true);
        reader.start();
        Map<String, List<String>> menus = new HashMap<>();
        try (Server server = Server.start()) {
            System.out.println("Server up in " + Path.of("").toAbsolutePath() + "; /cmd, Name /cmd, Name click <slot> [right], Name chat <mensagem>, Name <action>, tick N");
            while (reader.isAlive() || !input.isEmpty()) {
                String line = input.poll(50, TimeUnit.MILLISECONDS);
                String[] words = line == null ? new String[0] : line.strip().split(" +", 3);
                if (line == null || line.isBlank()) server.tick(1);
                else if (words[0].equals("tick")) for (int n = Integer.parseInt(words[1]); n > 0; n--, Thread.sleep(50)) server.tick(1);
                else if (words[0].startsWith("/")) server.console(line.strip()).forEach(out -> System.out.println("[console] " + out));
                else if (words.length > 1 && words[1].startsWith("/")) server.run(words[0], line.strip().substring(words[0].length()).strip().substring(1));
                else if (words.length > 2 && words[1].equals("click")) server.click(words[0], Integer.parseInt(words[2].split(" ")[0]), words[2].endsWith("right"));
                else if (words.length > 2 && words[1].equals("chat")) server.say(words[0], words[2]);
                else if (words.length > 1) System.out.println("[" + words[0] + "] " + server.act(words[0], line.strip().substring(words[0].length())));
                else System.out.println("? /cmd | Name /cmd | Name click <slot> [right] | Name chat <mensagem> | Name <action> | tick N");
                for (ServerPlayer player : server.server.getPlayerList().getPlayers()) {
                    String name = player.getGameProfile().getName();
                    server.chat(name).forEach(out -> System.out.println("[" + name + " chat] " + out));
                    List<String> menu = server.menu(name);
                    if (!menu.equals(menus.put(name, menu))) menu.forEach(out -> System.out.println("[" + name + " menu] " + out));
                }
            }
        }
    }
}
