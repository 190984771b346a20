// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class ClaimedChunkManagerImpl implements ClaimedChunkManager {
    /** Every claim on the server, in claim order. */
    final Map<ChunkDimPos, ClaimedChunkImpl> chunks = new LinkedHashMap<>();
    private final Map<UUID, ChunkTeamDataImpl> teams = new HashMap<>();

    @Override
    public ChunkTeamData getOrCreateData(ServerPlayer player) {
        // Data is keyed per player here, unlike FTB Chunks, which keeps it per FTB Teams team so
        // party members share claims.
        ChunkTeamDataImpl data = teams.get(player.getUUID());
        if (data == null) {
            data = new ChunkTeamDataImpl(this, player);
            teams.put(player.getUUID(), data);
            data.updateLimits();
        }
        return data;
    }

    @Override
    public ClaimedChunk getChunk(ChunkDimPos pos) {
        return chunks.get(pos);
    }
}
