// Stand-in for Minecraft 1.21.1 (net.minecraft.server.players.PlayerList): only what the mods call; not the real class.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Player data is kept in <world>/playerdata/<uuid>.dat (gzip NBT), as on a real server. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    protected final int maxPlayers;

    /** Stand-in constructor: the real one also takes the layered registries and the player data storage. */
    public PlayerList(MinecraftServer server, int maxPlayers) {
        this.server = server;
        this.maxPlayers = maxPlayers;
    }

    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID uuid) { return playersByUUID.get(uuid); }
    public int getPlayerCount() { return players.size(); }
    public int getMaxPlayers() { return maxPlayers; }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /**
     * Unlike Minecraft, no login or join packets go to the client and no join message is
     * broadcast; this stub only loads saved data, picks the dimension, attaches the game listener,
     * adds the player and fires the logged-in event.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        server.getProfileCache().add(player.getGameProfile());
        Optional<CompoundTag> data = load(player);
        ServerLevel level = data.map(tag -> server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(tag.getString("Dimension")))))
                .orElse(server.overworld());
        player.setServerLevel(level == null ? server.overworld() : level);
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        player.serverLevel().addNewPlayer(player);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private Path dataFile(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getStringUUID() + ".dat");
    }

    public Optional<CompoundTag> load(ServerPlayer player) {
        Path file = dataFile(player);
        if (!Files.isRegularFile(file)) return Optional.empty();
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(tag);
            return Optional.of(tag);
        } catch (IOException e) {
            System.err.println("Failed to load player data for " + player.getName().getString() + ": " + e);
            return Optional.empty();
        }
    }

    /**
     * Unlike Minecraft's player data storage, no .dat_old backup of the previous file is kept, so
     * only the newest save survives.
     */
    protected void save(ServerPlayer player) {
        try {
            Path file = dataFile(player);
            Files.createDirectories(file.getParent());
            Path temp = Files.createTempFile(file.getParent(), player.getStringUUID() + "-", ".dat");
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), temp);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            System.err.println("Failed to save player data for " + player.getName().getString() + ": " + e);
        }
    }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    /**
     * Unlike Minecraft, no player-info removal packet is broadcast to the remaining players here.
     */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        if (player.containerMenu != player.inventoryMenu) player.doCloseContainer();
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.getUUID(), player);
    }

    public void removeAll() {
        for (ServerPlayer player : new ArrayList<>(players)) player.connection.disconnect(Component.literal("Server closed"));
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        for (ServerPlayer player : players) player.sendSystemMessage(message, overlay);
    }

    public void broadcastAll(Packet<?> packet) {
        for (ServerPlayer player : players) player.connection.send(packet);
    }

    /**
     * Ops are kept in memory only in this stub; Minecraft also writes them to ops.json and sends
     * the player its new permission level.
     */
    public void op(GameProfile profile) {
        ops.put(profile.getId(), server.getOperatorUserPermissionLevel());
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }
}
