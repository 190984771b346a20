// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.LevelChunk): only what the mods call; not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A loaded-chunk marker: the stand-in level keeps its blocks in one map, so loading a chunk only records it. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos chunkPos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.chunkPos = pos;
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return chunkPos; }
}
