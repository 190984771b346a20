// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ServerData): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String name;
    public String ip;
    private final Type type;

    public ServerData(String name, String ip, Type type) {
        this.name = name;
        this.ip = ip;
        this.type = type;
    }

    public Type type() {
        return type;
    }

    public enum Type {
        LAN, REALM, OTHER
    }
}
