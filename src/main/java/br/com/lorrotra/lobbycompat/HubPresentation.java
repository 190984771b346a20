/*
 * Client-side presentation of the hub world. A bidirectional custom payload carries UTF-8 JSON
 * from the server; the handler checks it through the wire receiver and either queues action
 * messages for HubDestination or stores the message in the shared static snapshot. The tick
 * handler clears that snapshot whenever the connection object changes, registers the payload
 * channel if the server has not announced it, and sends handshake payloads on a fixed schedule.
 * The GUI, world and entity handlers all read the same snapshot, and each returns early unless
 * LobbyClientSession.social() is true and a snapshot exists. HubScreen reads the snapshot too and
 * sends the player's choice back over the same payload.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.hubui.AdmissionClient;
import br.com.lorrotra.hubui.HubLayout;
import br.com.lorrotra.hubui.HubSnapshotWire;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.payload.MinecraftRegisterPayload;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.lwjgl.glfw.GLFW;

/** Cliente: HUD + Player List + quadros + entidades-guia. */
public final class HubPresentation {
    /**
     * The body is raw bytes with no length prefix: the encoder writes the array as it is, and the
     * decoder takes every readable byte, so one payload is always the whole remaining buffer.
     */
    public record HubPayload(byte[] data) implements CustomPacketPayload {
        public static final Type<HubPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("ic", "hub"));
        /**
         * The decoder checks the size before allocating, so a body over HubSnapshotWire.MAX_BYTES
         * throws instead of allocating a large array.
         */
        public static final StreamCodec<FriendlyByteBuf, HubPayload> CODEC = StreamCodec.of(
                (b, p) -> b.writeBytes(p.data),
                b -> { int n = b.readableBytes(); if (n > HubSnapshotWire.MAX_BYTES) throw new IllegalArgumentException("Hub payload too large"); byte[] d = new byte[n]; b.readBytes(d); return new HubPayload(d); });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One receiver is shared by every incoming packet; accept gets the parsed object, the source
     * connection and the current time, and a null result means the message is dropped.
     */
    private static final HubSnapshotWire.Receiver snapshots = new HubSnapshotWire.Receiver();
    private static final ResourceLocation EMBLEM = ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/emblem.png");

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registration is optional under version "1", so the connection still proceeds when
        // the other side lacks the channel; both directions use the same type and codec.
        event.registrar("1")
                .optional()
                .playBidirectional(
                        HubPayload.TYPE, HubPayload.CODEC,
                        (incoming, ctx) -> {
                            // This check runs before the work is queued, so packets are dropped
                            // early unless the world is social or HubDestination.returnSource()
                            // allows them.
                            if (!LobbyClientSession.social() && !HubDestination.returnSource()) return;
                            var source = Minecraft.getInstance().getConnection();
                            // Descarta pacotes que chegam depois de uma troca de conexão.
                            ctx.enqueueWork(() -> {
                                if (Minecraft.getInstance().getConnection() != source) return;
                                // Any RuntimeException, such as text that is not a JSON object or
                                // a missing "schema" or "servers", is swallowed and leaves the
                                // previous snapshot in place.
                                try {
                                    var data = JsonParser.parseString(new String(incoming.data, StandardCharsets.UTF_8)).getAsJsonObject();
                                    var accepted = snapshots.accept(data, source, System.currentTimeMillis());
                                    if (accepted == null) return;
                                    // Messages with "action" go to HubDestination even outside a
                                    // social world; any other message replaces the snapshot only
                                    // with schema 1 and exactly five servers, which is the count
                                    // render() indexes.
                                    if (accepted.has("action")) HubDestination.queue(accepted);
                                    // Snapshot da UI de escolha do modpack.
                                    else if (LobbyClientSession.social()
                                            && accepted.get("schema").getAsInt() == 1
                                            && accepted.getAsJsonArray("servers").size() == 5) {
                                        // The snapshot is replaced whole, never merged, and every
                                        // renderer and HubScreen read this field on each frame.
                                        snapshot = accepted;
                                        if (accepted.has("open") && accepted.get("open").getAsBoolean()) {
                                            // Only an explicit "open": true opens the menu; a
                                            // later snapshot without it still updates a menu that
                                            // is already open.
                                            Minecraft.getInstance().setScreen(new HubScreen());
                                        }
                                    }
                                } catch (RuntimeException ignored) {
                                }
                            });
                        });
    }

    // Estado no cliente.
    public static JsonObject snapshot;
    /**
     * tabPage survives between frames; ticks counts ticks since the last connection change and
     * drives both the handshake schedule and the portal bob.
     */
    private static int tabPage, ticks;
    /**
     * The previous Page Up and Page Down states, so that holding a key moves one page and not one
     * page per frame.
     */
    private static boolean tabUp, tabDown;
    /**
     * The connection seen on the last tick, compared by identity to detect a reconnect or a
     * disconnect.
     */
    private static Object connection;
    private static boolean switchGreeted;
    /**
     * Never reset, so auto-join is tried at most once in a client run.
     */
    private static boolean autoStartDone;
    private static int autoStartTicks;

    /**
     * Auto-join: com taltevan.hub.start.destination=lobby e taltevan.hub.player.session
     * ligada, conecta direto no lobby assim que o menu principal aparece. Também registra o canal
     * do hub e envia versão e registro ao servidor.
     */
    public static void tick(ClientTickEvent.Post event) {
        // Runs on every tick, before any of the early returns below.
        HubDestination.tick();
        var mc = Minecraft.getInstance();
        // --- Auto-join ---
        if (!autoStartDone) {
            String dest = System.getProperty("taltevan.hub.start.destination", "");
            // If any condition fails on the first check (missing properties, already connected, a
            // level loaded or a connect screen open), the else branch ends auto-join for good.
            if ("lobby".equalsIgnoreCase(dest) && Boolean.getBoolean("taltevan.hub.player.session")
                    && mc.getConnection() == null && mc.level == null && !(mc.screen instanceof ConnectScreen)) {
                // On any other screen the counter neither advances nor resets, so the wait just
                // pauses.
                if (mc.screen instanceof TitleScreen || mc.screen instanceof InfinityTitleScreen) {
                    // Only ticks spent on a title screen are counted: at 20 ticks per second, 15
                    // ticks are 0.75 seconds.
                    if (++autoStartTicks >= 15) { // ~0.75s após o menu renderizar
                        autoStartDone = true;
                        var addr = ServerAddress.parseString("lobby.starhaven.example:26542");
                        ConnectScreen.startConnecting(mc.screen, mc, addr,
                                new ServerData("StarHaven | Lobby", "lobby.starhaven.example:26542", ServerData.Type.OTHER), false, null);
                    }
                }
            } else {
                autoStartDone = true;
            }
        }
        // Runs on every tick with a connection, before the change check below.
        if (mc.getConnection() != null) AdmissionClient.restorePresentationPeer(mc.getConnection().getConnection(), mc.getConnection().getConnection().getRemoteAddress());
        // A change, including a disconnect to null, restarts ticks at 0 and clears the snapshot,
        // so nothing from the previous server is drawn until a new snapshot arrives.
        if (mc.getConnection() != connection) {
            connection = mc.getConnection();
            ticks = 0;
            snapshot = null;
        }
        // Outside a social world nothing below runs: no greeting, no channel registration and no
        // handshake.
        if (!LobbyClientSession.social()) return;

        // Após a troca de modpack, avisa que está pronto: /login + portal ou bússola.
        if (!switchGreeted && snapshot != null && ticks > 25
                && !System.getProperty("taltevan.hub.switch.target", "").isEmpty() && mc.player != null) {
            // Never reset, so the message is shown once per client run: only after a snapshot
            // arrives, after more than 25 ticks on the connection, and only when the switch target
            // property is not empty.
            switchGreeted = true;
            mc.player.displayClientMessage(Component.literal(
                    "§a§l[StarHaven] §fModpack pronto! Faça §b/login §fe entre no portal ou use a §eBússola §fpara acessar o servidor escolhido."), false);
        }

        // Until the server announces the channel, the client records it locally and sends a
        // register payload that names it; this repeats every tick until hasChannel is true.
        if (!mc.getConnection().hasChannel(HubPayload.TYPE)) {
            var registration = Set.of(HubPayload.TYPE.id());
            NetworkRegistry.onMinecraftRegister(mc.getConnection().getConnection(), registration);
            mc.getConnection().send(new ServerboundCustomPayloadPacket(new MinecraftRegisterPayload(registration)));
        }
        // t is the value before the increment, so sends fall on ticks 0, 10, 30, 60, 120, 180 and
        // so on; a slot that falls before the channel exists is skipped, not retried.
        int t = ticks++;
        if ((t == 0 || t == 10 || t == 30 || t % 60 == 0) && mc.getConnection().hasChannel(HubPayload.TYPE)) {
            PacketDistributor.sendToServer(new HubPayload(new byte[]{2, 0, 3}));
            PacketDistributor.sendToServer(new HubPayload("ICVER:2026.11.18|atm10sky".getBytes(StandardCharsets.US_ASCII)));
            byte[] registration = AdmissionClient.registration();
            // Registration bytes come from AdmissionClient and are sent only when it returns a
            // non-null array.
            if (registration != null) PacketDistributor.sendToServer(new HubPayload(registration));
        }
    }

    /** Player List paginada, navegada com Page Up/Page Down. */
    public static void tab(RenderGuiLayerEvent.Pre event) {
        // Only the vanilla player list layer is replaced, and only once a snapshot exists.
        if (!event.getName().equals(VanillaGuiLayers.TAB_LIST) || !LobbyClientSession.social() || snapshot == null) return;

        var mc = Minecraft.getInstance();
        // The layer is cancelled only while the key is held; otherwise the event is left alone.
        if (!mc.options.keyPlayerList.isDown()) return;
        event.setCanceled(true);
        var g = event.getGuiGraphics();

        var players = new ArrayList<>(mc.getConnection().getOnlinePlayers());
        // Sorting case-insensitively keeps names and pings index-aligned and the order stable
        // between frames.
        players.sort(Comparator.comparing(playerInfo -> playerInfo.getProfile().getName(), String.CASE_INSENSITIVE_ORDER));
        var names = new ArrayList<String>();
        var pings = new ArrayList<String>();
        for (var player : players) {
            names.add(player.getProfile().getName());
            // A latency of zero or less is shown as a dash.
            pings.add(player.getLatency() > 0 ? player.getLatency() + " ms" : "—");
        }

        // The page keys are polled through GLFW inside the render event and compared with the
        // previous states, so that a press counts on its first frame only.
        long window = mc.getWindow().getWindow();
        boolean up = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_PAGE_UP) == GLFW.GLFW_PRESS;
        boolean down = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_PAGE_DOWN) == GLFW.GLFW_PRESS;
        if (up && !tabUp) tabPage--;
        if (down && !tabDown) tabPage++;
        tabUp = up;
        tabDown = down;
        // Sixteen rows per page: the last page is (rosterCount - 1) / 16, so 40 entries give pages
        // 0 to 2, and 0 entries give page 0 because -1 / 16 truncates to 0.
        tabPage = Math.max(0, Math.min(tabPage, Math.max(0, (HubLayout.rosterCount(snapshot, names.size()) - 1) / 16)));

        // Fits an 800x450 design, capped at 1.6: a 1280x720 GUI gives 1.6, and 640x360 gives 0.8.
        float scale = Math.min(1.6f, Math.min(g.guiWidth() / 800f, g.guiHeight() / 450f));
        g.pose().pushPose();
        try {
            g.pose().scale(scale, scale, 1f);
            // The offset is in scaled units and centres a 650x326 panel: an 800x450 GUI at scale 1
            // gives 75 and 62.
            g.pose().translate((g.guiWidth() / scale - 650f) / 2f, (g.guiHeight() / scale - 326f) / 2f, 0f);
            HubLayout.tab(new HubCanvas(g), snapshot, names, pings, tabPage);
        } finally {
            // Popping in finally keeps the pose stack balanced if the layout throws.
            g.pose().popPose();
        }
    }

    /** Só no HUD temático do hub; qualquer modpack mantém seus widgets vitais intactos. */
    public static void hud(RenderGuiEvent.Post event) {
        var mc = Minecraft.getInstance();
        // Hidden while any screen is open or the player list key is held, so it never overlaps the
        // custom player list.
        if (!LobbyClientSession.social() || snapshot == null || mc.screen != null || mc.options.keyPlayerList.isDown()) return;
        var g = event.getGuiGraphics();
        float scale = HubLayout.hudScale(g.guiWidth(), g.guiHeight());
        g.pose().pushPose();
        try {
            g.pose().scale(scale, scale, 1f);
            // Translation follows the scale, so hudLeft and hudTop, which take the scale, return
            // scaled units.
            g.pose().translate(HubLayout.hudLeft(g.guiWidth(), scale), HubLayout.hudTop(g.guiHeight(), scale), 0f);
            HubLayout.hud(new HubCanvas(g), snapshot, mc.getConnection().getOnlinePlayers().size());
        } finally {
            g.pose().popPose();
        }
    }

    /** Aplica o chat moderno apenas nos mundos sociais, preservando chat/comandos do modpack. */
    public static void chatFrame(RenderGuiLayerEvent.Pre event) {
        // The event is not cancelled, so the vanilla chat layer still draws on top of this frame.
        if (!event.getName().equals(VanillaGuiLayers.CHAT) || !LobbyClientSession.social() || snapshot == null) return;

        var mc = Minecraft.getInstance();
        if (!(mc.screen instanceof ChatScreen)) return;
        var g = event.getGuiGraphics();
        var chat = mc.gui.getChat();
        // Width is the chat width times the chat scale, rounded up, plus 14: 320 at scale 1 gives
        // 334, capped at guiWidth - 5; the frame's bottom sits 40 above the screen's bottom.
        int width = (int) Math.ceil(chat.getWidth() * chat.getScale()) + 14;
        int body = (int) Math.ceil(chat.getHeight() * chat.getScale());
        HubLayout.chatFrame(new HubCanvas(g), g.guiWidth(), g.guiHeight(),
                Math.min(g.guiWidth() - 5, width), g.guiHeight() - 40, body);
    }

    /** Quadros flutuantes do lobby: portais, terminais, avisos e logotipo. */
    public static void render(RenderLevelStageEvent event) {
        // Draws at this single stage, so the cards appear once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (!LobbyClientSession.social()) return;

        if (snapshot == null) return;

        // The world coordinates are fixed, so each one is made relative to the camera before it
        // goes onto the pose stack.
        var camera = event.getCamera().getPosition();
        // Cartões dos portais, com leve balanço vertical.
        double[] px = {-23.5, -34.5, 0.5, 24.5, 34.5}, py = {68.6, 68.6, 68.6, 68.6, 68.6};
        double[] pz = {-17.0, 3.5, -25.0, -17.0, 3.5};
        // Five servers are assumed, matching the count the payload handler requires; index 2 gets
        // a fixed title and a slightly larger scale.
        for (int i = 0; i < 5; i++) {
            var server = snapshot.getAsJsonArray("servers").get(i).getAsJsonObject();
            // The bob is sin(ticks * 0.035) * 0.03, so ±0.03 blocks with a period of about 180
            // ticks.
            portalCard(event, px[i] - camera.x, py[i] - camera.y + Math.sin(ticks * 0.035) * 0.03,
                    pz[i] - camera.z, i == 2 ? "A ERA DO FUTURO 3" : server.get("name").getAsString(),
                    server.get("status").getAsString(), i == 2 ? 0.034f : 0.032f, i);
        }

        // TERMINAIS
        terminalCard(event, -12.5 - camera.x, 65.15 - camera.y, 14.5 - camera.z, "LYRA", "Navegação");
        terminalCard(event, 13.5 - camera.x, 65.15 - camera.y, 14.5 - camera.z, "ORION", "Comunidade");
        terminalCard(event, -11.5 - camera.x, 65.15 - camera.y, -4.5 - camera.z, "ATLAS", "Modpacks");
        terminalCard(event, 12.5 - camera.x, 65.15 - camera.y, -4.5 - camera.z, "ASTRA", "AEDF3");

        // TELÃO SUSPENSO DIGITAL DE AVISOS E TUTORIAIS
        // Três tutoriais à esquerda e três destaques sociais à direita.
        double boardY = 66.3 - camera.y; // Meio do telão
        // Six cards at the shared board height, three at x -21.8 and three at x 21.8, spaced 3
        // blocks apart on z.
        galleryCard(event, -21.8 - camera.x, boardY, 20 - camera.z, "1. ESCOLHA O MODPACK", "Use a Bússola ou entre", "no portal do servidor");
        galleryCard(event, -21.8 - camera.x, boardY, 17 - camera.z, "2. TROCA AUTOMÁTICA", "Outro modpack? O Launcher", "abre o perfil certo pra você!");
        galleryCard(event, -21.8 - camera.x, boardY, 14 - camera.z, "3. CONTA ÚNICA SSO", "Login automático sem repetir", "senha entre os servidores");
        galleryCard(event, 21.8 - camera.x, boardY, 14 - camera.z, "DISCORD OFICIAL", "Eventos, suporte e avisos", "discord.starhaven.example");
        galleryCard(event, 21.8 - camera.x, boardY, 17 - camera.z, "PASSE & RANKS", "Use /menu nos servidores", "para missões, clãs e loja");
        galleryCard(event, 21.8 - camera.x, boardY, 20 - camera.z, "CHAT INTEGRADO", "Converse no Lobby com /g", "e veja quem está online");

        // LOGOTIPO SUSPENSO NO CÉU DO LOBBY
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            // Translate, then rotate by the camera so the quad faces the viewer, then scale with a
            // negative Y so GUI-space drawing, where Y grows downward, appears upright.
            pose.translate(0.5 - camera.x, 74.5 - camera.y, 2 - camera.z);
            pose.mulPose(event.getCamera().rotation());
            pose.scale(0.022f, -0.022f, 0.022f);
            // The 256x256 image is centred on the origin; at 0.022 it is about 5.6 blocks wide.
            new HubWorldCanvas(pose).image("logo", -128, -128, 256, 256);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Hides villagers whose custom name HubLayout.ownedLabel matches against the snapshot; every
     * other entity draws as normal.
     */
    public static void guide(RenderLivingEvent.Pre<?, ?> event) {
        if (!LobbyClientSession.social() || snapshot == null) return;

        if (event.getEntity() instanceof Villager && event.getEntity().hasCustomName()) {
            String name = event.getEntity().getCustomName().getString();
            if (HubLayout.ownedLabel(name, snapshot)) event.setCanceled(true);
        }
    }

    /**
     * One ARGB colour per portal index, in the same order as the servers array.
     */
    private static final int[] PORTAL_EDGES = {0xDD10B981, 0xCCD97706, 0xEE38BDF8, 0xDDA855F7, 0xCCEF4444};
    private static final int[] PORTAL_TITLES = {0xFFFBBF24, 0xFFFCD34D, 0xFF7DD3FC, 0xFFE9D5FF, 0xFFFCA5A5};
    private static final int[] PORTAL_BARS = {0xAA10B981, 0x99F59E0B, 0xBB06B6D4, 0xAA22D3EE, 0x993B82F6};

    private static void portalCard(RenderLevelStageEvent event, double x, double y, double z,
            String title, String status, float scale, int idx) {
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            pose.translate(x, y, z);
            pose.mulPose(event.getCamera().rotation());
            pose.scale(scale, -scale, scale);
            var p = new HubWorldCanvas(pose);
            var font = Minecraft.getInstance().font;
            String hint = "Atravesse o portal  •  Use a bússola";
            // The card fits the widest of its three lines plus 28, with a minimum of 176: a widest
            // line of 200 gives 228.
            int tw = Math.max(font.width(title), Math.max(font.width(status), font.width(hint)));
            int bw = Math.max(176, tw + 28);
            // An index outside 0 to 4 falls back to the colours of index 2.
            int edge = PORTAL_EDGES[idx >= 0 && idx < 5 ? idx : 2];
            int titleCol = PORTAL_TITLES[idx >= 0 && idx < 5 ? idx : 2];
            int barCol = PORTAL_BARS[idx >= 0 && idx < 5 ? idx : 2];
            // The box spans y -34 to 44; -bw / 2 uses integer division, so an odd width leaves the
            // card one unit off centre.
            p.box(-bw / 2, -34, bw, 78, 0xDC0B091A, edge);
            p.rect(-bw / 2 + 1, -33, bw - 2, 2, edge);
            p.text(title, -font.width(title) / 2, -22, titleCol);
            p.text(status, -font.width(status) / 2, -2, HubLayout.statusColor(status));
            p.text(hint, -font.width(hint) / 2, 18, 0xFFCBD5E1);
            p.rect(-bw / 2 + 14, 34, bw - 28, 2, barCol);
        } finally {
            pose.popPose();
        }
    }

    /**
     * A fixed 80x130 panel; at 0.012 it is about 0.96 by 1.56 blocks, and its title and status are
     * drawn left-aligned at x -31.
     */
    private static void terminalCard(RenderLevelStageEvent event, double x, double y, double z, String title, String status) {
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            pose.translate(x, y, z);
            pose.mulPose(event.getCamera().rotation());
            pose.scale(0.012f, -0.012f, 0.012f);
            var p = new HubWorldCanvas(pose);
            p.box(-40, -65, 80, 130, 0xDA100B1F, 0xFF7959FF);
            p.image("logo", -31, -58, 62, 62);
            p.text(title, -31, 13, 0xFFFFBC2E);
            p.text(status, -31, 28, 0xFFF5F6FA);
            p.rect(-26, 50, 52, 3, 0xFFB42460);
        } finally {
            pose.popPose();
        }
    }

    /** Cartões independentes, de altura uniforme, usados nas faixas verticais do lobby. */
    private static void galleryCard(RenderLevelStageEvent event, double x, double y, double z, String title, String line1, String line2) {
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            pose.translate(x, y, z);
            pose.mulPose(event.getCamera().rotation());
            pose.scale(0.02f, -0.02f, 0.02f);
            var p = new HubWorldCanvas(pose);
            var font = Minecraft.getInstance().font;
            int tw = Math.max(font.width(title), Math.max(font.width(line1), font.width(line2)));
            int bw = Math.max(168, tw + 26);
            p.box(-bw / 2, -32, bw, 72, 0xDF100B1F, 0xFF7959FF);
            p.text(title, -font.width(title) / 2, -20, 0xFFFFBC2E);
            p.text(line1, -font.width(line1) / 2, 0, 0xFFF5F6FA);
            p.text(line2, -font.width(line2) / 2, 16, 0xFFD0C4FF);
        } finally {
            pose.popPose();
        }
    }
}
