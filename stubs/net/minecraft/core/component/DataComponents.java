// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponents): only what the mods call; not the real class.
package net.minecraft.core.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** The components the mods use, saved in the same JSON/NBT shapes as the real item format. */
public class DataComponents {
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            b -> b.persistent(json(value -> new JsonPrimitive(value), (ops, json) -> {
                int damage = json.getAsInt();
                if (damage < 0) throw new IllegalArgumentException("Value must be non-negative: " + damage);
                return damage;
            })));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            b -> b.persistent(json(DataComponents::componentToJson, (ops, json) -> componentFromJson(json))));
    public static final DataComponentType<ItemLore> LORE = register("lore", b -> b.persistent(json(lore -> {
        JsonArray lines = new JsonArray();
        lore.lines().forEach(line -> lines.add(componentToJson(line)));
        return lines;
    }, (ops, json) -> {
        List<Component> lines = new ArrayList<>();
        for (JsonElement line : json.getAsJsonArray()) lines.add(componentFromJson(line));
        if (lines.size() > ItemLore.MAX_LINES) throw new IllegalArgumentException("Too many lore lines");
        return new ItemLore(lines);
    })));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            b -> b.persistent(json(DataComponents::enchantmentsToJson, DataComponents::enchantmentsFromJson)));
    public static final DataComponentType<Unit> HIDE_ADDITIONAL_TOOLTIP = register("hide_additional_tooltip",
            b -> b.persistent(json(unit -> new JsonObject(), (ops, json) -> Unit.INSTANCE)));
    public static final DataComponentType<Unit> HIDE_TOOLTIP = register("hide_tooltip",
            b -> b.persistent(json(unit -> new JsonObject(), (ops, json) -> Unit.INSTANCE)));

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.apply(DataComponentType.builder()).build());
    }

    // Text components are stored as JSON strings, like the real flat component codec.
    private static JsonElement componentToJson(Component component) {
        return new JsonPrimitive(Component.Serializer.toJson(component, RegistryAccess.EMPTY));
    }

    private static Component componentFromJson(JsonElement json) {
        // Parsing always uses an empty registry context, while the real flat text codec carries
        // the caller's registries through.
        Component component = Component.Serializer.fromJson(json.getAsString(), RegistryAccess.EMPTY);
        if (component == null) throw new IllegalArgumentException("Not a text component: " + json);
        return component;
    }

    private static JsonElement enchantmentsToJson(ItemEnchantments enchantments) {
        JsonObject levels = new JsonObject();
        for (Map.Entry<Holder<Enchantment>, Integer> entry : enchantments.entrySet()) {
            // Only the holder's own key is read, so this encodes with any ops; the real codec
            // needs registry-aware ops for the enchantment registry and otherwise fails with a
            // can't-access-registry error.
            ResourceKey<Enchantment> key = entry.getKey().unwrapKey()
                    .orElseThrow(() -> new IllegalArgumentException("Unregistered enchantment"));
            levels.addProperty(key.location().toString(), entry.getValue());
        }
        JsonObject result = new JsonObject();
        result.add("levels", levels);
        return result;
    }

    private static ItemEnchantments enchantmentsFromJson(DynamicOps<JsonElement> ops, JsonElement json) {
        HolderGetter<Enchantment> registry = (ops instanceof RegistryOps<JsonElement> registryOps
                ? registryOps.<Enchantment>getter(Registries.ENCHANTMENT) : java.util.Optional.<HolderGetter<Enchantment>>empty())
                .orElseThrow(() -> new IllegalArgumentException("Can't access registry " + Registries.ENCHANTMENT));
        JsonObject object = json.getAsJsonObject();
        JsonObject levels = object.has("levels") ? object.getAsJsonObject("levels") : object;
        ItemEnchantments.Mutable result = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (Map.Entry<String, JsonElement> entry : levels.entrySet()) {
            ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(entry.getKey()));
            int level = entry.getValue().getAsInt();
            if (level < 1 || level > 255) throw new IllegalArgumentException("Enchantment level out of range: " + level);
            result.set(registry.get(key).orElseThrow(() -> new IllegalArgumentException("Unknown enchantment " + key.location())), level);
        }
        // The tooltip flag is not kept: the stand-in draws no tooltips.
        return result.toImmutable();
    }

    private static <A> Codec<A> json(Function<A, JsonElement> encode, BiFunction<DynamicOps<JsonElement>, JsonElement, A> decode) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                try {
                    return DataResult.success(JsonOps.INSTANCE.convertTo(ops, encode.apply(input)));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
                    DynamicOps<JsonElement> jsonOps = ops instanceof RegistryOps<T> registryOps
                            ? registryOps.withParent(JsonOps.INSTANCE) : JsonOps.INSTANCE;
                    return DataResult.success(decode.apply(jsonOps, json));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }
        };
    }
}
