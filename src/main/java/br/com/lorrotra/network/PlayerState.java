package br.com.lorrotra.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Per-world player records in <world>/taltevan/players.json. "players" maps a UUID to {name,
 * accountId, seconds, announcements, points}; "kits" is the kit delivery journal and "awards" the
 * keys already rewarded. Other modules keep their own top-level keys in the same object.
 */
final class PlayerState {
    final JsonObject data;
    private final Path file;
    // Last observation per player as {entity id, millis}. A login creates a new entity id, so time
    // spent offline is never counted as playtime.
    private final Map<UUID, long[]> seen = new HashMap<>();

    PlayerState(MinecraftServer server) throws IOException {
        file = server.getWorldPath(LevelResource.ROOT).resolve("taltevan/players.json");
        // A file that is not a JSON object makes the constructor throw, so the world's state never
        // loads half-parsed.
        data = Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
        // Every section is created up front, so later getAsJsonObject calls on "players", "kits"
        // or "awards" never return null.
        for (String key : new String[]{"players", "kits", "awards"})
            if (!data.has(key)) data.add(key, new JsonObject());
    }

    /** Creates or refreshes the player's row and adds the whole seconds since the last observation. */
    synchronized void observe(ServerPlayer player) {
        JsonObject players = data.getAsJsonObject("players");
        JsonObject row = players.getAsJsonObject(player.getUUID().toString());
        if (row == null) players.add(player.getUUID().toString(), row = new JsonObject());
        row.addProperty("name", player.getGameProfile().getName());
        String account = NetworkAuth.userId(player);
        // A blank account id leaves any accountId stored earlier in place.
        if (!account.isBlank()) row.addProperty("accountId", account);
        if (!row.has("announcements")) row.addProperty("announcements", true);
        if (!row.has("points")) row.addProperty("points", 0L);
        long seconds = row.has("seconds") ? row.get("seconds").getAsLong() : 0, now = System.currentTimeMillis();
        long[] last = seen.get(player.getUUID());
        if (last != null && last[0] == player.getId()) {
            // Only whole seconds are added, and the mark moves by exactly that much, so the
            // remainder carries over. For example, 2.7 s after the mark adds 2 and moves the mark
            // 2000 ms, keeping 0.7 s.
            long whole = (now - last[1]) / 1000;
            seconds += whole;
            last[1] += whole * 1000;
        } else {
            // A first sighting, or a new entity id after a relog, only sets the mark and adds no
            // time.
            seen.put(player.getUUID(), new long[]{player.getId(), now});
        }
        row.addProperty("seconds", seconds);
    }

    /** Copies of the rows with a positive value in field ("seconds" or "points"), best first. */
    synchronized Iterable<JsonObject> ranking(String field) {
        List<JsonObject> rows = new ArrayList<>();
        for (var e : data.getAsJsonObject("players").entrySet()) {
            JsonObject row = e.getValue().getAsJsonObject();
            if (row.has("name") && row.has(field) && row.get(field).getAsLong() > 0) rows.add(row.deepCopy());
        }
        // Highest value first. List.sort is stable, so ties keep the map's order.
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get(field).getAsLong()).reversed());
        return rows;
    }

    /** Adds points once per key and saves; a failed save undoes the award and is rethrown. */
    synchronized boolean award(String key, ServerPlayer player, int points) throws IOException {
        JsonObject awards = data.getAsJsonObject("awards");
        if (awards.has(key)) return false;
        // observe guarantees the row and its "points" exist before the get below.
        observe(player);
        JsonObject row = data.getAsJsonObject("players").getAsJsonObject(player.getUUID().toString());
        long before = row.get("points").getAsLong();
        // Both changes are made before the save so they are written together; the catch restores
        // both.
        awards.addProperty(key, System.currentTimeMillis());
        row.addProperty("points", before + points);
        try {
            save();
        } catch (IOException failure) {
            awards.remove(key);
            row.addProperty("points", before);
            throw failure;
        }
        return true;
    }

    /** Writes a temp file beside players.json and moves it into place atomically. */
    synchronized void save() throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, new GsonBuilder().setPrettyPrinting().create().toJson(data));
        // Readers see either the old file or the new one. A file system that cannot move
        // atomically throws an IOException here.
        Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
    }
}
