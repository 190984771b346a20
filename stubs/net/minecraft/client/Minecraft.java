// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Minecraft): only what the mods call; not the real class.
package net.minecraft.client;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.network.Connection;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client, without a window or a render loop: the host drives tick() and rendering. */
public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui;
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    /**
     * A fixed offline profile named Player; Minecraft returns the logged-in user's profile.
     */
    private final GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()), "Player");
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    // Read by MinecraftConnectionAccessor; set while a connection is configuring.
    private Connection pendingConnection;
    private ServerData currentServer;
    private volatile boolean running = true;

    private Minecraft() {
        instance = this;
        gui = new Gui(this);
    }

    /** The one client; created on first use, and the creating thread is the game thread. */
    public static synchronized Minecraft getInstance() {
        return instance != null ? instance : new Minecraft();
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData serverData) {
        currentServer = serverData;
    }

    /** As in NeoForge: ScreenEvent.Opening may replace or cancel the screen, then it is initialised. */
    public void setScreen(Screen next) {
        // Unlike Minecraft, a null screen while the player is dying leaves no screen instead of
        // the death screen.
        if (next == null && level == null) next = new TitleScreen();
        Screen old = screen;
        if (next != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, next));
            if (event.isCanceled()) return;
            next = event.getNewScreen();
        }
        if (old != null && next != old) old.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs at once on the game thread, otherwise on the next tick. */
    public void execute(Runnable task) {
        // Minecraft queues a task posted from inside a running queued task; here it runs at once,
        // nested.
        if (Thread.currentThread() == gameThread) task.run();
        else tasks.add(task);
    }

    /** One client tick: queued tasks, then ClientTickEvent.Pre, the open screen's tick and Post. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Leaves the world (ClientPlayerNetworkEvent.LoggingOut); the title screen opens. */
    public void disconnect() {
        disconnect(null);
    }

    /** Leaves the world or the join in progress (ClientPlayerNetworkEvent.LoggingOut); that screen opens. */
    public void disconnect(Screen nextScreen) {
        if (player != null) player.connection.getConnection().disconnect(net.minecraft.network.chat.Component.literal("Disconnected"));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(gameMode, player, player == null ? null : player.connection.getConnection()));
        level = null;
        player = null;
        gameMode = null;
        pendingConnection = null;
        currentServer = null;
        setScreen(nextScreen);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
