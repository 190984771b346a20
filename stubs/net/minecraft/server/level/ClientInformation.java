// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ClientInformation): only what the mods call; not the real class.
package net.minecraft.server.level;

/** The client settings sent at login; the stand-in keeps only the language and view distance. */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
