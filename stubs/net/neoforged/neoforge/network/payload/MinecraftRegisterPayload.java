// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.payload.MinecraftRegisterPayload): only what the mods call; not the real class.
package net.neoforged.neoforge.network.payload;

import java.util.Set;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MinecraftRegisterPayload(Set<ResourceLocation> newChannels) implements CustomPacketPayload {
    public static final Type<MinecraftRegisterPayload> TYPE = new Type<>(ResourceLocation.withDefaultNamespace("register"));

    @Override
    public Type<MinecraftRegisterPayload> type() {
        return TYPE;
    }
}
