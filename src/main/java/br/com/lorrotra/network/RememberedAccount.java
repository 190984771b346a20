package br.com.lorrotra.network;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side device credentials for portal login, one per nickname, kept in
 * {@code config/infinity-network-devices.json} under the game directory as
 * {@code {"<lower-case nickname>": {"id": "<uuid>", "secret": "<base64url>"}}}. The login screen
 * loads and saves them only for a trusted server.
 */
final class RememberedAccount {
    /**
     * A relative path, resolved against the process's working directory.
     */
    private static final Path FILE = Path.of("config", "infinity-network-devices.json");
    private static final SecureRandom RANDOM = new SecureRandom();

    record Device(String id, String secret) {}

    private RememberedAccount() {}

    /** A fresh device: a random UUID and 32 random bytes as unpadded base64url (43 characters). */
    static Device create() {
        byte[] secret = new byte[32];
        RANDOM.nextBytes(secret);
        // 32 bytes are 256 bits; at 6 bits per base64 character that is 43 characters without
        // padding.
        return new Device(UUID.randomUUID().toString(), Base64.getUrlEncoder().withoutPadding().encodeToString(secret));
    }

    /** The stored device for this nickname, or null when there is none or the file is unreadable. */
    static Device load(String name) {
        try {
            // Nicknames are lower-cased with Locale.ROOT, so "Steve" and "steve" share one device.
            JsonObject row = read().getAsJsonObject(name.toLowerCase(Locale.ROOT));
            // A row lacking "id" or "secret" throws and also ends as null.
            return row == null ? null : new Device(row.get("id").getAsString(), row.get("secret").getAsString());
        } catch (Exception unreadable) {
            return null;
        }
    }

    /** Replaces the nickname's device; false when the file could not be written. */
    static boolean save(String name, Device device) {
        try {
            // An unreadable existing file makes read throw, so save returns false and leaves the
            // file as it was.
            JsonObject data = read();
            JsonObject row = new JsonObject();
            row.addProperty("id", device.id());
            row.addProperty("secret", device.secret());
            data.add(name.toLowerCase(Locale.ROOT), row);
            write(data);
            return true;
        } catch (Exception failure) {
            return false;
        }
    }

    /**
     * Removes the nickname's device. The file is rewritten only when a row was removed, and
     * failures are ignored.
     */
    static void forget(String name) {
        try {
            JsonObject data = read();
            if (data.remove(name.toLowerCase(Locale.ROOT)) != null) write(data);
        } catch (Exception ignored) {
        }
    }

    /** The connection's remote peer must be one AuthEndpoint trusts. */
    static boolean trustedServer(IPayloadContext context) {
        try {
            // Any failure while getting the peer address counts as untrusted.
            return AuthEndpoint.trusted(context.connection().getRemoteAddress());
        } catch (Exception unavailable) {
            return false;
        }
    }

    private static JsonObject read() throws Exception {
        return Files.exists(FILE) ? JsonParser.parseString(Files.readString(FILE)).getAsJsonObject() : new JsonObject();
    }

    private static void write(JsonObject data) throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, new GsonBuilder().setPrettyPrinting().create().toJson(data));
    }
}
