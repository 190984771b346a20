// Stand-in for Skyblock Builder 1.21.1 (de.melanx.skyblockbuilder.data.Team): only what the mods call; not the real class.
package de.melanx.skyblockbuilder.data;

import de.melanx.skyblockbuilder.world.IslandPos;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class Team {
    private final UUID id;
    private final String name;
    private final IslandPos island;
    private final Set<UUID> players = new LinkedHashSet<>();

    Team(UUID id, String name, IslandPos island) {
        this.id = id;
        this.name = name;
        this.island = island;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSpawn() {
        return SkyblockSavedData.SPAWN_ID.equals(id);
    }

    public IslandPos getIsland() {
        return island;
    }

    public Set<UUID> getPlayers() {
        return Set.copyOf(players);
    }

    public boolean hasPlayer(UUID player) {
        return players.contains(player);
    }

    public boolean addPlayer(UUID player) {
        return players.add(player);
    }

    public boolean removePlayer(UUID player) {
        return players.remove(player);
    }
}
