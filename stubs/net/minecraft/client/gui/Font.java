// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.Font): only what the mods call; not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Glyph advances follow the vanilla ASCII font (most characters 6 pixels); section-sign codes have no width. */
public class Font {
    public final int lineHeight = 9;

    /**
     * Style codes are skipped but have no effect: a §l bold run adds no extra pixel per glyph
     * here, while vanilla widens each bold glyph by one.
     */
    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += advance(c);
        }
        return width;
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    private static int advance(char c) {
        if ("!',.:;i|".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if (" I[]t".indexOf(c) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 5;
        return 6;
    }

    /** The longest head of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += advance(c);
            if (width > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** Word-wraps text into lines no wider than maxWidth (a longer word is cut). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Lines come back as plain text in Style.EMPTY, so the input's colours and styles are
        // lost, unlike vanilla's split, which keeps each span's style.
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                line.setLength(0);
                while (width(word) > maxWidth && !word.isEmpty()) {
                    String head = plainSubstrByWidth(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, 1);
                    lines.add(FormattedCharSequence.forward(head, Style.EMPTY));
                    word = word.substring(head.length());
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }

    /** Records the text in the buffer source (when it is the recording one); returns the end x. */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // Only the recording buffer source gets the text; any other source receives nothing, where
        // vanilla emits glyph quads.
        if (buffers instanceof MultiBufferSource.BufferSource recording) {
            Vector3f at = pose.transformPosition(x, y, 0f, new Vector3f());
            recording.texts().add(new MultiBufferSource.Text(text, at.x(), at.y(), at.z(), color));
        }
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
