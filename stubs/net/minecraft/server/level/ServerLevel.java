// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerLevel): only what the mods call; not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();

    /** Stand-in constructor: the real one takes the level storage, level data and dimension stem. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return players; }

    public Entity getEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Iterable<Entity> getAllEntities() {
        return entities.values().stream().filter(entity -> !entity.isRemoved()).toList();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this || getEntity(entity.getUUID()) != null) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addPlayer(player);
    }

    public void addDuringTeleport(Entity entity) {
        if (entity instanceof ServerPlayer player) addPlayer(player);
        else addFreshEntity(entity);
    }

    private void addPlayer(ServerPlayer player) {
        entities.put(player.getUUID(), player);
        if (!players.contains(player)) players.add(player);
    }

    /**
     * The reason is ignored and the player is not marked removed; Minecraft calls
     * player.remove(reason) here.
     */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
        entities.remove(player.getUUID(), player);
    }

    /**
     * Only entities tick here; the real level also advances time, weather, chunks, block ticks and
     * block entities.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved()) entities.remove(entity.getUUID(), entity);
            else entity.tick();
        }
    }
}
