// Stand-in for Skyblock Builder 1.21.1 (de.melanx.skyblockbuilder.data.SkyblockSavedData): only what the mods call; not the real class.
package de.melanx.skyblockbuilder.data;

import de.melanx.skyblockbuilder.world.IslandPos;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The teams and their islands, kept per level; the spawn island sits at grid (0, 0), the others spiral around it. */
public class SkyblockSavedData {
    public static final UUID SPAWN_ID = new UUID(0L, 0L);
    /**
     * Held in memory only and lost on restart; the real mod saves this data with the world.
     */
    private static final Map<Level, SkyblockSavedData> DATA = new WeakHashMap<>();
    private static final int[][] STEPS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

    private final Map<UUID, Team> teams = new LinkedHashMap<>();
    private int spiralX, spiralZ, direction, length = 1, step, turns;

    public static SkyblockSavedData get(Level level) {
        return DATA.computeIfAbsent(level, l -> new SkyblockSavedData());
    }

    public Team getSpawn() {
        return teams.computeIfAbsent(SPAWN_ID, id -> new Team(id, "Spawn", new IslandPos(0, 0)));
    }

    /** Null when a team with this name exists. */
    public Team createTeam(String teamName) {
        if (getTeam(teamName) != null) return null;
        getSpawn();
        spiralX += STEPS[direction][0];
        spiralZ += STEPS[direction][1];
        if (++step == length) {
            step = 0;
            direction = (direction + 1) % 4;
            if (++turns % 2 == 0) length++;
        }
        Team team = new Team(UUID.randomUUID(), teamName, new IslandPos(spiralX, spiralZ));
        teams.put(team.getId(), team);
        return team;
    }

    /** Moves the player out of any other team (a player belongs to one team). */
    public boolean addPlayerToTeam(Team team, Player player) {
        for (Team other : teams.values()) other.removePlayer(player.getUUID());
        return team.addPlayer(player.getUUID());
    }

    public Team getTeam(String name) {
        for (Team team : teams.values()) if (team.getName().equalsIgnoreCase(name)) return team;
        return null;
    }

    /** The player's island team; null when the player has none or is only on the spawn team. */
    public Team getTeamFromPlayer(Player player) {
        for (Team team : teams.values()) if (!team.isSpawn() && team.hasPlayer(player.getUUID())) return team;
        return null;
    }

    public Collection<Team> getTeams() {
        return List.copyOf(teams.values());
    }
}
