package br.com.lorrotra.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Staff-only {@code /plugman list}: the loaded mods and their versions, read from ModList. It only
 * reports; nothing is loaded or reloaded. The console form is {@code /icdiagnostico} in SkyFeatures.
 */
final class ModuleDiagnostics {
    private ModuleDiagnostics() {}

    static void register(RegisterCommandsEvent event, InfinityNetwork bridge) {
        // The command is visible and runnable only for players counted as staff; the console
        // cannot use it.
        event.getDispatcher().register(Commands.literal("plugman").requires(s -> s.isPlayer() && bridge.isStaff(s.getPlayer()))
                .then(Commands.literal("list").executes(c -> {
                    ServerPlayer p = c.getSource().getPlayerOrException();
                    List<String> rows = new ArrayList<>();
                    for (IModInfo mod : ModList.get().getMods()) rows.add(mod.getModId() + " " + mod.getVersion());
                    // Natural string order, so the list reads alphabetically by mod id.
                    rows.sort(null);
                    bridge.features().send(p, "Módulos instalados (" + rows.size() + "): " + String.join(", ", rows)
                            + ". Consulta apenas; atualizações pelo painel, sem recarregar mods.");
                    return 1;
                })));
    }
}
