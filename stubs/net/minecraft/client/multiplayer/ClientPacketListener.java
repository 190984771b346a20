// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientPacketListener): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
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

    /** Adds the players the packet adds, then applies its latency and tab-list name updates. */
    public void handlePlayerInfoUpdate(ClientboundPlayerInfoUpdatePacket packet) {
        for (ClientboundPlayerInfoUpdatePacket.Entry entry : packet.entries()) {
            // put replaces an entry already there, where the real client keeps the first; game
            // mode, listed and chat updates are not applied.
            if (packet.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER))
                playerInfoMap.put(entry.profileId(), new PlayerInfo(entry.profile(), false));
            PlayerInfo info = playerInfoMap.get(entry.profileId());
            if (info == null) continue;
            if (packet.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LATENCY)) info.setLatency(entry.latency());
            if (packet.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME)) info.setTabListDisplayName(entry.displayName());
        }
    }
}
