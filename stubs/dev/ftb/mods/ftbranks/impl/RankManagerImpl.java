// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.impl.RankManagerImpl): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.impl;

import com.mojang.authlib.GameProfile;
import dev.ftb.mods.ftbranks.api.PermissionValue;
import dev.ftb.mods.ftbranks.api.Rank;
import dev.ftb.mods.ftbranks.api.RankManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;

public class RankManagerImpl implements RankManager {
    private final Map<String, RankImpl> ranks = new LinkedHashMap<>();
    /** Set by every change, cleared by saveRanksNow (the stand-in keeps ranks in memory only). */
    boolean dirty;

    @Override
    public Collection<Rank> getAllRanks() {
        return List.copyOf(ranks.values());
    }

    @Override
    public Optional<Rank> getRank(String id) {
        return Optional.ofNullable(ranks.get(id));
    }

    @Override
    public Rank createRank(String id, int power, boolean forceCreate) {
        // The real mod throws its RankException here.
        if (ranks.containsKey(id) && !forceCreate) throw new IllegalStateException("Rank '" + id + "' already exists");
        RankImpl rank = new RankImpl(this, id, power);
        ranks.put(id, rank);
        dirty = true;
        return rank;
    }

    @Override
    public Set<Rank> getAddedRanks(GameProfile profile) {
        Set<Rank> added = new LinkedHashSet<>();
        for (RankImpl rank : ranks.values()) if (rank.members().contains(profile.getId())) added.add(rank);
        return added;
    }

    @Override
    public PermissionValue getPermissionValue(ServerPlayer player, String node) {
        List<RankImpl> active = new ArrayList<>();
        for (RankImpl rank : ranks.values()) if (rank.isActive(player)) active.add(rank);
        active.sort(Comparator.comparingInt(RankImpl::getPower).reversed());
        for (RankImpl rank : active) {
            PermissionValue value = rank.getPermission(node);
            if (!value.isEmpty()) return value;
        }
        return PermissionValue.MISSING;
    }

    /** Not part of the public API; callers reach it by reflection. */
    void saveRanksNow() {
        dirty = false;
    }

}
