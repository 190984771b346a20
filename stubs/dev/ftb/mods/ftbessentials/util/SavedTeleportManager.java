// Stand-in for FTB Essentials 2101 (dev.ftb.mods.ftbessentials.util.SavedTeleportManager): only what the mods call; not the real class.
package dev.ftb.mods.ftbessentials.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;

/** Named destinations (warps); names are kept lower-case. */
public class SavedTeleportManager {
    private final Map<String, TeleportPos> destinations = new LinkedHashMap<>();

    /** The player only matters for per-player limits, which warps do not have. */
    public void addDestination(String name, TeleportPos dest, ServerPlayer player) {
        destinations.put(name.toLowerCase(Locale.ROOT), dest);
    }

    /** The destination, or null. */
    public TeleportPos getDestination(String name) {
        return destinations.get(name.toLowerCase(Locale.ROOT));
    }

    public Set<String> getNames() {
        return Set.copyOf(destinations.keySet());
    }
}
