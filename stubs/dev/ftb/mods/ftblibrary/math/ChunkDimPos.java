// Stand-in for FTB Library 2101 (dev.ftb.mods.ftblibrary.math.ChunkDimPos): only what the mods call; not the real class.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public record ChunkDimPos(ResourceKey<Level> dimension, ChunkPos chunkPos) {
    public ChunkDimPos(ResourceKey<Level> dimension, int x, int z) {
        this(dimension, new ChunkPos(x, z));
    }

    public int x() {
        return chunkPos.x;
    }

    public int z() {
        return chunkPos.z;
    }
}
