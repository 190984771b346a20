package br.com.lorrotra.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads VIP deliveries that the site bridge writes locally, one file per player:
 * {@code <root>/deliveries/<player uuid>.json}, a JSON array of
 * {@code {"id": "<delivery uuid>", "group": "star|galaxy|infinity", "expiresAt": <epoch ms>}}.
 * "group" is a tier name as in roster activations; a delivery without "expiresAt" does not
 * expire. A missing or unreadable file means no deliveries, so these methods never throw.
 */
final class VipDeliveryService {
    private VipDeliveryService() {}

    /** The highest tier among the player's active deliveries, or 0. */
    static int activeTier(Path root, UUID player) {
        int tier = 0;
        // The rows from active all have a tier above 0, so a single delivery is enough to lift the
        // result.
        for (JsonObject delivery : active(root, player)) tier = Math.max(tier, TierName.parse(delivery.get("group").getAsString()));
        return tier;
    }

    /** Ids of the player's active deliveries for exactly this tier, as canonical UUID strings. */
    static Iterable<String> activeDeliveryIds(Path root, UUID player, int tier) {
        List<String> ids = new ArrayList<>();
        for (JsonObject delivery : active(root, player)) {
            // Only an exact tier match counts; deliveries of a lower or higher tier are left out.
            if (TierName.parse(delivery.get("group").getAsString()) == tier) ids.add(delivery.get("id").getAsString());
        }
        return ids;
    }

    private static List<JsonObject> active(Path root, UUID player) {
        List<JsonObject> rows = new ArrayList<>();
        try {
            // UUID.toString is the lower-case canonical form, so the file name is the same for
            // every caller.
            Path file = root.resolve("deliveries").resolve(player + ".json");
            // A symbolic link or a file over 64 KiB is treated as absent.
            if (!Files.isRegularFile(file) || Files.isSymbolicLink(file) || Files.size(file) > 65536) return rows;
            // Read once, so every row is judged against the same instant.
            long now = System.currentTimeMillis();
            for (JsonElement value : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                try {
                    JsonObject row = value.getAsJsonObject();
                    // Rows with a malformed id, a group that is no tier, or an expiry already passed
                    // are skipped one by one; the id is kept in canonical form.
                    row.addProperty("id", UUID.fromString(row.get("id").getAsString()).toString());
                    // An expiresAt equal to now counts as expired.
                    if (TierName.parse(row.get("group").getAsString()) > 0
                            && (!row.has("expiresAt") || row.get("expiresAt").getAsLong() > now)) rows.add(row);
                } catch (Exception skipped) {
                }
            }
        } catch (Exception unreadable) {
        }
        // Empty whenever the file is missing, refused or unparsable.
        return rows;
    }
}
