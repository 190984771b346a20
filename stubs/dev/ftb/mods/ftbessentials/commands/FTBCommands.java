// Stand-in for FTB Essentials 2101 (dev.ftb.mods.ftbessentials.commands.FTBCommands): only what the mods call; not the real class.
package dev.ftb.mods.ftbessentials.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.ftb.mods.ftbessentials.util.FTBEWorldData;
import dev.ftb.mods.ftbessentials.util.TeleportPos;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** Only "/warp <name>" and "/listwarps" over the saved warps (no warm-up or cooldown). */
public class FTBCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("warp").then(Commands.argument("name", StringArgumentType.greedyString()).executes(c -> {
            TeleportPos pos = FTBEWorldData.instance.warpManager().getDestination(StringArgumentType.getString(c, "name"));
            if (pos == null) {
                c.getSource().sendFailure(Component.literal("Warp not found!"));
                return 0;
            }
            // This stub teleports at once and records no previous position, unlike FTB Essentials,
            // which keeps one for /back.
            c.getSource().getPlayerOrException().teleportTo(c.getSource().getServer().getLevel(pos.getDimension()),
                    pos.getPos().getX() + 0.5, pos.getPos().getY(), pos.getPos().getZ() + 0.5, 0, 0);
            return 1;
        })));
        dispatcher.register(Commands.literal("listwarps").executes(c -> {
            var names = FTBEWorldData.instance.warpManager().getNames();
            c.getSource().sendSuccess(() -> Component.literal(names.isEmpty() ? "None" : String.join(", ", names.stream().sorted().toList())), false);
            return names.size();
        }));
    }
}
