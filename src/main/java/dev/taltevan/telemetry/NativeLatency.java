package dev.taltevan.telemetry;

import java.util.LinkedHashMap;
import java.util.Map;

/** Adds natively read latency and tick-time values to telemetry maps. */
public final class NativeLatency {

  /** Copies base and adds the player's connection latency when it can be read. */
  public static Map<String, Object> player (Map<String, Object> base, Object player) {
    Map<String, Object> out = new LinkedHashMap<>(base);

    try {
      // Any lookup or invoke failure, including a null player, drops to the catch and the map is
      // returned without latency fields.
      Object conn = player.getClass().getField("connection").get(player);
      int ms = ((Number) conn.getClass().getMethod("latency")
                  .invoke(conn)).intValue();
      // Values outside 0 to one hour are treated as invalid and not reported.
      if (ms >= 0 && ms <= 3_600_000) {
        out.put("latencyMs", ms);
        out.put("latencySource", "native_keepalive_smoothed");
        out.put("latencySampledAt", System.currentTimeMillis());
      }
    } catch (Throwable ignored) {
      // No latency sample; the fields are left out.
    }

    return out;
  }

  /** Copies base and adds the server's average tick time in milliseconds as mspt. */
  public static Map<String, Object> status (Map<String, Object> base, Object server) {
    Map<String, Object> out = new LinkedHashMap<>(base);

    try {
      long nanos = ((Number) server.getClass()
                       .getMethod("getAverageTickTimeNanos")
                       .invoke(server)).longValue();
      // Converts nanoseconds to milliseconds; 50,000,000 ns gives an mspt of 50.0.
      if (nanos >= 0L) out.put("mspt", nanos / 1_000_000.0D);
    } catch (Throwable ignored) {
      // No server-wide MSPT sample.
    }

    return out;
  }
}
