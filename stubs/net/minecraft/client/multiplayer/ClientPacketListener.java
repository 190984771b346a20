// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientPacketListener): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;

/** The play-phase listener; ConnectScreen makes one per join. */
public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        super(minecraft, connection);
    }

    /** A command typed without the slash; no argument is signed. */
    public void sendCommand(String command) {
        send(new ServerboundChatCommandPacket(command));
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }
}
