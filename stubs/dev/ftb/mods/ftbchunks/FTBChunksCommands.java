// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.FTBChunksCommands): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks;

import com.mojang.brigadier.CommandDispatcher;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Only "/ftbchunks claim" (the chunk the player stands in), which the server mod runs for players. */
public class FTBChunksCommands {
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registry, Commands.CommandSelection selection) {
        dispatcher.register(Commands.literal("ftbchunks").then(Commands.literal("claim").executes(context -> {
            CommandSourceStack source = context.getSource();
            ServerPlayer player = source.getPlayerOrException();
            BlockPos pos = BlockPos.containing(source.getPosition().x, 0, source.getPosition().z);
            ChunkDimPos chunk = new ChunkDimPos(source.getLevel().dimension(), pos.getX() >> 4, pos.getZ() >> 4);
            int claimed = FTBChunksAPI.api().getManager().getOrCreateData(player).claim(source, chunk, false).isSuccess() ? 1 : 0;
            source.sendSuccess(() -> Component.literal("Claimed " + claimed + " chunks!"), false);
            return claimed;
        })));
    }
}
