/*
 * Reads island teams from the skyblock mod through reflection on classes loaded by name. The
 * constructor requires the mod's template list to be exactly the one expected name, refreshes the
 * template data, and resolves the overworld saved data and two lookup methods. islands and of
 * reuse those handles and build Island snapshots through read. Any reflective failure reaches the
 * caller as an exception.
 */
package br.com.lorrotra.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Reflective SkyblockBuilder adapter that only accepts the skyfactory template. */
final class SkyblockAccess {
    /**
     * Snapshot of one team; members is an immutable copy, so later team changes do not show in it.
     */
    record Island(UUID id, String name, boolean spawn, BlockPos center, Set<UUID> members) {}
    private final Object data;
    private final java.lang.reflect.Method teams, playerTeam;

    SkyblockAccess(MinecraftServer server) throws Exception {
        Class<?> loader = Class.forName("de.melanx.skyblockbuilder.template.TemplateLoader");
        @SuppressWarnings("unchecked") List<String> names = (List<String>) loader.getMethod("getTemplateNames").invoke(null);
        // Compared with a one-element list, so an empty list, extra templates or a different name
        // all throw.
        if (!names.equals(List.of("skyfactory"))) throw new IllegalStateException("Only the qualified skyfactory template may be offered");
        Class<?> template = Class.forName("de.melanx.skyblockbuilder.data.TemplateData");
        Object templateData = template.getMethod("get", ServerLevel.class).invoke(null, server.overworld());
        template.getMethod("refreshTemplate").invoke(templateData);
        Class<?> saved = Class.forName("de.melanx.skyblockbuilder.data.SkyblockSavedData");
        data = saved.getMethod("get", Level.class).invoke(null, server.overworld());
        // Both methods are looked up once here and reused for every query.
        teams = saved.getMethod("getTeams"); playerTeam = saved.getMethod("getTeamFromPlayer", Player.class);
    }
    private Island read(Object team) throws Exception {
        Class<?> c = team.getClass(); Object island = c.getMethod("getIsland").invoke(team);
        @SuppressWarnings("unchecked") Set<UUID> members = (Set<UUID>) c.getMethod("getPlayers").invoke(team);
        return new Island((UUID) c.getMethod("getId").invoke(team), (String) c.getMethod("getName").invoke(team),
            (Boolean) c.getMethod("isSpawn").invoke(team), (BlockPos) island.getClass().getMethod("getCenter").invoke(island), Set.copyOf(members));
    }
    @SuppressWarnings("unchecked")
    List<Island> islands() throws Exception { List<Island> out = new ArrayList<>(); for (Object team : (Collection<Object>) teams.invoke(data)) out.add(read(team)); return out; }
    /**
     * Returns null when the player belongs to no team.
     */
    Island of(ServerPlayer player) throws Exception { Object team = playerTeam.invoke(data, player); return team == null ? null : read(team); }
}
