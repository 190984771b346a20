/*
 * Fetches a player's signed textures property over HTTP, caches it by name for one minute, and
 * writes it into the player's GameProfile. ensurePlayerSkin drives the flow: a fresh cache entry
 * is applied at once on the calling thread; otherwise resolve runs on the given executor and its
 * result is applied through server.execute. resolve uses the cache, calls fetchFromCentral when
 * the entry is missing or stale, and falls back to the stale entry if the fetch fails. When
 * applyToProfile reports a change, the player's tab-list entry is re-sent to all clients.
 */
package br.com.lorrotra.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SkinProfileService {
    /**
     * The {username} token is replaced with the URL-encoded player name in fetchFromCentral.
     */
    public static final String DEFAULT_ENDPOINT =
        "http://127.0.0.1:3100/api/v1/public/skins/{username}/profile";

    /**
     * Older entries are stale: getFresh ignores them, and resolve refetches them but still returns
     * them if the fetch fails.
     */
    private static final long CACHE_TTL_MS = 60_000L;

    private final String endpointTemplate;
    /**
     * fetchedAt is the wall-clock millisecond time of the fetch, compared against CACHE_TTL_MS.
     */
    public record CachedSkin(String value, String signature, long fetchedAt) {}

    /**
     * Keyed by the lower-cased name, so "Steve" and "steve" share one entry; concurrent because
     * resolve runs on executor threads while getFresh runs on the server thread. Entries are
     * overwritten, never removed.
     */
    private final Map<String, CachedSkin> cache = new ConcurrentHashMap<>();
    /**
     * Only connecting is bounded here; each request sets its own timeout.
     */
    private final HttpClient http = HttpClient.newBuilder()
        .connectTimeout(Duration.ofMillis(1200))
        .followRedirects(HttpClient.Redirect.NEVER)
        .build();

    public SkinProfileService() {
        this(DEFAULT_ENDPOINT);
    }

    /**
     * A null or blank template falls back to the default; any other template is trimmed.
     */
    public SkinProfileService(String endpointTemplate) {
        this.endpointTemplate = endpointTemplate == null || endpointTemplate.isBlank()
            ? DEFAULT_ENDPOINT
            : endpointTemplate.trim();
    }

    /**
     * Cache-only lookup with no network call; returns null for an invalid name, a miss or a stale
     * entry.
     */
    CachedSkin getFresh(String name) {
        if (name == null || !name.matches("[A-Za-z0-9_]{3,16}")) return null;
        CachedSkin existing = cache.get(name.toLowerCase(Locale.ROOT));
        if (existing != null && System.currentTimeMillis() - existing.fetchedAt() <= CACHE_TTL_MS) return existing;
        return null;
    }

    /**
     * Blocking lookup: a fresh cached entry, else a fetched one, else the stale entry or null.
     */
    public CachedSkin resolve(String name, int timeoutMs) {
        // Only 3 to 16 letters, digits or underscores pass, and URLEncoder leaves those unchanged
        // in the URL.
        if (name == null || !name.matches("[A-Za-z0-9_]{3,16}")) return null;

        String key = name.toLowerCase(Locale.ROOT);
        CachedSkin existing = cache.get(key);
        long now = System.currentTimeMillis();
        if (existing != null && now - existing.fetchedAt() <= CACHE_TTL_MS) return existing;

        CachedSkin resolved = fetchFromCentral(name, timeoutMs);
        if (resolved != null) {
            cache.put(key, resolved);
            return resolved;
        }

        // Failed fetch: the cache is left as it was, and the stale entry or null is returned.
        return existing;
    }

    private CachedSkin fetchFromCentral(String name, int timeoutMs) {
        try {
            String encoded = URLEncoder.encode(name, StandardCharsets.UTF_8);
            String url = endpointTemplate.replace("{username}", encoded);
            // The request timeout is at least 500 ms: 200 becomes 500, while 2500 stays 2500.
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofMillis(Math.max(500, timeoutMs)))
                .header("Accept", "application/json")
                .header("User-Agent", "InfinityNetwork-SkinProfile/1.0")
                .GET()
                .build();
            HttpResponse<String> res = http.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Non-200 responses, missing bodies and bodies over 65,536 characters count as no
            // skin.
            if (res.statusCode() != 200 || res.body() == null || res.body().length() > 64 * 1024) return null;

            // A parse failure or a non-object root throws, and the catch below turns it into null.
            JsonObject root = JsonParser.parseString(res.body()).getAsJsonObject();
            JsonElement propEl = root.get("property");
            if (propEl == null || !propEl.isJsonObject()) return null;

            JsonObject prop = propEl.getAsJsonObject();
            // Missing or JSON-null fields become empty strings, so the check below rejects them.
            String pName = prop.has("name") && !prop.get("name").isJsonNull() ? prop.get("name").getAsString() : "";
            String value = prop.has("value") && !prop.get("value").isJsonNull() ? prop.get("value").getAsString() : "";
            String signature = prop.has("signature") && !prop.get("signature").isJsonNull() ? prop.get("signature").getAsString() : "";

            if (!"textures".equals(pName) || value.isEmpty() || signature.isEmpty()) return null;
            return new CachedSkin(value, signature, System.currentTimeMillis());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns false with no change when either argument is null or the profile already holds
     * exactly one textures property with the same value and signature; otherwise replaces it and
     * returns true.
     */
    public static boolean applyToProfile(GameProfile profile, CachedSkin skin) {
        if (profile == null || skin == null) return false;

        Collection<Property> existing = profile.getProperties().get("textures");
        // Two or more textures entries always count as different, so they get rewritten.
        if (existing != null && existing.size() == 1) {
            Property current = existing.iterator().next();
            if (current != null && skin.value().equals(current.value()) && skin.signature().equals(current.signature())) {
                return false;
            }
        }

        // Removing first leaves exactly one textures property after the put.
        profile.getProperties().removeAll("textures");
        profile.getProperties().put("textures", new Property("textures", skin.value(), skin.signature()));
        return true;
    }

    /**
     * Applies the player's skin from the central service. A cached skin is applied
     * directly; otherwise it is resolved on the io executor and applied back on the
     * server thread. The tab-list entry is refreshed whenever the profile changed.
     */
    public void ensurePlayerSkin(MinecraftServer server, ServerPlayer player, ExecutorService io) {
        if (server == null || player == null || player.hasDisconnected()) return;

        String name = player.getGameProfile().getName();
        CachedSkin fresh = getFresh(name);
        if (fresh != null) {
            if (applyToProfile(player.getGameProfile(), fresh)) broadcastProfileRefresh(server, player);
            return;
        }

        // Without a running executor no lookup happens and the skin stays unchanged.
        if (io == null || io.isShutdown()) return;
        // The lookup runs off the server thread; the profile is only touched on the server thread.
        io.submit(() -> {
            CachedSkin resolved = resolve(name, 2500);
            if (resolved == null) return;
            // Disconnection is checked again because the player may have left during the fetch.
            server.execute(() -> {
                if (player.hasDisconnected()) return;
                if (applyToProfile(player.getGameProfile(), resolved)) broadcastProfileRefresh(server, player);
            });
        });
    }

    /**
     * Removing and then re-adding the player's info entry makes every client rebuild it from the
     * updated profile.
     */
    private static void broadcastProfileRefresh(MinecraftServer server, ServerPlayer player) {
        server.getPlayerList().broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID())));
        server.getPlayerList().broadcastAll(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player)));
    }
}
