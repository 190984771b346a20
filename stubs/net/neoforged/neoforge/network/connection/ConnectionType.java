// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.connection.ConnectionType): only what the mods call; not the real class.
package net.neoforged.neoforge.network.connection;

public enum ConnectionType {
    OTHER, NEOFORGE
}
