/*
 * Decides whether a remote address counts as an allowed lobby endpoint.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.hubui.LobbyEndpoint;

import java.net.SocketAddress;

public final class LobbyScope {
    /**
     * Boolean.getBoolean reads JVM system properties and treats a missing property as false.
     */
    public static boolean allowed(SocketAddress remote) {
        return LobbyEndpoint.allowed(remote,
            Boolean.getBoolean("taltevan.hub.compat.loopback"),
            Boolean.getBoolean("taltevan.hub.compat.vps"));
    }
}
