// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.arguments.selector.EntitySelector): only what the mods call; not the real class.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Either a player name or @s; the real selector also has @p/@a/@e with filters. */
public class EntitySelector {
    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private final String playerName;
    private final boolean currentEntity;

    public EntitySelector(String playerName, boolean currentEntity) {
        this.playerName = playerName;
        this.currentEntity = currentEntity;
    }

    /**
     * No selector permission check here, unlike vanilla.
     */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = currentEntity ? source.getPlayer() : source.getServer().getPlayerList().getPlayerByName(playerName);
        if (player == null) throw NO_PLAYERS_FOUND.create();
        return player;
    }
}
