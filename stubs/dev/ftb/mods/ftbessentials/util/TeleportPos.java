// Stand-in for FTB Essentials 2101 (dev.ftb.mods.ftbessentials.util.TeleportPos): only what the mods call; not the real class.
package dev.ftb.mods.ftbessentials.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class TeleportPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    public TeleportPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public BlockPos getPos() {
        return pos;
    }
}
