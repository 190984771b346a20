// Stand-in for FTB Essentials 2101 (dev.ftb.mods.ftbessentials.util.FTBEPlayerData): only what the mods call; not the real class.
package dev.ftb.mods.ftbessentials.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.world.entity.player.Player;

public class FTBEPlayerData {
    private static final Map<UUID, FTBEPlayerData> MAP = new HashMap<>();

    private boolean muted;
    private String nick = "";
    private boolean needsSaving;

    /** Empty while no world data is loaded (FTBEWorldData.instance is null). */
    public static Optional<FTBEPlayerData> getOrCreate(Player player) {
        if (FTBEWorldData.instance == null) return Optional.empty();
        return Optional.of(MAP.computeIfAbsent(player.getUUID(), id -> new FTBEPlayerData()));
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        if (this.muted != muted) markDirty();
        this.muted = muted;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        String value = nick == null ? "" : nick;
        if (!value.equals(this.nick)) markDirty();
        this.nick = value;
    }

    public void markDirty() {
        needsSaving = true;
    }

    /** The stand-in keeps player data in memory, so saving only clears the pending change. */
    public void saveIfChanged() {
        needsSaving = false;
    }
}
