// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.registration.NetworkRegistry): only what the mods call; not the real class.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientCommonPacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Holds the registered payload types and, per connection, the channels the other side has. */
public final class NetworkRegistry {
    public enum Phase { CONFIGURATION, PLAY }

    /** One registered payload type; flow null means both directions. */
    public record Registration(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, Phase phase, PacketFlow flow, String version, boolean optional) {
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();
    private static final Map<Connection, Set<ResourceLocation>> CHANNELS = Collections.synchronizedMap(new WeakHashMap<>());

    private NetworkRegistry() {
    }

    static synchronized void register(Registration registration) {
        ResourceLocation id = registration.type().id();
        // One map covers both phases here, so an id registered for configuration and then for play
        // throws on the second call, whereas NeoForge keeps its registrations per phase.
        if (PAYLOADS.containsKey(id)) throw new IllegalStateException("Payload " + id + " is already registered");
        PAYLOADS.put(id, registration);
    }

    /** The registration for a payload id, or null (stand-in host helper for feeding payloads). */
    public static synchronized Registration registration(ResourceLocation id) {
        return PAYLOADS.get(id);
    }

    /** A minecraft:register from the other side adds channels to the connection. */
    public static void onMinecraftRegister(Connection connection, Set<ResourceLocation> channels) {
        CHANNELS.computeIfAbsent(connection, c -> Collections.synchronizedSet(new HashSet<>())).addAll(channels);
    }

    public static boolean hasChannel(ICommonPacketListener listener, ResourceLocation id) {
        // Only channels added by minecraft:register count here, whereas NeoForge also counts the
        // channels agreed during negotiation.
        Set<ResourceLocation> channels = CHANNELS.get(listener.getConnection());
        return channels != null && channels.contains(id);
    }

    /** Client side: runs the registered handler of a clientbound modded payload. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void handleModdedPayload(ClientCommonPacketListener listener, ClientboundCustomPayloadPacket packet) {
        Registration registration = registration(packet.payload().type().id());
        // The payload's phase is not checked here, whereas NeoForge looks the payload up for the
        // connection's current protocol.
        if (registration == null || registration.flow() == PacketFlow.SERVERBOUND) {
            listener.getConnection().disconnect(net.minecraft.network.chat.Component.literal(
                    "Unknown payload " + packet.payload().type().id()));
            return;
        }
        ((IPayloadHandler) registration.handler()).handle(packet.payload(), new IPayloadContext() {
            @Override
            public ICommonPacketListener listener() {
                return listener;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                Minecraft.getInstance().execute(() -> {
                    try {
                        task.run();
                        done.complete(null);
                    } catch (Throwable failure) {
                        done.completeExceptionally(failure);
                    }
                });
                return done;
            }
        });
    }
}
