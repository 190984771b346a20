// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.handling.IPayloadContext): only what the mods call; not the real class.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;
import net.minecraft.server.network.ConfigurationTask;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public interface IPayloadContext {
    ICommonPacketListener listener();

    default Connection connection() {
        return listener().getConnection();
    }

    default void reply(CustomPacketPayload payload) {
        listener().send(payload);
    }

    default void disconnect(Component reason) {
        connection().disconnect(reason);
    }

    /** Configuration phase only: ends the listener's current task. */
    default void finishCurrentTask(ConfigurationTask.Type type) {
        if (!(listener() instanceof ServerConfigurationPacketListener configuration)) {
            throw new UnsupportedOperationException("Only available during the configuration phase");
        }
        configuration.finishCurrentTask(type);
    }

    /** Runs the task on the game thread (at once when already on it). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
