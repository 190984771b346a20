// Stand-in host (not a library): the dedicated server that the example and the server tests run, with the server mods loaded through standin.Fml.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import br.com.lorrotra.network.NetworkAuth;
import com.google.gson.JsonObject;

import de.melanx.skyblockbuilder.template.TemplateLoader;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;

/**
 * The work folder is the JVM's working directory: the server mods read config/..., plugins/...
 * relative to it, so the example runs in ./run and the tests in surefire's target/run. The world
 * is world/ there. The backend stand-in serves backend.json (accounts) from there on loopback
 * port 3100. Everything runs on the calling thread: commands and clicks are handled on the next tick.
 */
public final class Server implements AutoCloseable {
    private static Fml fml;
    public final MinecraftServer server;
    public final Backend backend;
    private final Map<String, Integer> seen = new HashMap<>();
    /** The server ends of the connections clients made (listen), oldest first. */
    public final List<Connection> connections = new ArrayList<>();
    private final List<SocketAddress> listening = new ArrayList<>();

    private Server(MinecraftServer server, Backend backend) {
        this.server = server;
        this.backend = backend;
    }

    /** Starts in the work folder as it is (the example). */
    public static Server start() throws IOException {
        return start(server -> { });
    }

    /**
     * As start, with the saved world prepared first (blocks, islands): the stand-in levels live in
     * memory only, so what the world holds when the server starts is placed by the caller.
     */
    public static Server start(java.util.function.Consumer<MinecraftServer> world) throws IOException {
        // The mod reaches the backend where SkinProfileService.DEFAULT_ENDPOINT names it (loopback 3100).
        // Another run on this machine may hold the port for a while: wait for it (up to a minute).
        Backend backend = null;
        for (int wait = 0; backend == null; wait++) {
            try {
                backend = Backend.start(Path.of("backend.json"), 3100);
            } catch (java.net.BindException busy) {
                if (wait == 600) throw busy;
                try { Thread.sleep(100); } catch (InterruptedException e) { throw new IOException(e); }
            }
        }
        // The real dedicated server's logging creates logs/ at launch.
        Files.createDirectories(Path.of("logs"));
        synchronized (Server.class) {
            if (fml == null) {
                // The modpack's SkyblockBuilder offers the one island template.
                TemplateLoader.addTemplate("skyfactory");
                fml = Fml.load(Dist.DEDICATED_SERVER);
                fml.registerPayloads();
                // The modpack's FTB Chunks registers its commands along with the other mods.
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.neoforge.event.RegisterCommandsEvent.class, event ->
                        dev.ftb.mods.ftbchunks.FTBChunksCommands.registerCommands(event.getDispatcher(), event.getBuildContext(), event.getCommandSelection()));
                // So do SkyblockBuilder (/skyblock) and FTB Essentials (/warp), ahead of the server mod that merges onto them.
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.HIGH, false,
                        net.neoforged.neoforge.event.RegisterCommandsEvent.class, event -> {
                            de.melanx.skyblockbuilder.EventListener.onRegisterCommands(event);
                            dev.ftb.mods.ftbessentials.commands.FTBCommands.register(event.getDispatcher());
                        });
            }
        }
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        world.accept(server);
        server.startServer();
        return new Server(server, backend);
    }

    /**
     * Tests: empties the work folder (surefire's target/run, shared by the test classes), writes
     * the given files (path relative to it → text) and starts.
     */
    public static Server fresh(Map<String, String> files) throws IOException {
        return fresh(files, server -> { });
    }

    /** As fresh, with the world prepared before the start (see start(world)). */
    public static Server fresh(Map<String, String> files, java.util.function.Consumer<MinecraftServer> world) throws IOException {
        Path dir = Path.of("").toAbsolutePath();
        if (!dir.endsWith(Path.of("target", "run"))) {
            throw new IllegalStateException("Tests run in target/run, not " + dir);
        }
        try (Stream<Path> all = Files.walk(dir)) {
            for (Path path : all.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(dir)).toList()) Files.deleteIfExists(path);
        }
        for (var file : files.entrySet()) write(file.getKey(), file.getValue());
        return start(world);
    }

    /** Writes a file in the work folder, creating its folders. */
    public static void write(String path, String text) throws IOException {
        Path file = Path.of(path);
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.writeString(file, text, StandardCharsets.UTF_8);
    }

    /** The online player of that name; joins (offline-mode UUID) on first use. */
    public ServerPlayer player(String name) {
        return player(name, 0);
    }

    /**
     * As player(name), a first join with that connection latency (ms): the player's client logs in
     * through the mods' configuration tasks and answers the portal check in device mode, as the
     * mod's login screen does, with a device the backend has linked to the player's account.
     */
    public ServerPlayer player(String name, int latency) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player != null) return player;
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        Connection connection = new Connection(PacketFlow.SERVERBOUND, new InetSocketAddress("127.0.0.1", 25565));
        ServerConfigurationPacketListenerImpl configuration = new ServerConfigurationPacketListenerImpl(server, connection,
                new CommonListenerCookie(profile, latency, ClientInformation.createDefault(), false));
        connection.setListener(configuration);
        configuration.startConfiguration(fml.postModBus(new RegisterConfigurationTasksEvent(configuration)));
        for (Packet<?> packet : connection.sentPackets()) {
            if (packet instanceof ClientboundCustomPayloadPacket(NetworkAuth.Request request)) {
                configuration.handleCustomPayload(new ServerboundCustomPayloadPacket(new NetworkAuth.Reply(request.nonce(), proof(request))));
            }
        }
        try {
            await(() -> configuration.getPlayer() != null || !connection.isConnected());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (configuration.getPlayer() == null) throw new IllegalStateException(name + " was not let in: " + connection.getDisconnectedReason().getString());
        tick(1);
        return configuration.getPlayer();
    }

    /** The device proof the login screen sends, encrypted with the mod's pinned portal key. */
    private String proof(NetworkAuth.Request request) {
        String device = "console-" + request.name(), secret = "segredo-" + request.name();
        JsonObject proof = new JsonObject();
        proof.addProperty("name", request.name());
        proof.addProperty("connectionNonce", request.nonce());
        proof.addProperty("deviceId", device);
        proof.addProperty("deviceSecret", secret);
        proof.addProperty("mode", "device");
        try (InputStream key = Server.class.getResourceAsStream("/portal-auth-public.der")) {
            backend.link(request.name(), device, secret);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key.readAllBytes())),
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            return Base64.getEncoder().encodeToString(cipher.doFinal(proof.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a command as the console; answers what it was told. */
    public List<String> console(String command) {
        List<String> lines = new ArrayList<>();
        CommandSource sink = new CommandSource() {
            @Override public void sendSystemMessage(Component message) { lines.add(message.getString()); }
            @Override public boolean acceptsSuccess() { return true; }
            @Override public boolean acceptsFailure() { return true; }
        };
        CommandSourceStack console = server.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(new CommandSourceStack(sink, console.getPosition(), console.getRotation(),
                console.getLevel(), 4, "Server", Component.literal("Server"), server, null), command);
        tick(1);
        return lines;
    }

    /** The player sends the command (without the slash), as the client would. */
    public void run(String name, String command) {
        player(name).connection.handleChatCommand(new ServerboundChatCommandPacket(command));
        tick(2);
    }

    /** The player sends that chat message (not a command), as the client would. */
    public void say(String name, String text) {
        player(name).connection.handleChat(new ServerboundChatPacket(text));
        tick(2);
    }

    /** A left or right pick-up click on a slot of the player's open menu. */
    public void click(String name, int slot, boolean right) {
        ServerPlayer player = player(name);
        player.connection.handleContainerClick(new ServerboundContainerClickPacket(player.containerMenu.containerId,
                player.containerMenu.getStateId(), slot, right ? 1 : 0, ClickType.PICKUP, ItemStack.EMPTY, Map.of()));
        tick(2);
    }

    /**
     * The player's action in the world, as a console line after the name: give ITEM [COUNT], use (the held
     * item), useblock X Y Z, place X Y Z (the held block), break X Y Z, attack NAME, drop (the held stack),
     * tp X Y Z [DIMENSION], quit. Each posts the NeoForge event that the real game's hook posts and, unless
     * a listener cancels it, does the vanilla effect. Answers what happened.
     */
    public String act(String name, String action) {
        ServerPlayer player = player(name);
        String[] w = action.strip().split(" +");
        ServerLevel level = player.serverLevel();
        ItemStack held = player.getMainHandItem();
        BlockPos pos = w.length > 3 ? BlockPos.containing(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])) : null;
        String result = switch (w[0]) {
            case "give" -> {
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1])), w.length > 2 ? Integer.parseInt(w[2]) : 1);
                yield stack.isEmpty() ? "unknown item " + w[1] : player.getInventory().add(stack) ? "got " + w[1] : "inventory full";
            }
            // For use and useblock only the event is posted; unlike the game, nothing calls the
            // item's or block's use when the event goes through, so the answer just names them.
            case "use" -> cancelled(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)) ? "cancelled" : "used " + held.getHoverName().getString();
            case "useblock" -> cancelled(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                    new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))) ? "cancelled" : "used " + BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
            case "place" -> {
                // As in the game, the block is set first and restored when the event is cancelled.
                Block block = BuiltInRegistries.BLOCK.get(BuiltInRegistries.ITEM.getKey(held.getItem()));
                if (held.isEmpty() || block == Blocks.AIR) yield "not holding a block";
                BlockSnapshot before = BlockSnapshot.create(level.dimension(), level, pos);
                level.setBlockAndUpdate(pos, block.defaultBlockState());
                // The block below is always passed as the block placed against, whatever side was
                // clicked; NeoForge passes the block the placement was actually made against.
                if (cancelled(new BlockEvent.EntityPlaceEvent(before, level.getBlockState(pos.below()), player))) {
                    level.setBlockAndUpdate(pos, before.getState());
                    yield "cancelled";
                }
                // One item is taken even from a creative player, unlike the game, which leaves a
                // creative player's stack whole.
                held.shrink(1);
                yield "placed " + BuiltInRegistries.BLOCK.getKey(block);
            }
            case "break" -> {
                BlockState state = level.getBlockState(pos);
                yield cancelled(new BlockEvent.BreakEvent(level, pos, state, player)) ? "cancelled"
                        : level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()) ? "broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()) : "nothing to break";
            }
            case "attack" -> {
                ServerPlayer target = player(w[1]);
                float health = target.getHealth();
                player.attack(target);
                yield w[1] + " health " + health + " -> " + target.getHealth();
            }
            case "drop" -> {
                if (held.isEmpty()) yield "nothing held";
                // The drop starts a fixed 1.32 above the feet (standing eye height 1.62 minus
                // 0.3); the game drops from the current eye height less 0.3, so a sneaking or
                // swimming player's drop starts lower there.
                ItemEntity item = new ItemEntity(level, player.getX(), player.getY() + 1.32, player.getZ(), held);
                if (cancelled(new ItemTossEvent(item, player))) yield "cancelled";
                player.getInventory().setItem(player.getInventory().selected, ItemStack.EMPTY);
                level.addFreshEntity(item);
                yield "dropped " + held.getCount() + " " + held.getHoverName().getString();
            }
            case "tp" -> {
                ServerLevel target = w.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[4]))) : level;
                var teleport = new EntityTeleportEvent.TeleportCommand(player, Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                if (target == null) yield "unknown dimension";
                if (cancelled(teleport)) yield "cancelled";
                player.teleportTo(target, teleport.getTargetX(), teleport.getTargetY(), teleport.getTargetZ(), player.getYRot(), player.getXRot());
                yield "at " + player.level().dimension().location() + " " + player.getX() + " " + player.getY() + " " + player.getZ();
            }
            case "quit" -> {
                player.connection.disconnect(Component.literal("Disconnected"));
                yield "left";
            }
            default -> "? give ITEM [COUNT] | use | useblock X Y Z | place X Y Z | break X Y Z | attack NAME | drop | tp X Y Z [DIMENSION] | quit";
        };
        tick(1);
        return result;
    }

    private static <E extends net.neoforged.bus.api.Event & ICancellableEvent> boolean cancelled(E event) {
        return NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer(() -> true);
    }

    /**
     * Ticks about 20 times a second in real time until the condition holds (true) or the seconds
     * pass (false): the mods' roster and tier syncs run on the wall clock.
     */
    public boolean tickUntil(java.util.function.BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            tick(1);
            Thread.sleep(50);
        }
        return true;
    }

    /**
     * Ticks every 20 ms of wall time until done holds (the mods pace roster refreshes, polls and
     * checks by the clock, and backend answers arrive on other threads); fails after 10 s.
     */
    public void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("Still waiting after 10 s");
            tick(1);
        }
    }

    /** Chat lines the player received since the last call (action-bar lines left out). */
    public List<String> chat(String name) {
        List<Packet<?>> sent = player(name).connection.getConnection().sentPackets();
        List<String> lines = new ArrayList<>();
        for (int i = seen.getOrDefault(name, 0); i < sent.size(); i++) {
            if (sent.get(i) instanceof ClientboundSystemChatPacket chat && !chat.overlay()) lines.add(chat.content().getString());
        }
        seen.put(name, sent.size());
        return lines;
    }

    /**
     * The player's open menu: its title, then "slot: name" and "  lore" lines for each item in it
     * (the player's own inventory left out); empty when no menu is open.
     */
    public List<String> menu(String name) {
        ServerPlayer player = player(name);
        List<String> lines = new ArrayList<>();
        if (player.containerMenu == player.inventoryMenu) return lines;
        for (Packet<?> packet : player.connection.getConnection().sentPackets()) {
            if (packet instanceof ClientboundOpenScreenPacket open && open.getContainerId() == player.containerMenu.containerId) {
                lines.clear();
                lines.add(open.getTitle().getString());
            }
        }
        for (int i = 0; i < player.containerMenu.slots.size(); i++) {
            Slot slot = player.containerMenu.slots.get(i);
            // Empty slots and filler panes (blank names) are left out.
            if (slot.container == player.getInventory() || slot.getItem().isEmpty() || slot.getItem().getHoverName().getString().isBlank()) continue;
            lines.add(i + ": " + slot.getItem().getHoverName().getString());
            for (Component lore : slot.getItem().getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines()) lines.add("  " + lore.getString());
        }
        return lines;
    }

    /** The slot of the item with that name in the player's open menu; -1 when there is none. */
    public int slot(String name, String item) {
        List<String> lines = menu(name);
        for (int i = 1; i < lines.size(); i++) {
            if (lines.get(i).endsWith(": " + item)) return Integer.parseInt(lines.get(i).substring(0, lines.get(i).indexOf(':')));
        }
        return -1;
    }

    /**
     * Clients of this JVM that connect to that address (ConnectScreen.startConnecting; the client
     * booted with Fml.bootClient) reach this server, logging in with an offline-mode profile of
     * their name: on the next tick the server runs the mods' configuration tasks (posted on the mod
     * buses), exchanging payloads with the client, and the player joins when the last one finishes.
     */
    public void listen(SocketAddress address) {
        listening.add(address);
        Connection.listen(address, (connection, client) -> server.execute(() -> {
            connections.add(connection);
            GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + client.getName()).getBytes(StandardCharsets.UTF_8)), client.getName());
            ServerConfigurationPacketListenerImpl configuration = new ServerConfigurationPacketListenerImpl(server, connection, CommonListenerCookie.createInitial(profile, false));
            connection.setListener(configuration);
            configuration.startConfiguration(fml.postModBus(new RegisterConfigurationTasksEvent(configuration)));
        }));
    }

    /** Stops listening, the server (stopping events, saves) and the backend. */
    @Override
    public void close() {
        for (SocketAddress address : listening) Connection.listen(address, null);
        server.stopServer();
        backend.close();
    }
}
