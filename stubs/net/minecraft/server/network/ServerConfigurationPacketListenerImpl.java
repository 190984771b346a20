// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ServerConfigurationPacketListenerImpl): only what the mods call; not the real class.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent;

/**
 * Runs the configuration tasks one at a time; when the last one finishes the client is told
 * (ClientboundFinishConfigurationPacket) and the player is placed in the game, as
 * handleConfigurationFinished does once the client acknowledges.
 */
public class ServerConfigurationPacketListenerImpl extends ServerCommonPacketListenerImpl implements ServerConfigurationPacketListener {
    private final GameProfile gameProfile;
    private final Queue<ConfigurationTask> configurationTasks = new ArrayDeque<>();
    private final ClientInformation clientInformation;
    private ConfigurationTask currentTask;
    private ServerPlayer player;

    public ServerConfigurationPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        super(server, connection, cookie);
        this.gameProfile = cookie.gameProfile();
        this.clientInformation = cookie.clientInformation();
    }

    public GameProfile getOwner() { return gameProfile; }

    /** The player placed once configuration finished, else null. */
    public ServerPlayer getPlayer() { return player; }

    /**
     * Stand-in host API (the real startConfiguration() takes no argument and posts the event on the
     * mod buses itself): takes the tasks of a RegisterConfigurationTasksEvent the host posted on the
     * mod buses, then starts the first one.
     */
    public void startConfiguration(RegisterConfigurationTasksEvent event) {
        configurationTasks.addAll(event.getConfigurationTasks());
        startNextTask();
    }

    private void startNextTask() {
        if (currentTask != null) throw new IllegalStateException("Task " + currentTask.type().id() + " has not finished yet");
        if (!isAcceptingMessages()) return;
        ConfigurationTask task = configurationTasks.poll();
        if (task != null) {
            currentTask = task;
            task.start(this::send);
        } else {
            connection.send(ClientboundFinishConfigurationPacket.INSTANCE);
            player = new ServerPlayer(server, server.overworld(), gameProfile, clientInformation);
            server.getPlayerList().placeNewPlayer(connection, player, new CommonListenerCookie(gameProfile, latency(), clientInformation, false));
        }
    }

    @Override
    public void finishCurrentTask(ConfigurationTask.Type taskType) {
        ConfigurationTask.Type current = currentTask == null ? null : currentTask.type();
        if (!taskType.equals(current)) throw new IllegalStateException("Unexpected request for task finish, current task: " + current + ", requested: " + taskType);
        currentTask = null;
        startNextTask();
    }
}
