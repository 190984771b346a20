// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.event.RegisterConfigurationTasksEvent): only what the mods call; not the real class.
package net.neoforged.neoforge.network.event;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Mod-bus event: tasks registered here run, in order, before the player enters the game. */
public class RegisterConfigurationTasksEvent extends Event implements IModBusEvent {
    private final ServerConfigurationPacketListener listener;
    private final Queue<ConfigurationTask> configurationTasks = new ArrayDeque<>();

    public RegisterConfigurationTasksEvent(ServerConfigurationPacketListener listener) {
        this.listener = listener;
    }

    public void register(ConfigurationTask task) {
        configurationTasks.add(task);
    }

    public Queue<ConfigurationTask> getConfigurationTasks() {
        return configurationTasks;
    }

    public ServerConfigurationPacketListener getListener() {
        return listener;
    }
}
