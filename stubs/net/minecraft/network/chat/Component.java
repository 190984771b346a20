// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.Component): only what the mods call; not the real class.
package net.minecraft.network.chat;

import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.minecraft.core.HolderLookup;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** A deep copy that can be changed without touching this one. */
    default MutableComponent copy() {
        // Each sibling is copied too; the real copy takes a new sibling list that holds the same
        // child components.
        MutableComponent copy = plainCopy().setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    /** This component's own text and nothing else. */
    default MutableComponent plainCopy() {
        return literal(this instanceof MutableComponent m ? m.text() : getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** The vanilla JSON text format: "text", or {"text", "color", the five styles, "extra"}. */
    class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component, HolderLookup.Provider registries) {
            return serialize(component).toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            return json == null ? null : deserialize(JsonParser.parseString(json));
        }

        private static JsonElement serialize(Component component) {
            Style style = component.getStyle();
            String text = component.plainCopy().getString();
            if (style.isEmpty() && component.getSiblings().isEmpty()) return new JsonPrimitive(text);
            JsonObject json = new JsonObject();
            json.addProperty("text", text);
            // Click and hover events are never written, so they are lost on a round trip; the real
            // serializer writes them.
            if (style.color != null) json.addProperty("color", style.color.serialize());
            Boolean[] flags = {style.bold, style.italic, style.underlined, style.strikethrough, style.obfuscated};
            String[] names = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
            for (int i = 0; i < names.length; i++) if (flags[i] != null) json.addProperty(names[i], flags[i]);
            if (!component.getSiblings().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component sibling : component.getSiblings()) extra.add(serialize(sibling));
                json.add("extra", extra);
            }
            return json;
        }

        private static MutableComponent deserialize(JsonElement json) {
            if (json.isJsonPrimitive()) return literal(json.getAsString());
            if (json.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : json.getAsJsonArray()) {
                    if (first == null) first = deserialize(part);
                    else first.append(deserialize(part));
                }
                return first == null ? empty() : first;
            }
            JsonObject object = json.getAsJsonObject();
            // Only "text" is read, so an object with "translate" or other contents gives an empty
            // literal here, unlike the real serializer.
            MutableComponent component = literal(object.has("text") ? object.get("text").getAsString() : "");
            Style style = Style.EMPTY;
            if (object.has("color")) style = style.withColor(TextColor.parse(object.get("color").getAsString()));
            if (object.has("bold")) style = style.withBold(object.get("bold").getAsBoolean());
            if (object.has("italic")) style = style.withItalic(object.get("italic").getAsBoolean());
            if (object.has("underlined")) style = style.withUnderlined(object.get("underlined").getAsBoolean());
            if (object.has("strikethrough")) style = style.withStrikethrough(object.get("strikethrough").getAsBoolean());
            if (object.has("obfuscated")) style = style.withObfuscated(object.get("obfuscated").getAsBoolean());
            component.setStyle(style);
            if (object.has("extra")) for (JsonElement part : object.getAsJsonArray("extra")) component.append(deserialize(part));
            return component;
        }
    }
}
