// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.data;

import dev.architectury.event.CompoundEventResult;
import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimResult.StandardProblem;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbranks.api.FTBRanksAPI;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** One player's claims; limits come from the FTB Ranks nodes, else the FTB Chunks defaults (500 / 25). */
public class ChunkTeamDataImpl implements ChunkTeamData {
    private final ClaimedChunkManagerImpl manager;
    private final ServerPlayer owner;
    private int maxClaimChunks = 500;
    private int maxForceLoadChunks = 25;
    private boolean offlineForceLoading = true;

    ChunkTeamDataImpl(ClaimedChunkManagerImpl manager, ServerPlayer owner) {
        this.manager = manager;
        this.owner = owner;
    }

    @Override
    public List<ClaimedChunk> getClaimedChunks() {
        return manager.chunks.values().stream().filter(c -> c.getTeamData() == this).map(c -> (ClaimedChunk) c).toList();
    }

    @Override
    public List<ClaimedChunk> getForceLoadedChunks() {
        return getClaimedChunks().stream().filter(ClaimedChunk::isForceLoaded).toList();
    }

    @Override
    public ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        if (manager.chunks.containsKey(pos)) return StandardProblem.ALREADY_CLAIMED;
        if (getClaimedChunks().size() >= maxClaimChunks) return StandardProblem.NOT_ENOUGH_POWER;
        ClaimedChunkImpl chunk = new ClaimedChunkImpl(this, pos);
        CompoundEventResult<ClaimResult> result = ClaimedChunkEvent.BEFORE_CLAIM.invoker().before(source, chunk);
        if (result.isFalse()) return result.object();
        // On success this stub only records the claim, while FTB Chunks also fires
        // ClaimedChunkEvent.AFTER_CLAIM and sends the claim to clients.
        if (!checkOnly) manager.chunks.put(pos, chunk);
        return chunk;
    }

    @Override
    public ClaimResult unForceLoad(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        ClaimedChunkImpl chunk = manager.chunks.get(pos);
        if (chunk == null) return StandardProblem.NOT_CLAIMED;
        if (chunk.getTeamData() != this) return StandardProblem.NOT_OWNER;
        if (!chunk.forceLoaded) return StandardProblem.NOT_LOADED;
        // This stub only clears the flag, while FTB Chunks also stops keeping the chunk loaded.
        if (!checkOnly) chunk.forceLoaded = false;
        return chunk;
    }

    @Override
    public int getMaxClaimChunks() {
        return maxClaimChunks;
    }

    @Override
    public int getMaxForceLoadChunks() {
        return maxForceLoadChunks;
    }

    @Override
    public void checkMemberForceLoading(UUID playerId) {
        // Only the owner is checked because each player is a team of one here; FTB Chunks checks
        // members of party teams.
        if (owner.getUUID().equals(playerId)) {
            offlineForceLoading = FTBRanksAPI.getPermissionValue(owner, "ftbchunks.chunk_load_offline").asBooleanOrTrue();
        }
    }

    /** Re-reads the claim and force-load limits from the owner's ranks. */
    public void updateLimits() {
        maxClaimChunks = FTBRanksAPI.getPermissionValue(owner, "ftbchunks.max_claimed").asInteger().orElse(500);
        maxForceLoadChunks = FTBRanksAPI.getPermissionValue(owner, "ftbchunks.max_force_loaded").asInteger().orElse(25);
    }
}
