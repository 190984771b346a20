// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.api.Rank): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.api;

import com.mojang.authlib.GameProfile;
import java.util.Collection;
import net.minecraft.server.level.ServerPlayer;

public interface Rank {
    RankManager getManager();

    String getId();

    String getName();

    int getPower();

    /** MISSING or null removes the node. */
    void setPermission(String node, PermissionValue value);

    /** MISSING when the node is not set. */
    PermissionValue getPermission(String node);

    Collection<String> getPermissions();

    RankCondition getCondition();

    default boolean isActive(ServerPlayer player) {
        return getCondition().isRankActive(player);
    }

    /** True when the profile was not added yet. */
    boolean add(GameProfile profile);

    /** True when the profile was added. */
    boolean remove(GameProfile profile);
}
