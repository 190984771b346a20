// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Rarity): only what the mods call; not the real class.
package net.minecraft.world.item;

public enum Rarity {
    COMMON, UNCOMMON, RARE, EPIC
}
