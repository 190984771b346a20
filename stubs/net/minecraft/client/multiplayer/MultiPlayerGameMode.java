// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode): only what the mods call; not the real class.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Sends the click to the server; the stand-in does not predict the click locally. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId != menu.containerId) return;
        // The changed-slot map is always empty, since nothing is predicted.
        connection.send(new ServerboundContainerClickPacket(containerId, menu.getStateId(), slotId, mouseButton, clickType,
                menu.getCarried().copy(), Map.of()));
    }
}
