// Stand-in for NeoForge 21.1 (net.neoforged.fml.ModList): only what the mods call; not the real class.
package net.neoforged.fml;

import java.util.List;

import net.neoforged.neoforgespi.language.IModInfo;

/** The loaded mods, as the stand-in loader (standin.Fml) read them from neoforge.mods.toml. */
public final class ModList {
    private static ModList current = new ModList(List.of());
    private final List<IModInfo> mods;

    private ModList(List<IModInfo> mods) {
        this.mods = List.copyOf(mods);
    }

    /** Called by the stand-in loader once it has read the mod files. */
    public static ModList of(List<IModInfo> mods) {
        current = new ModList(mods);
        return current;
    }

    public static ModList get() {
        return current;
    }

    public List<IModInfo> getMods() {
        return mods;
    }
}
