// Stand-in for Skyblock Builder 1.21.1 (de.melanx.skyblockbuilder.EventListener): only what the mods call; not the real class.
package de.melanx.skyblockbuilder;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.melanx.skyblockbuilder.data.SkyblockSavedData;
import de.melanx.skyblockbuilder.data.Team;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Only "/skyblock create [name]|home|spawn|list", which the server mod's menus run for players. */
public class EventListener {
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("skyblock")
                .then(Commands.literal("create").executes(c -> create(c.getSource(), c.getSource().getPlayerOrException().getGameProfile().getName()))
                        .then(Commands.argument("name", StringArgumentType.word()).executes(c -> create(c.getSource(), StringArgumentType.getString(c, "name")))))
                .then(Commands.literal("home").executes(c -> {
                    Team team = data(c.getSource()).getTeamFromPlayer(c.getSource().getPlayerOrException());
                    if (team == null) return fail(c.getSource(), "You're currently in no team");
                    return teleport(c.getSource(), team);
                }))
                .then(Commands.literal("spawn").executes(c -> teleport(c.getSource(), data(c.getSource()).getSpawn())))
                .then(Commands.literal("list").executes(c -> {
                    var teams = data(c.getSource()).getTeams().stream().filter(team -> !team.isSpawn()).toList();
                    c.getSource().sendSuccess(() -> Component.literal("Teams: " + teams.size()), false);
                    teams.forEach(team -> c.getSource().sendSuccess(() -> Component.literal(team.getName() + " (" + team.getPlayers().size() + ")"), false));
                    return teams.size();
                })));
    }

    /** A player who has a team gets no second one; the creator joins the new team and goes to its island. */
    private static int create(CommandSourceStack source, String name) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        SkyblockSavedData data = data(source);
        if (data.getTeamFromPlayer(player) != null) return fail(source, "You're already in a team");
        Team team = data.createTeam(name);
        if (team == null) return fail(source, "Team " + name + " already exists");
        data.addPlayerToTeam(team, player);
        teleport(source, team);
        source.sendSuccess(() -> Component.literal("Successfully created team " + name), true);
        return 1;
    }

    /** The islands live in the overworld (the real mod's configured skyblock level). */
    private static SkyblockSavedData data(CommandSourceStack source) {
        return SkyblockSavedData.get(source.getServer().overworld());
    }

    private static int teleport(CommandSourceStack source, Team team) throws CommandSyntaxException {
        BlockPos center = team.getIsland().getCenter();
        source.getPlayerOrException().teleportTo(source.getServer().overworld(), center.getX() + 0.5, center.getY(), center.getZ() + 0.5, 0, 0);
        return 1;
    }

    private static int fail(CommandSourceStack source, String message) {
        source.sendFailure(Component.literal(message));
        return 0;
    }
}
