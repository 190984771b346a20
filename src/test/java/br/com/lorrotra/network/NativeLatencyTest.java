/*
 * Checks that NativeLatency copies a given row and adds the player's connection latency in
 * milliseconds, and adds the server's mean tick time in milliseconds to a status map.
 */
package br.com.lorrotra.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.taltevan.telemetry.NativeLatency;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Server;

/** S15: the public telemetry helper reads a player's connection latency and the server's tick time. */
class NativeLatencyTest {
    @Test
    void latencyAndMspt() throws Exception {
        try (Server s = StaffToolsTest.server()) {
            ServerPlayer ana = s.player("Ana", 37);
            // Twenty ticks give the server's tick-time average real samples before mspt is read.
            s.tick(20);
            Map<String, Object> row = NativeLatency.player(Map.of("name", "Ana"), ana);
            assertEquals("Ana", row.get("name"));
            assertEquals(37, row.get("latencyMs"));
            Map<String, Object> status = NativeLatency.status(Map.of("online", 1), s.server);
            // mspt is the average in nanoseconds divided by 1_000_000.0, so 2_500_000 ns reads as
            // 2.5.
            assertEquals(Map.of("online", 1, "mspt", s.server.getAverageTickTimeNanos() / 1_000_000.0), status);
        }
    }
}
