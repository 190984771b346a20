// Stand-in for DataFixerUpper 8 (com.mojang.serialization.JsonOps): only what the mods call; not the real class.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override public JsonElement empty() { return JsonNull.INSTANCE; }
    @Override public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }
    @Override public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    @Override public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public JsonElement createList(Stream<JsonElement> input) {
        JsonArray result = new JsonArray();
        input.forEach(result::add);
        return result;
    }

    @Override
    public JsonElement createMap(Map<JsonElement, JsonElement> map) {
        JsonObject result = new JsonObject();
        map.forEach((key, value) -> result.add(key.getAsString(), value));
        return result;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<U, U> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                map.put(outOps.createString(entry.getKey()), convertTo(outOps, entry.getValue()));
            }
            return outOps.createMap(map);
        }
        if (input instanceof JsonArray array) {
            return outOps.createList(array.asList().stream().map(e -> convertTo(outOps, e)));
        }
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isString()) return outOps.createString(primitive.getAsString());
            if (primitive.isBoolean()) return outOps.createBoolean(primitive.getAsBoolean());
            // Whole numbers take the smallest integer type that holds them, as the real JsonOps does.
            BigDecimal value = primitive.getAsBigDecimal();
            try {
                long l = value.longValueExact();
                if ((byte) l == l) return outOps.createByte((byte) l);
                if ((short) l == l) return outOps.createShort((short) l);
                if ((int) l == l) return outOps.createInt((int) l);
                return outOps.createLong(l);
            } catch (ArithmeticException notWhole) {
                double d = value.doubleValue();
                return (float) d == d ? outOps.createFloat((float) d) : outOps.createDouble(d);
            }
        }
        return outOps.empty();
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
