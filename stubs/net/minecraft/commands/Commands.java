// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.Commands): only what the mods call; not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Of the vanilla commands only a dedicated server's /op is registered; the dispatcher holds what the mods register. */
public class Commands {
    public static final int LEVEL_ADMINS = 3;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** As in NeoForge, RegisterCommandsEvent is posted on the game bus once the dispatcher exists. */
    public Commands(Commands.CommandSelection selection, CommandBuildContext context) {
        // Takes one plain name; vanilla /op also takes selectors and several profiles at once.
        if (selection != CommandSelection.INTEGRATED) dispatcher.register(literal("op").requires(source -> source.hasPermission(LEVEL_ADMINS))
                .then(argument("targets", StringArgumentType.word()).executes(c -> op(c.getSource(), StringArgumentType.getString(c, "targets")))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    /** As vanilla /op: a player the server has seen becomes an operator (level 4, kept in memory by the stand-in list). */
    private static int op(CommandSourceStack source, String name) {
        PlayerList players = source.getServer().getPlayerList();
        GameProfile profile = source.getServer().getProfileCache().get(name).orElse(null);
        if (profile == null || players.isOp(profile)) {
            source.sendFailure(Component.literal(profile == null ? "That player does not exist" : "Nothing changed. The player already is an operator"));
            return 0;
        }
        players.op(profile);
        source.sendSuccess(() -> Component.literal("Made " + profile.getName() + " a server operator"), true);
        return 1;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static CommandBuildContext createValidationContext(HolderLookup.Provider provider) {
        return new CommandBuildContext() {
            @Override
            public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                return provider.lookup(registryKey);
            }
        };
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        performCommand(dispatcher.parse(command, source), command);
    }

    /** NeoForge posts CommandEvent first: a cancelled event runs nothing, and a listener may swap the parse. */
    public void performCommand(ParseResults<CommandSourceStack> parseResults, String command) {
        CommandSourceStack source = parseResults.getContext().getSource();
        CommandEvent event = new CommandEvent(parseResults);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            if (event.getException() instanceof RuntimeException exception) throw exception;
            return;
        }
        try {
            dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            // As in the real game: the message, then the input up to the error position.
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            // Unlike vanilla, the text after the cursor is left out. For cursor 25 this shows
            // "..." then characters 15 to 24.
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                source.sendFailure(Component.literal((cursor > 10 ? "..." : "") + e.getInput().substring(Math.max(0, cursor - 10), cursor) + "<--[HERE]"));
            }
        } catch (Exception e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            System.err.println("Command exception: /" + command + ": " + e);
        }
    }

    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }
}
