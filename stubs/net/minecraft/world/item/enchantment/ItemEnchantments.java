// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.ItemEnchantments): only what the mods call; not the real class.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    final Map<Holder<Enchantment>, Integer> enchantments;
    final boolean showInTooltip;

    ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments, boolean showInTooltip) {
        // Entries keep insertion order here, whereas the real class holds them in a hash map with
        // no set order, and levels are not range-checked as in the real constructor.
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
        this.showInTooltip = showInTooltip;
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return enchantments.entrySet(); }
    public int size() { return enchantments.size(); }
    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && other.enchantments.equals(enchantments) && other.showInTooltip == showInTooltip;
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode() * 31 + (showInTooltip ? 1 : 0);
    }

    @Override
    public String toString() {
        return "ItemEnchantments{enchantments=" + enchantments + ", showInTooltip=" + showInTooltip + "}";
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments enchantments) {
            this.enchantments.putAll(enchantments.enchantments);
            this.showInTooltip = enchantments.showInTooltip;
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.remove(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, Math.min(level, 255), Math::max);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(enchantments, showInTooltip);
        }
    }
}
