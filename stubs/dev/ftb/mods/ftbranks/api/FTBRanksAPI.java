// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.api.FTBRanksAPI): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.api;

import dev.ftb.mods.ftbranks.impl.FTBRanksAPIImpl;
import net.minecraft.server.level.ServerPlayer;

public abstract class FTBRanksAPI {
    private static FTBRanksAPI instance;

    /** The real mod sets this up when the server starts; the stand-in creates it on first use. */
    public static FTBRanksAPI getInstance() {
        if (instance == null) instance = new FTBRanksAPIImpl();
        return instance;
    }

    public static RankManager manager() {
        return getInstance().getManager();
    }

    public static PermissionValue getPermissionValue(ServerPlayer player, String node) {
        return manager().getPermissionValue(player, node);
    }

    /** "true"/"false" become booleans, numbers become numbers, "quoted" or other text a string; null stays null. */
    public abstract PermissionValue parsePermissionValue(String str);

    protected abstract RankManager getManager();
}
