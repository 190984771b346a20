// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): only what the mods call; not the real class.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * An in-memory server driven by its host: no network listener and no tick loop of its own.
 * Player data is saved under the world folder; levels (blocks, entities) live in memory only.
 */
public class MinecraftServer extends ReentrantBlockableEventLoop<TickTask> implements CommandSource, AutoCloseable {
    private final Path worldDir;
    private final RegistryAccess.Frozen registries;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final PlayerList playerList;
    private final Commands commands;
    private final long[] tickTimesNanos = new long[100];
    private long aggregatedTickTimesNanos;
    private int tickCount;
    private volatile boolean running;

    /**
     * Stand-in host constructor (the real server is built from level storage and data packs).
     * Creates the registries, the overworld, nether and end plus the data pack dimensions found on
     * the class path, the player list, and the command dispatcher, which posts RegisterCommandsEvent
     * as in NeoForge.
     */
    @SuppressWarnings("unchecked")
    public MinecraftServer(Path worldDir) {
        super("Server");
        this.worldDir = worldDir;
        // Each Enchantments key gets an entry holding only a name made from its path, e.g.
        // fire_aspect becomes "Fire aspect"; Minecraft loads enchantments from data pack JSON,
        // with translatable names and their effects.
        MappedRegistry<Enchantment> enchantments = new MappedRegistry<>(Registries.ENCHANTMENT);
        for (Field field : Enchantments.class.getFields()) {
            try {
                if (field.get(null) instanceof ResourceKey<?> key) {
                    String name = key.location().getPath().replace('_', ' ');
                    enchantments.register((ResourceKey<Enchantment>) key,
                            new Enchantment(Component.literal(name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1))));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Only these six registries are held; the real server holds every built-in and data pack
        // registry.
        this.registries = new RegistryAccess.ImmutableRegistryAccess(List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.MOB_EFFECT, enchantments));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) addLevel(key);
        for (ResourceLocation id : dataPackDimensions()) addLevel(ResourceKey.create(Registries.DIMENSION, id));
        // The spawn point is fixed here; a real world finds its spawn during world generation.
        overworld().setDefaultSpawnPos(new BlockPos(0, 64, 0), 0.0F);
        // The player cap is fixed at 20; a dedicated server reads max-players from
        // server.properties.
        this.playerList = new PlayerList(this, 20);
        this.commands = new Commands(Commands.CommandSelection.DEDICATED, Commands.createValidationContext(registries));
    }

    /** Dimensions that the data packs on the class path (mod resources) declare as data/<ns>/dimension/<name>.json. */
    private static List<ResourceLocation> dataPackDimensions() {
        List<ResourceLocation> found = new ArrayList<>();
        try {
            for (URL root : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                if (root.getProtocol().equals("file")) {
                    Path data = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(data, 3)) {
                        files.map(data::relativize).map(path -> path.toString().replace('\\', '/')).forEach(name -> addDimension(found, "data/" + name));
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        jar.stream().forEach(entry -> addDimension(found, entry.getName()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the data packs", e);
        }
        return found;
    }

    private static void addDimension(List<ResourceLocation> found, String name) {
        String[] parts = name.split("/");
        if (parts.length == 4 && parts[0].equals("data") && parts[2].equals("dimension") && parts[3].endsWith(".json")) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[1], parts[3].substring(0, parts[3].length() - 5));
            if (!found.contains(id)) found.add(id);
        }
    }

    /** Stand-in host helper: adds a level such as a data pack dimension (the real server reads them from the level stems). */
    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    /** Stand-in host helper: what the real runServer does before its tick loop (about-to-start, starting, started). */
    public void startServer() {
        ServerLifecycleHooks.handleServerAboutToStart(this);
        running = true;
        ServerLifecycleHooks.handleServerStarting(this);
        ServerLifecycleHooks.handleServerStarted(this);
    }

    /** One tick; the host calls it. Queued tasks run first, as the real server runs them between ticks. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
        long spent = System.nanoTime() - start;
        int slot = tickCount % tickTimesNanos.length;
        aggregatedTickTimesNanos += spent - tickTimesNanos[slot];
        tickTimesNanos[slot] = spent;
    }

    public void stopServer() {
        if (!running) return;
        running = false;
        ServerLifecycleHooks.handleServerStopping(this);
        playerList.saveAll();
        playerList.removeAll();
        ServerLifecycleHooks.handleServerStopped(this);
    }

    @Override
    public void close() {
        stopServer();
    }

    @Override
    protected TickTask wrapRunnable(Runnable runnable) {
        return new TickTask(tickCount, runnable);
    }

    @Override
    protected boolean shouldRun(TickTask task) {
        // Every queued task runs in each runAllTasks call; Minecraft defers a task while time is
        // short unless it is more than three ticks old.
        return true;
    }

    public boolean isRunning() { return running; }
    public long getAverageTickTimeNanos() { return aggregatedTickTimesNanos / Math.min(100, Math.max(tickCount, 1)); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public RegistryAccess.Frozen registryAccess() { return registries; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public int getPlayerCount() { return playerList.getPlayerCount(); }
    public int getMaxPlayers() { return playerList.getMaxPlayers(); }
    /**
     * Fixed at 4; a dedicated server reads op-permission-level from server.properties.
     */
    public int getOperatorUserPermissionLevel() { return 4; }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile);
    }

    /** Saves the players; the in-memory levels have nothing to write. */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean forced) {
        playerList.saveAll();
        return true;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, level == null ? Vec3.ZERO : Vec3.atLowerCornerOf(level.getSharedSpawnPos()), Vec2.ZERO,
                level, 4, "Server", Component.literal("Server"), this, null);
    }

    /** The console: messages go to standard output, as the real server logs them. */
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[Server] " + message.getString());
    }

    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }
}
