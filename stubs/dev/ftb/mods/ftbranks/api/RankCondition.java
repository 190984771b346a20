// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.api.RankCondition): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.api;

import net.minecraft.server.level.ServerPlayer;

public interface RankCondition {

    default boolean isDefaultCondition() {
        return false;
    }

    boolean isRankActive(ServerPlayer player);
}
