/*
 * Builds one menu entry per FTB Essentials warp, sorted by name, each running a "warp <name>"
 * command. The warp manager is reached reflectively. A placeholder entry appears when no usable
 * warp exists, and a barrier entry when the lookup fails.
 */
package br.com.lorrotra.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

final class WarpMenu
{
    static List<NativeMenu.Entry> entries (
            SkyFeatures f,
            ServerPlayer p)
    {
        List<NativeMenu.Entry> result = new ArrayList<>();

        try
        {
            // FTB Essentials warps are read reflectively.
            Class<?> world = Class.forName(
                    "dev.ftb.mods.ftbessentials.util.FTBEWorldData"
            );

            Object data = world.getField("instance").get(null);

            Object manager = world.getMethod("warpManager")
                    .invoke(data);

            @SuppressWarnings("unchecked")
            Set<String> names = (Set<String>)
                    Class.forName(
                            "dev.ftb.mods.ftbessentials.util.SavedTeleportManager"
                    ).getMethod("getNames")
                            .invoke(manager);

            // TreeSet sorts names alphabetically and removes duplicates before entries are made.
            for (String name : new TreeSet<>(names))
            {
                // Only names that are safe to place in a command.
                if (!name.matches("[A-Za-z0-9_-]{1,64}"))
                    continue;

                result.add(f.action(
                        p,
                        Items.ENDER_PEARL,
                        name,
                        "Viajar para este warp\nMantém permissões, espera e intervalo do FTB Essentials",
                        "warp " + name
                ));
            }

            // Also shown when warps exist but every name failed the pattern.
            if (result.isEmpty())
            {
                result.add(NativeMenu.entry(
                        Items.MAP,
                        "Nenhum warp cadastrado",
                        "Os warps da equipe aparecerão aqui",
                        null
                ));
            }
        }
        catch (Exception failure)
        {
            // Entries added before the failure are kept, with this barrier placed after them.
            result.add(NativeMenu.entry(
                    Items.BARRIER,
                    "Warps indisponíveis",
                    "Tente novamente ou procure suporte",
                    null
            ));
        }

        return result;
    }
}
