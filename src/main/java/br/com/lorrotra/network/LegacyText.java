package br.com.lorrotra.network;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/** Builds a chat component from text with legacy & or § colour and format codes. */
final class LegacyText {
    private LegacyText() {}

    /**
     * A colour code resets earlier formatting, as in vanilla legacy codes; a format code adds to
     * it, reset clears it, and an unknown code is kept as plain text.
     */
    static Component colored(String text) {
        MutableComponent result = Component.empty();
        if (text == null) return result;
        Style style = Style.EMPTY;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A code needs a following character, so a trailing & or § stays plain text. Code
            // letters are case-insensitive.
            ChatFormatting code = i + 1 < text.length() && (c == '&' || c == '\u00a7')
                ? ChatFormatting.getByCode(Character.toLowerCase(text.charAt(i + 1))) : null;
            if (code == null) { part.append(c); continue; }
            if (!part.isEmpty()) { result.append(Component.literal(part.toString()).withStyle(style)); part.setLength(0); }
            // Example: in &l&cX, &c is a colour and drops the bold, so X is only red; &c&lX gives
            // red bold.
            style = code == ChatFormatting.RESET ? Style.EMPTY : code.isColor() ? Style.EMPTY.applyFormat(code) : style.applyFormat(code);
            i++;
        }
        if (!part.isEmpty()) result.append(Component.literal(part.toString()).withStyle(style));
        return result;
    }
}
