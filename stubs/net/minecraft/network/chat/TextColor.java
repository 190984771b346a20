// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.TextColor): only what the mods call; not the real class.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    /** A legacy colour's name, otherwise "#RRGGBB". */
    public String serialize() {
        return name != null ? name : String.format("#%06X", value);
    }

    /** The inverse of serialize; null when the text is neither. */
    static TextColor parse(String text) {
        // Bad hex throws NumberFormatException, where Minecraft's colour parsing returns an error
        // result.
        if (text.startsWith("#")) return fromRgb(Integer.parseInt(text.substring(1), 16));
        ChatFormatting format = ChatFormatting.getByName(text);
        return format == null ? null : fromLegacyFormat(format);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextColor color && color.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
