/*
 * Splits a JSON snapshot into messages below MAX_BYTES and rebuilds it on the receiving side.
 * encode() sends small snapshots as one raw message and Base64-encodes larger ones into
 * CHUNK-character parts tagged with sequence, index and count. Receiver keeps one assembly per
 * peer: parts may arrive in any order, a newer sequence discards an older one, and a finished
 * snapshot is shape-checked before it is returned.
 */
package br.com.lorrotra.hubui;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class HubSnapshotWire {
    public static final int MAX_BYTES = 16000;
    public static final int MAX_TOTAL = 2 * 1024 * 1024;
    public static final int CHUNK = 12000;

    /**
     * Example: 30000 raw bytes become 40000 Base64 characters, so count = (40000 + 11999) / 12000
     * = 4 parts of 12000, 12000, 12000 and 4000; exactly MAX_BYTES bytes is already split.
     */
    public static List<byte[]> encode(JsonObject snapshot, long sequence) {
        byte[] raw = snapshot.toString().getBytes(StandardCharsets.UTF_8);
        if (raw.length > MAX_TOTAL) throw new IllegalArgumentException("Snapshot too large");
        if (raw.length < MAX_BYTES) return Collections.singletonList(raw);
        String text = Base64.getEncoder().encodeToString(raw);
        // At MAX_TOTAL the text is 2796204 characters, giving 234 parts, the most Receiver
        // accepts.
        int count = (text.length() + CHUNK - 1) / CHUNK;
        List<byte[]> result = new ArrayList<byte[]>();
        for (int i = 0; i < count; i++) {
            JsonObject part = new JsonObject();
            part.addProperty("snapshotPart", 2);
            part.addProperty("sequence", sequence);
            part.addProperty("index", i);
            part.addProperty("count", count);
            part.addProperty("data", text.substring(i * CHUNK,
                Math.min(text.length(), (i + 1) * CHUNK)));
            byte[] bytes = part.toString().getBytes(StandardCharsets.UTF_8);
            // The JSON wrapper adds a little over the 12000 data characters, which stays below
            // MAX_BYTES.
            if (bytes.length >= MAX_BYTES) throw new IllegalStateException("Part too large");
            result.add(bytes);
        }
        return result;
    }

    public static final class Receiver {
        private Object connection;
        private long sequence = -1;
        private long started;
        private String[] chunks;
        private int received;
        private int total;

        /**
         * Returns a message without "snapshotPart" unchanged, dropping any partial assembly;
         * returns null while a snapshot is incomplete or rejected, and the full object once
         * complete. Peers are compared by identity, and a new peer resets the sequence too.
         */
        public synchronized JsonObject accept(JsonObject value, Object peer, long now) {
            if (connection != peer) { connection = peer; clear(); sequence = -1; }
            if (!value.has("snapshotPart")) { clear(); return value; }
            try {
            if (value.get("snapshotPart").getAsInt() != 2) return null;
            long id = value.get("sequence").getAsLong();
            int index = value.get("index").getAsInt();
            int count = value.get("count").getAsInt();
            String data = value.get("data").getAsString();
            if (id < 0 || id < sequence || count < 2 || count > 234 || index < 0
                || index >= count || data.length() > CHUNK
                || !data.matches("[A-Za-z0-9+/]*={0,2}")) return null;
            if (id > sequence) { clear(); sequence = id; chunks = new String[count]; started = now; }
            // After a snapshot completes, chunks is null but sequence is kept, so repeated parts
            // of that sequence land here and are dropped; assemblies older than 10 seconds, or
            // seen with a clock that went backwards, are discarded.
            if (chunks == null || chunks.length != count || now - started > 10000
                || now < started) { clear(); return null; }
            if (chunks[index] != null) {
                // An identical duplicate is ignored, but a conflicting one discards the whole
                // assembly.
                if (!chunks[index].equals(data)) clear();
                return null;
            }
            chunks[index] = data;
            received++;
            total += data.length();
            // tamanho em Base64 de MAX_TOTAL
            if (total > 2796204) { clear(); return null; }
            if (received != count) return null;
            StringBuilder joined = new StringBuilder(total);
            for (String chunk : chunks) joined.append(chunk);
            clear();
            // Invalid Base64, such as padding inside a middle chunk, throws
            // IllegalArgumentException, which the catch below turns into null.
            byte[] raw = Base64.getDecoder().decode(joined.toString());
            if (raw.length > MAX_TOTAL) return null;
            JsonObject result = new JsonParser().parse(
                new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing "schema", "servers" or "roster" throws and also ends as null.
            if (result.has("action") || result.has("snapshotPart")
                || result.get("schema").getAsInt() != 1
                || result.getAsJsonArray("servers").size() != 5
                || result.getAsJsonArray("roster").size() > 4096) return null;
            return result;
            } catch (RuntimeException malformed) { clear(); return null; }
        }

        /**
         * Leaves sequence and started alone, so older sequences stay rejected.
         */
        private void clear() {
            chunks = null;
            received = 0;
            total = 0;
        }
    }
}
