// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.api.ClaimedChunk): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

/** A successful claim operation answers with the chunk itself. */
public interface ClaimedChunk extends ClaimResult {
    ChunkDimPos getPos();

    ChunkTeamData getTeamData();

    boolean isForceLoaded();
}
