// Stand-in for FTB Essentials 2101 (dev.ftb.mods.ftbessentials.util.FTBEWorldData): only what the mods call; not the real class.
package dev.ftb.mods.ftbessentials.util;

public class FTBEWorldData {
    /** The real mod creates it when the server starts and clears it on stop; the stand-in starts with one. */
    public static FTBEWorldData instance = new FTBEWorldData();

    private final SavedTeleportManager warpManager = new SavedTeleportManager();

    public SavedTeleportManager warpManager() {
        return warpManager;
    }
}
