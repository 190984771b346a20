package br.com.lorrotra.lobbycompat;

public final class LobbyDecodeScope {
    /**
     * Each thread starts false. The shown code never sets it.
     */
    public static final ThreadLocal<Boolean> ACTIVE = ThreadLocal.withInitial(() -> false);

    private LobbyDecodeScope() {
    }
}
