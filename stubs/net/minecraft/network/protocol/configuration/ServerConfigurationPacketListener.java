// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener): only what the mods call; not the real class.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.protocol.common.ServerCommonPacketListener;
import net.minecraft.server.network.ConfigurationTask;

public interface ServerConfigurationPacketListener extends ServerCommonPacketListener {
    /** NeoForge's extension: ends the running configuration task so the next one starts. */
    void finishCurrentTask(ConfigurationTask.Type type);
}
