/*
 * Feeds hand-built snapshot parts into a HubSnapshotWire.Receiver and checks which runs of parts
 * it reassembles into the original JSON and which it answers with null. split Base64-encodes a
 * snapshot and cuts it into contiguous slices, and part wraps one slice in the part fields. feed
 * returns only the receiver's answer to the last part of a list, so earlier answers go unchecked.
 */
package br.com.lorrotra.lobbycompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import br.com.lorrotra.hubui.HubSnapshotWire;
import org.junit.jupiter.api.Test;

/** The part rules of HubSnapshotWire.Receiver that the ic:hub snapshots rest on. */
class HubSnapshotPartsTest {
    @Test
    void receiverRefusesBadCountsStaleSequencesAndOversizedParts() {
        HubSnapshotWire.Receiver receiver = new HubSnapshotWire.Receiver();
        Object peer = new Object();
        JsonObject small = Hub.snapshot(3, false), big = Hub.snapshot(400, false);
        assertEquals(small, feed(receiver, peer, split(small, 1, 3)));
        assertNull(feed(receiver, peer, split(small, 2, 1)));
        // A count of 235 parts is refused even though every slice is well formed.
        assertNull(feed(receiver, peer, split(small, 3, 235)));

        // Under sequence 7, an oversized part is refused first, then the first two real parts give
        // no answer yet.
        List<JsonObject> parts = split(big, 7, 3);
        assertNull(receiver.accept(part(7, 0, 3, "A".repeat(HubSnapshotWire.CHUNK + 4)), peer, 0));
        assertNull(feed(receiver, peer, parts.subList(0, 2)));
        // A complete older sequence 6 does not replace the pending sequence 7, whose third part
        // still completes the big snapshot; afterwards sequence 6 stays refused.
        assertNull(feed(receiver, peer, split(big, 6, 3)));
        assertEquals(big, receiver.accept(parts.get(2), peer, 0));
        assertNull(feed(receiver, peer, split(big, 6, 3)));

        // A 4097-player snapshot is refused even under the newer sequence 8 and in 30 parts.
        assertNull(feed(receiver, peer, split(Hub.snapshot(4097, false), 8, 30)));
    }

    /** Gives the last answer. */
    private static JsonObject feed(HubSnapshotWire.Receiver receiver, Object peer, List<JsonObject> parts) {
        JsonObject last = null;
        for (JsonObject part : parts) last = receiver.accept(part, peer, 0);
        return last;
    }

    /** The snapshot's Base64 text in count parts, as HubSnapshotWire.encode frames them. */
    private static List<JsonObject> split(JsonObject snapshot, long sequence, int count) {
        String text = Base64.getEncoder().encodeToString(snapshot.toString().getBytes(StandardCharsets.UTF_8));
        List<JsonObject> parts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Integer cut points length*i/count keep the slices contiguous and cover the whole
            // text; for length 10 and count 3 they are 0–3, 3–6 and 6–10.
            parts.add(part(sequence, i, count, text.substring(text.length() * i / count, text.length() * (i + 1) / count)));
        }
        return parts;
    }

    private static JsonObject part(long sequence, int index, int count, String data) {
        JsonObject part = new JsonObject();
        part.addProperty("snapshotPart", 2);
        part.addProperty("sequence", sequence);
        part.addProperty("index", index);
        part.addProperty("count", count);
        part.addProperty("data", data);
        return part;
    }
}
