// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.impl.RankImpl): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.impl;

import com.mojang.authlib.GameProfile;
import dev.ftb.mods.ftbranks.api.PermissionValue;
import dev.ftb.mods.ftbranks.api.Rank;
import dev.ftb.mods.ftbranks.api.RankCondition;
import dev.ftb.mods.ftbranks.api.RankManager;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class RankImpl implements Rank {
    private final RankManagerImpl manager;
    private final String id;
    private final int power;
    private final Map<String, PermissionValue> permissions = new LinkedHashMap<>();
    /** Added players: UUID to the name in the profile. */
    private final Map<UUID, String> members = new LinkedHashMap<>();
    /** The default condition: the rank applies to the players added to it. */
    private RankCondition condition = new RankCondition() {

        public boolean isDefaultCondition() {
            return true;
        }

        public boolean isRankActive(ServerPlayer player) {
            return members.containsKey(player.getUUID());
        }
    };

    RankImpl(RankManagerImpl manager, String id, int power) {
        this.manager = manager;
        this.id = id;
        this.power = power;
    }

    public RankManager getManager() {
        return manager;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // The name is always the id in this stub, while FTB Ranks keeps a separate display name
        // for each rank.
        return id;
    }

    public int getPower() {
        return power;
    }

    public void setPermission(String node, PermissionValue value) {
        if (value == null || value.isEmpty()) permissions.remove(node);
        else permissions.put(node, value);
        manager.dirty = true;
    }

    public PermissionValue getPermission(String node) {
        return permissions.getOrDefault(node, PermissionValue.MISSING);
    }

    public Collection<String> getPermissions() {
        return List.copyOf(permissions.keySet());
    }

    public RankCondition getCondition() {
        return condition;
    }

    public boolean add(GameProfile profile) {
        boolean added = members.put(profile.getId(), profile.getName()) == null;
        if (added) manager.dirty = true;
        return added;
    }

    public boolean remove(GameProfile profile) {
        boolean removed = members.remove(profile.getId()) != null;
        if (removed) manager.dirty = true;
        return removed;
    }

    /** Stand-in host helper: the UUIDs of the players added to this rank. */
    public Set<UUID> members() {
        return Set.copyOf(members.keySet());
    }

    @Override
    public String toString() {
        return id;
    }
}
