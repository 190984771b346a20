package br.com.lorrotra.lobbycompat;

public final class LobbyDecodeScope {
    /**
     * Each thread starts false. LobbyDecodeMixin sets it while a packet is decoded.
     */
    public static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private LobbyDecodeScope() {
    }
}
