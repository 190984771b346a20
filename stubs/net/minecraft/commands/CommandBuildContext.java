// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandBuildContext): only what the mods call; not the real class.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
