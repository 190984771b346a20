/*
 * Looks up a player's role prefix, first from NativePermissions and otherwise from a JSON labels
 * file. label strips the prefix to plain text, while name builds a chat component from it. The
 * file is re-read at most once every 5 seconds into static sampled and tags fields shared by all
 * callers. resolveFromFile takes the path and clock as arguments, and resetForTest clears the
 * cache.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Player role prefixes, taken from native permissions or a periodically reloaded labels file. */
final class NetworkLabels {
    /**
     * A file sample older than 120 s is not accepted on reload.
     */
    static final long STALE_TTL_MS = 120_000L;
    /**
     * Sample timestamps up to 5 s ahead of the local clock are still accepted.
     */
    static final long FUTURE_SKEW_MS = 5_000L;
    /**
     * next is the earliest time of the next reread; sampled is the timestamp carried by the loaded
     * file.
     */
    private static long next, sampled;
    private static JsonObject tags = new JsonObject();
    static void resetForTest() { next = 0; sampled = 0; tags = new JsonObject(); }

    static String label(String name) {
        String prefix = prefix(name);
        // Removes & or § format codes and square brackets, so "&6[Admin]" becomes "Admin".
        return prefix == null ? null : prefix.replaceAll("(?i)[&§][0-9a-fk-or]", "").replace("[", "").replace("]", "").strip();
    }

    private static String prefix(String name) {
        String manual = NativePermissions.prefix(name);
        if (manual != null) return manual;
        return resolveFromFile(Path.of("plugins/InfinityBridge/network-labels.json"), name, System.currentTimeMillis());
    }

    static String resolveFromFile(Path p, String name, long now) {
        if (name == null || name.isBlank()) return null;
        // next == 0 forces a read on the first call, including after resetForTest.
        if (now >= next || next == 0) {
            next = now + 5_000L;
            try {
                // Oversized (over 256 KiB) or symlinked files throw here and fall into the catch,
                // keeping the previous tags.
                if (Files.isSymbolicLink(p) || Files.size(p) > 262_144L) throw new IllegalArgumentException();
                JsonObject data = JsonParser.parseString(Files.readString(p)).getAsJsonObject();
                long candidateSampled = data.get("sampled").getAsLong();
                JsonObject candidateTags = data.getAsJsonObject("tags");
                // Example: with now = 1_000_000, a sample stamped 870_000 is 130_000 ms old and is
                // rejected.
                if (candidateSampled > 0 && candidateSampled <= now + FUTURE_SKEW_MS
                        && candidateTags != null && now - candidateSampled <= STALE_TTL_MS) {
                    sampled = candidateSampled;
                    tags = candidateTags;
                }
            } catch (Exception ignored) {
                // Keep the previously loaded tags.
            }
        }
        boolean valid = sampled > 0 && sampled <= now + FUTURE_SKEW_MS && (now - sampled <= STALE_TTL_MS || tags.size() > 0);
        // Names are lowercased before lookup, so only lowercase keys in tags can match.
        return valid && tags.has(name.toLowerCase(Locale.ROOT)) ? tags.get(name.toLowerCase(Locale.ROOT)).getAsString() : null;
    }

    static Component name(String name, boolean staff) {
        String prefix = prefix(name);
        if (prefix == null) return null;
        // Rejects blank prefixes, prefixes over 64 characters, and any control character before
        // styling.
        if (prefix.isBlank() || prefix.length() > 64 || prefix.chars().anyMatch(c -> c < 32 || c == 127)) return null;

        String label = prefix.replaceAll("(?i)[&§][0-9a-fk-or]", "").strip().replace("[", "").replace("]", "");
        // Operator labels produce no decorated name.
        if (label.equalsIgnoreCase("Operador") || label.equalsIgnoreCase("OP")) return null;

        MutableComponent result = Component.empty();
        // Staff get a colored diamond marker ahead of the prefix when RoleName counts the label as
        // staff.
        if (staff && RoleName.staffLabel(label)) {
            result.append(Component.literal("◆ ").withStyle(NetworkStyle.color(label, true)));
        }

        // The prefix keeps its original color codes here, unlike the stripped label.
        result.append(LegacyText.colored(prefix));
        return result.append(NativeModeration.displayName(name));
    }
}
