// Stand-in for FTB Chunks 2101 (dev.ftb.mods.ftbchunks.api.FTBChunksAPI): only what the mods call; not the real class.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;

public class FTBChunksAPI {
    private static API instance;

    /** The real mod sets this up when the server starts; the stand-in creates it on first use. */
    public static API api() {
        if (instance == null) {
            ClaimedChunkManagerImpl manager = new ClaimedChunkManagerImpl();
            instance = () -> manager;
        }
        return instance;
    }

    public interface API {
        ClaimedChunkManager getManager();
    }
}
