// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.TagParser): only what the mods call; not the real class.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Locale;
import java.util.regex.Pattern;

/** SNBT reader for compounds, lists, strings and numbers (typed arrays are not read). */
public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        return new TagParser(new StringReader(text)).readSingleStruct();
    }

    CompoundTag readSingleStruct() throws CommandSyntaxException {
        CompoundTag tag = readStruct();
        reader.skipWhitespace();
        if (reader.canRead()) throw error("Unexpected trailing data");
        return tag;
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw error("Expected value");
        char c = reader.peek();
        if (c == '{') return readStruct();
        if (c == '[') return readList();
        return readTypedValue();
    }

    private Tag readTypedValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(reader.peek())) return StringTag.valueOf(reader.readQuotedString());
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw error("Expected value");
        }
        return type(text);
    }

    private Tag type(String text) {
        try {
            if (FLOAT.matcher(text).matches()) return FloatTag.valueOf(Float.parseFloat(text.substring(0, text.length() - 1)));
            if (BYTE.matcher(text).matches()) return ByteTag.valueOf(Byte.parseByte(text.substring(0, text.length() - 1)));
            if (LONG.matcher(text).matches()) return LongTag.valueOf(Long.parseLong(text.substring(0, text.length() - 1)));
            if (SHORT.matcher(text).matches()) return ShortTag.valueOf(Short.parseShort(text.substring(0, text.length() - 1)));
            if (INT.matcher(text).matches()) return IntTag.valueOf(Integer.parseInt(text));
            if (DOUBLE.matcher(text).matches()) return DoubleTag.valueOf(Double.parseDouble(text.substring(0, text.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(text).matches()) return DoubleTag.valueOf(Double.parseDouble(text));
            if ("true".equals(text.toLowerCase(Locale.ROOT))) return ByteTag.ONE;
            if ("false".equals(text.toLowerCase(Locale.ROOT))) return ByteTag.ZERO;
        } catch (NumberFormatException ignored) {
            // Out-of-range numbers are read as strings, like the real parser.
        }
        return StringTag.valueOf(text);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            reader.skipWhitespace();
            String key = reader.canRead() && StringReader.isQuotedStringStart(reader.peek()) ? reader.readQuotedString() : reader.readUnquotedString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        reader.skipWhitespace();
        if (reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek()) && reader.getString().charAt(reader.getCursor() + 1) == ';') {
            throw error("Typed arrays are not supported here");
        }
        ListTag list = new ListTag();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                reader.setCursor(start);
                // Reports numeric tag ids (such as 3 and 8), where the game names the tag types.
                throw error("Can't insert " + value.getId() + " into list of " + list.getElementType());
            }
            list.add(value);
            if (!hasElementSeparator()) break;
            if (!reader.canRead()) throw error("Expected value");
        }
        expect(']');
        return list;
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw error("Expected '" + c + "'");
        reader.skip();
    }

    /**
     * Messages here are literal English text, while the game's parser uses translatable messages.
     */
    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }
}
