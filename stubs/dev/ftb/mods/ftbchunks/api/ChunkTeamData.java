// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.api.ChunkTeamData): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import java.util.Collection;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;

public interface ChunkTeamData {
    Collection<? extends ClaimedChunk> getClaimedChunks();

    Collection<? extends ClaimedChunk> getForceLoadedChunks();

    /** Fires ClaimedChunkEvent.BEFORE_CLAIM; a listener's interruptFalse result is returned as the refusal. */
    ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly);

    ClaimResult unForceLoad(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly);

    int getMaxClaimChunks();

    int getMaxForceLoadChunks();

    /** Re-reads the member's offline force-loading permission (ftbchunks.chunk_load_offline). */
    void checkMemberForceLoading(UUID playerId);
}
