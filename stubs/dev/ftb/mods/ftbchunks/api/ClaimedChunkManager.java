// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.api.ClaimedChunkManager): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import net.minecraft.server.level.ServerPlayer;

public interface ClaimedChunkManager {
    /** The player's own team data (the stand-in has no FTB Teams parties). */
    ChunkTeamData getOrCreateData(ServerPlayer player);

    /** The claim at this position, or null. */
    ClaimedChunk getChunk(ChunkDimPos pos);
}
