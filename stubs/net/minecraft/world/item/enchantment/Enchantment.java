// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.Enchantment): only what the mods call; not the real class.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

/** Only the description of the real record (definition, exclusive set and effects are left out). */
public record Enchantment(Component description) {
}
