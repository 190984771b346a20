/*
 * Picks which journal key a kit claim is recorded under and how many stacks one delivery batch can
 * carry.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Resolves receipt keys for activation-based kit claims. */
final class KitClaimPolicy {
    /**
     * An unfinished partial or prepared entry is resumed first. Otherwise the first confirmed id
     * with no journal entry gives base:id; UUID.fromString throws on a malformed id.
     */
    static String activationKey(String base, JsonObject journal, List<String> confirmed) {
        for (Map.Entry<String, JsonElement> row : journal.entrySet()) {
            if (row.getKey().startsWith(base + ":")) {
                String state = row.getValue().getAsJsonObject().get("state").getAsString();
                if (state.equals("partial") || state.equals("prepared")) return row.getKey();
            }
        }
        for (String id : confirmed) {
            String key = base + ":" + UUID.fromString(id);
            if (!journal.has(key)) return key;
        }
        return null;
    }

    /**
     * For example, 10 remaining stacks and 4 free slots give a batch of 4.
     */
    static int batch(int remaining, int free) {
        if (remaining < 0 || remaining > 54 || free < 0 || free > 36)
            throw new IllegalArgumentException("Kit batch bounds");
        return Math.min(remaining, free);
    }
}
