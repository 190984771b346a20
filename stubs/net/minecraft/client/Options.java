// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Options): only what the mods call; not the real class.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyPlayerList = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
}
