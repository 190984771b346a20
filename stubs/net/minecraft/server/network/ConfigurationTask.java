// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ConfigurationTask): only what the mods call; not the real class.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;

public interface ConfigurationTask {
    void start(Consumer<Packet<?>> sender);

    ConfigurationTask.Type type();

    /** NeoForge keys task types by ResourceLocation. */
    record Type(ResourceLocation id) {
        public Type(String id) {
            this(ResourceLocation.withDefaultNamespace(id));
        }
    }
}
