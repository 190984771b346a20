// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.StringTag): only what the mods call; not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public void write(DataOutput output) throws IOException { output.writeUTF(data); }
    @Override public StringTag copy() { return this; }
    @Override public String getAsString() { return data; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }

    @Override
    public String toString() {
        return quoteAndEscape(data);
    }

    public static String quoteAndEscape(String text) {
        // When the text holds both quote kinds this picks double quotes, whereas the game picks by
        // the first quote character it meets.
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder result = new StringBuilder().append(quote);
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == quote) result.append('\\');
            result.append(c);
        }
        return result.append(quote).toString();
    }
}
