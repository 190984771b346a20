// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ItemStack): only what the mods call; not the real class.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

/**
 * Item, count and the component patch. The stand-in items have no prototype components, so the
 * patch is the whole component map. Saved as {id, count, components} like the real codec.
 */
public final class ItemStack {
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            if (stack.isEmpty()) return DataResult.error(() -> "Item must not be minecraft:air");
            JsonObject json = new JsonObject();
            json.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.item).toString());
            json.addProperty("count", stack.count);
            if (!stack.components.isEmpty()) {
                JsonObject components = new JsonObject();
                for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                    DataResult<JsonElement> value = encodeComponent(entry.getKey(), entry.getValue());
                    if (value.isError()) return value.map(v -> null);
                    if (value.result().isPresent()) {
                        components.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey()).toString(), value.result().get());
                    }
                }
                if (!components.isEmpty()) json.add("components", components);
            }
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, json));
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            try {
                JsonObject json = ops.convertTo(JsonOps.INSTANCE, input).getAsJsonObject();
                DynamicOps<JsonElement> jsonOps = ops instanceof RegistryOps<T> registryOps
                        ? registryOps.withParent(JsonOps.INSTANCE) : JsonOps.INSTANCE;
                ResourceLocation id = ResourceLocation.parse(json.get("id").getAsString());
                if (!BuiltInRegistries.ITEM.containsKey(id)) return DataResult.error(() -> "Unknown registry key in " + BuiltInRegistries.ITEM.key() + ": " + id);
                Item item = BuiltInRegistries.ITEM.get(id);
                if (item == Items.AIR) return DataResult.error(() -> "Item must not be minecraft:air");
                int count = json.has("count") ? json.get("count").getAsInt() : 1;
                if (count < 1 || count > 99) return DataResult.error(() -> "Value " + count + " outside of range [1:99]");
                ItemStack stack = new ItemStack(item, count);
                if (json.has("components")) {
                    for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("components").entrySet()) {
                        String key = entry.getKey();
                        // "!id" removes a prototype component; the stand-in items have none.
                        if (key.startsWith("!")) continue;
                        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
                        if (type == null || type.isTransient()) return DataResult.error(() -> "No component with type: '" + key + "'");
                        DataResult<?> value = type.codec().parse(jsonOps, entry.getValue());
                        if (value.isError()) return value.map(v -> null);
                        stack.components.put(type, value.getOrThrow());
                    }
                }
                return DataResult.success(stack);
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Invalid item stack: " + e.getMessage());
            }
        }
    };
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    /**
     * A null item is accepted here and gives an empty stack, whereas the real constructor fails on
     * a null item.
     */
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(Void unused) {
        this.item = null;
    }

    @SuppressWarnings("unchecked")
    private static <T> DataResult<JsonElement> encodeComponent(DataComponentType<T> type, Object value) {
        return type.isTransient() ? DataResult.success(null) : type.codec().encodeStart(JsonOps.INSTANCE, (T) value);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int amount) { setCount(count + amount); }
    public void shrink(int amount) { grow(-amount); }
    /**
     * The size comes only from the item's default, so a max_stack_size component set on the stack
     * has no effect here, unlike the real class, which reads that component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isStackable() { return getMaxStackSize() > 1; }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        // A count of zero or less gives the shared EMPTY here, whereas the real method returns a
        // separate stack holding that count, which a later setCount could refill.
        if (isEmpty() || count <= 0) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /**
     * Unlike the real class, no item_name component is looked up: without a custom name the item's
     * own name is used.
     */
    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public boolean isEnchanted() {
        return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
        mutable.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, mutable.toImmutable());
    }

    /**
     * The base rarity is the item's default here, while the real class reads the stack's rarity
     * component, so a rarity set on the stack is ignored.
     */
    public Rarity getRarity() {
        Rarity rarity = getItem().getDefaultRarity();
        if (!isEnchanted()) return rarity;
        return switch (rarity) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> rarity;
        };
    }

    public Tag save(HolderLookup.Provider registries) {
        return CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), this).getOrThrow();
    }

    /**
     * A parse failure yields an empty result with nothing logged, whereas the real method logs the
     * error.
     */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag).result();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
