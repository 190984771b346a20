// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public class ClaimedChunkImpl implements ClaimedChunk {
    private final ChunkTeamDataImpl teamData;
    private final ChunkDimPos pos;
    /**
     * This stub only keeps a flag, while FTB Chunks actually keeps a force-loaded chunk loaded.
     */
    boolean forceLoaded;

    ClaimedChunkImpl(ChunkTeamDataImpl teamData, ChunkDimPos pos) {
        this.teamData = teamData;
        this.pos = pos;
    }

    public ChunkDimPos getPos() {
        return pos;
    }

    public ChunkTeamData getTeamData() {
        return teamData;
    }

    public boolean isForceLoaded() {
        return forceLoaded;
    }

    @Override
    public boolean isSuccess() {
        return true;
    }
}
