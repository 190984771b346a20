// Stand-in for Skyblock Builder 1.21.1 (de.melanx.skyblockbuilder.world.IslandPos): only what the mods call; not the real class.
package de.melanx.skyblockbuilder.world;

import de.melanx.skyblockbuilder.config.common.WorldConfig;
import net.minecraft.core.BlockPos;

/** An island's place on the island grid; the centre is islandDistance blocks per grid step, at height 64. */
public class IslandPos {
    private final int x;
    private final int z;
    private final BlockPos center;

    public IslandPos(int x, int z) {
        this.x = x;
        this.z = z;
        this.center = new BlockPos(x * WorldConfig.islandDistance, 64, z * WorldConfig.islandDistance);
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public BlockPos getCenter() {
        return center;
    }
}
