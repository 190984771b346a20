// Stand-in for Skyblock Builder 1.21.1 (de.melanx.skyblockbuilder.config.common.WorldConfig): only what the mods call; not the real class.
package de.melanx.skyblockbuilder.config.common;

public class WorldConfig {
    /** Blocks between island centres. */
    public static int islandDistance = 8192;
}
