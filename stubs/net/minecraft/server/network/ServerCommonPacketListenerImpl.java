// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ServerCommonPacketListenerImpl): only what the mods call; not the real class.
package net.minecraft.server.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerCommonPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.thread.ReentrantBlockableEventLoop;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public abstract class ServerCommonPacketListenerImpl implements ServerCommonPacketListener {
    protected final MinecraftServer server;
    protected final Connection connection;
    private final int latency;

    public ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.latency = cookie.latency();
    }

    /** Keep-alive round trips set this in the real game; the stand-in keeps the value from the login cookie. */
    public int latency() {
        return latency;
    }

    @Override
    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    @Override
    public void send(CustomPacketPayload payload) {
        send(new ClientboundCustomPayloadPacket(payload));
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    public ReentrantBlockableEventLoop<?> getMainThreadEventLoop() {
        return server;
    }

    /** Runs the handler registered for a modded payload from the client (NeoForge's NetworkRegistry routing). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleCustomPayload(ServerboundCustomPayloadPacket packet) {
        NetworkRegistry.Registration registration = NetworkRegistry.registration(packet.payload().type().id());
        if (registration == null || registration.flow() == PacketFlow.CLIENTBOUND) {
            disconnect(Component.literal("Unknown payload " + packet.payload().type().id()));
            return;
        }
        ((IPayloadHandler) registration.handler()).handle(packet.payload(), new IPayloadContext() {
            @Override
            public ICommonPacketListener listener() {
                return ServerCommonPacketListenerImpl.this;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                return server.submit(task);
            }
        });
    }

    public boolean isAcceptingMessages() {
        return connection.isConnected();
    }

    /**
     * Unlike Minecraft, which first sends the client a disconnect packet and then runs the
     * disconnection handling on the server thread, this stub closes the connection and calls
     * onDisconnect at once, on the caller's thread.
     */
    public void disconnect(Component reason) {
        connection.disconnect(reason);
        onDisconnect(reason);
    }

    @Override
    public void onDisconnect(DisconnectionDetails details) {
        onDisconnect(details.reason());
    }

    protected void onDisconnect(Component reason) {
    }
}
