// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ServerGamePacketListenerImpl): only what the mods call; not the real class.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

/** Handled packets run on the server thread, queued like the real PacketUtils.ensureRunningOnSameThread. */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl implements ServerGamePacketListener {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        super(server, connection, cookie);
        this.player = player;
        player.connection = this;
        connection.setListener(this);
    }

    public ServerPlayer getPlayer() { return player; }

    public void handleChatCommand(ServerboundChatCommandPacket packet) {
        // As in the real game the packet's command is parsed as sent (no prefix stripping), so "//wand" arrives as "/wand".
        server.execute(() -> server.getCommands().performCommand(
                server.getCommands().getDispatcher().parse(packet.command(), player.createCommandSourceStack()), packet.command()));
    }

    /** NeoForge posts ServerChatEvent; unless it is cancelled, the message goes to every player as "<name> message". */
    public void handleChat(ServerboundChatPacket packet) {
        server.execute(() -> {
            ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, packet.message(), Component.literal(packet.message())));
            if (!event.isCanceled()) server.getPlayerList().broadcastSystemMessage(Component.literal("<" + player.getGameProfile().getName() + "> ").append(event.getMessage()), false);
        });
    }

    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        server.execute(() -> {
            if (player.containerMenu.containerId != packet.getContainerId()) return;
            if (player.isSpectator() || !player.containerMenu.stillValid(player)) return;
            int slot = packet.getSlotNum();
            if (!player.containerMenu.isValidSlotIndex(slot)) return;
            // Unlike the game, the packet's state id and predicted slot changes are ignored.
            player.containerMenu.clicked(slot, packet.getButtonNum(), packet.getClickType(), player);
            player.containerMenu.broadcastChanges();
        });
    }

    @Override
    protected void onDisconnect(Component reason) {
        // Unlike the game, no "left the game" message is broadcast.
        player.disconnect();
        server.getPlayerList().remove(player);
    }
}
