// Stand-in for FTB Ranks 2101 (dev.ftb.mods.ftbranks.impl.FTBRanksAPIImpl): only what the mods call; not the real class.
package dev.ftb.mods.ftbranks.impl;

import dev.ftb.mods.ftbranks.api.FTBRanksAPI;
import dev.ftb.mods.ftbranks.api.PermissionValue;

public class FTBRanksAPIImpl extends FTBRanksAPI {
    private final RankManagerImpl manager = new RankManagerImpl();

    @Override
    protected RankManagerImpl getManager() {
        return manager;
    }

    @Override
    public PermissionValue parsePermissionValue(String str) {
        if (str == null) return null;
        if (str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"")) return new PermissionValue.Value(str.substring(1, str.length() - 1));
        if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false")) return new PermissionValue.Value(Boolean.parseBoolean(str));
        try {
            return new PermissionValue.Value(Long.parseLong(str));
        } catch (NumberFormatException notLong) {
            try {
                return new PermissionValue.Value(Double.parseDouble(str));
            } catch (NumberFormatException notNumber) {
                return new PermissionValue.Value(str);
            }
        }
    }
}
