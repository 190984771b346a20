package br.com.lorrotra.lobbycompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** Indica se a conexão atual do cliente é com um endpoint de lobby permitido. */
public final class LobbyClientSession {
    private LobbyClientSession() {
    }

    /**
     * True only while connected and the remote address passes LobbyScope. Returns false in
     * singleplayer menus with no connection.
     */
    public static boolean social() {
        ClientPacketListener listener = Minecraft.getInstance().getConnection();
        return listener != null && LobbyScope.allowed(listener.getConnection().getRemoteAddress());
    }
}
