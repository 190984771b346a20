// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.RecipeBookType): only what the mods call; not the real class.
package net.minecraft.world.inventory;

public enum RecipeBookType {
    CRAFTING, FURNACE, BLAST_FURNACE, SMOKER
}
