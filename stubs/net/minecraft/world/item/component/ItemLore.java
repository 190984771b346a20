// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.ItemLore): only what the mods call; not the real class.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** The real styledLines carry the purple italic lore style; here they are the lines as given. */
public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final int MAX_LINES = 256;
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore(List<Component> lines) {
        this(List.copyOf(lines), List.copyOf(lines));
    }
}
