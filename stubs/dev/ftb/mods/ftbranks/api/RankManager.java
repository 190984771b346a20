// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.api.RankManager): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.api;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;

public interface RankManager {
    Collection<Rank> getAllRanks();

    Optional<Rank> getRank(String id);

    /** Fails when the id exists unless forceCreate, which replaces it. */
    Rank createRank(String id, int power, boolean forceCreate);

    Set<Rank> getAddedRanks(GameProfile profile);

    /** The value from the most powerful active rank that sets the node, else MISSING. */
    PermissionValue getPermissionValue(ServerPlayer player, String node);
}
