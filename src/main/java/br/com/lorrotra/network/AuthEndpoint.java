/*
 * Decides whether a remote socket address may be accepted. A peer qualifies if it connects from
 * the fixed gateway port with one of the gateway addresses, or if it is a loopback address on
 * another port that the native-session check confirms. The gateway address set is a static cache
 * shared by all callers and rebuilt at most once a minute by resolving three hostnames. The
 * loopback check first tries a class loaded by reflection, then a local HTTP bridge configured
 * through system properties.
 */
package br.com.lorrotra.network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class AuthEndpoint {
    private static final String GATEWAY_IP = "203.0.113.10";
    private static final int GATEWAY_PORT = 26541;

    /**
     * Starts with only the literal gateway address, so lookups work before the first resolution;
     * volatile so a set rebuilt by one thread is visible to others.
     */
    private static volatile Set<String> resolvedHosts = Set.of(GATEWAY_IP);
    /**
     * Zero at class load, so the first lookup that misses the literal address always triggers a
     * resolution.
     */
    private static volatile long resolvedAt;

    private static boolean matchesGatewayIp(String address) {
        // A literal match returns before any DNS work.
        if (GATEWAY_IP.equals(address)) return true;

        long now = System.currentTimeMillis();
        // The timestamp is updated before resolving, so other callers in the same minute skip
        // resolution and read the previous set until the new one is assigned.
        if (now - resolvedAt > 60_000L) {
            resolvedAt = now;
            Set<String> fresh = new HashSet<>();
            fresh.add(GATEWAY_IP);
            for (String host : new String[]{"sky.gateway.example", "play.gateway.example", "lobby.gateway.example"}) {
                // A host that fails to resolve is skipped while the others still contribute, and
                // the literal address stays in the set.
                try {
                    for (InetAddress a : InetAddress.getAllByName(host)) {
                        if (a != null) fresh.add(a.getHostAddress());
                    }
                } catch (Exception ignored) {}
            }
            // The whole set is swapped in one write, so readers never see a partly filled set.
            resolvedHosts = Collections.unmodifiableSet(fresh);
        }
        return resolvedHosts.contains(address);
    }

    static boolean trusted(SocketAddress remote) {
        // Unresolved or address-less peers are rejected first, which keeps the later getAddress
        // calls non-null.
        if (!(remote instanceof InetSocketAddress peer) || peer.isUnresolved() || peer.getAddress() == null) return false;
        if (peer.getPort() == GATEWAY_PORT && matchesGatewayIp(peer.getAddress().getHostAddress())) return true;
        // A loopback peer whose port equals the gateway port is rejected outright rather than sent
        // to the session check.
        return peer.getAddress().isLoopbackAddress() && peer.getPort() != GATEWAY_PORT && nativeTunnel(remote, peer.getPort());
    }

    // Asks the hub admission client, then the local hub bridge, whether this loopback port belongs to an active native session.
    private static boolean nativeTunnel(SocketAddress remote, int port) {
        // Stays off unless the system property is exactly "true"; ports below 1024 are rejected.
        if (!Boolean.getBoolean("taltevan.hub.admission") || port < 1024 || port > 65535) return false;
        try {
            Class<?> admission = Class.forName("br.com.lorrotra.hubui.AdmissionClient");
            if (Boolean.TRUE.equals(admission.getMethod("nativePeer", SocketAddress.class, String.class).invoke(null, remote, "atm10sky"))) return true;
        } catch (Exception ignored) {}
        String portRaw = System.getProperty("taltevan.hub.bridge.port", "");
        String nonce = System.getProperty("taltevan.hub.bridge.nonce", "");
        // The bridge port must be one to five digits and the nonce 64 lowercase hex characters,
        // otherwise no request is made.
        if (!portRaw.matches("[0-9]{1,5}") || !nonce.matches("[a-f0-9]{64}")) return false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create("http://127.0.0.1:" + portRaw + "/native-peer").toURL().openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(2000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-Infinity-Session", nonce);
            connection.setDoOutput(true);
            byte[] body = ("{\"port\":" + port + "}").getBytes(StandardCharsets.UTF_8);
            // Fixed-length mode sends the body with a Content-Length header instead of chunking.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream output = connection.getOutputStream()) { output.write(body); }
            // Any status other than 200 counts as inactive.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            try (InputStream input = connection.getInputStream()) {
                // Reads at most 512 bytes and removes all whitespace, so a reply such as
                // {"active": true} still matches the substring test.
                String response = new String(input.readNBytes(512), StandardCharsets.UTF_8).replaceAll("\\s+", "");
                return response.contains("\"active\":true");
            }
        } catch (Exception ignored) {
            // Timeouts, refused connections and malformed URLs all end as false.
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
