// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.resolver.ServerAddress): only what the mods call; not the real class.
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    public static final ServerAddress INVALID = new ServerAddress("server.invalid", 25565);
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns the host as given, while the real one converts it to ASCII with IDN.
     */
    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** "host", "host:port" or "[ipv6]:port"; the default port is 25565, a bad one gives INVALID. */
    public static ServerAddress parseString(String value) {
        if (value == null) return INVALID;
        String host = value.trim();
        String port = null;
        if (host.startsWith("[")) {
            int end = host.indexOf(']');
            if (end < 0) return INVALID;
            if (end + 1 < host.length()) {
                if (host.charAt(end + 1) != ':') return INVALID;
                port = host.substring(end + 2);
            }
            host = host.substring(1, end);
        } else if (host.indexOf(':') >= 0 && host.indexOf(':') == host.lastIndexOf(':')) {
            port = host.substring(host.indexOf(':') + 1);
            host = host.substring(0, host.indexOf(':'));
        }
        if (host.isEmpty()) return INVALID;
        try {
            int number = port == null ? 25565 : Integer.parseInt(port);
            // Port 0 gives INVALID here, while the real parser, built on Guava's HostAndPort,
            // accepts it.
            return number < 1 || number > 65535 ? INVALID : new ServerAddress(host, number);
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
