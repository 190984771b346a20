// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.narration.NarratableEntry): only what the mods call; not the real class.
package net.minecraft.client.gui.narration;

/** Nothing is narrated by the stand-in. */
public interface NarratableEntry {
}
