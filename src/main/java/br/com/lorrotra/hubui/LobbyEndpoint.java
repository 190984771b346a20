/*
 * Decides whether socket addresses belong to the lobby gateway or to the permitted local endpoint.
 * A cached set of gateway IPs, always holding the default, is rebuilt at most once a minute from
 * two hostnames; isGatewayIp, nativeReturn and allowed all check against it. resolveGatewayAddress
 * skips the cache and returns a single non-local address for building outgoing addresses.
 */
package br.com.lorrotra.hubui;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LobbyEndpoint {
    public static final String DEFAULT_GATEWAY_IP = "203.0.113.10";
    /**
     * Starts at zero, so the first lookup resolves immediately.
     */
    private static volatile long resolvedAt;
    private static volatile Set<String> resolvedIps =
        Collections.singleton(DEFAULT_GATEWAY_IP);

    private LobbyEndpoint() {}

    private static Set<String> gatewayIps() {
        long now = System.currentTimeMillis();
        if (now - resolvedAt > 60_000L) {
            // The timestamp is set before resolving, so callers arriving during a slow lookup use
            // the previous set instead of starting another lookup.
            resolvedAt = now;
            Set<String> ips = new HashSet<String>();
            ips.add(DEFAULT_GATEWAY_IP);
            for (String host : new String[]{"gateway1.example",
                "gateway2.example"}) {
                try {
                    for (java.net.InetAddress addr
                        : java.net.InetAddress.getAllByName(host)) {
                        // A host that fails to resolve just contributes nothing; the default IP
                        // and the other host's addresses remain.
                        if (addr != null) ips.add(addr.getHostAddress());
                    }
                } catch (Exception ignored) {
                }
            }
            // The set is replaced whole, so readers see either the old or the new set, never one
            // half built.
            resolvedIps = Collections.unmodifiableSet(ips);
        }
        return resolvedIps;
    }

    /**
     * Resolve o IP do gateway sem usar o cache; ignora enderecos locais e
     * nunca lanca excecao, caindo no IP padrao se a resolucao falhar.
     */
    public static String resolveGatewayAddress() {
        for (String host : new String[]{"gateway1.example",
            "gateway2.example"}) {
            try {
                java.net.InetAddress addr = java.net.InetAddress.getByName(host);
                if (addr != null && !addr.isLoopbackAddress()
                    && !addr.isAnyLocalAddress()) {
                    return addr.getHostAddress();
                }
            } catch (Exception ignored) {
            }
        }
        return DEFAULT_GATEWAY_IP;
    }

    public static boolean isGatewayIp(String ip) {
        return ip != null && gatewayIps().contains(ip);
    }

    /**
     * True only for a resolved gateway address whose port is one of the three native ports and
     * equals the expected port.
     */
    public static boolean nativeReturn(SocketAddress raw, int port, boolean enabled) {
        if (!enabled || !(raw instanceof InetSocketAddress)
            || (port != 26539 && port != 26540 && port != 26541)) return false;
        InetSocketAddress address = (InetSocketAddress) raw;
        return !address.isUnresolved() && address.getAddress() != null
            && address.getPort() == port
            && isGatewayIp(address.getAddress().getHostAddress());
    }

    public static boolean allowed(SocketAddress raw, boolean localEnabled, boolean vpsEnabled) {
        if (!(raw instanceof InetSocketAddress)) return false;
        InetSocketAddress address = (InetSocketAddress) raw;
        if (address.isUnresolved() || address.getAddress() == null) return false;
        // Because && binds tighter than ||, this accepts either loopback on 26775 when local is
        // enabled, or a gateway IP on 26542 when the gateway path is enabled.
        return localEnabled && address.getPort() == 26775
            && address.getAddress().isLoopbackAddress()
            || vpsEnabled && address.getPort() == 26542
            && isGatewayIp(address.getAddress().getHostAddress());
    }
}
