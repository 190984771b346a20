// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.FormattedText): only what the mods call; not the real class.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
