// Stand-in for Minecraft 1.21.1 (net.minecraft.network.Connection): only what the mods call; not the real class.
package net.minecraft.network;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/**
 * A connection with no socket: sent packets are recorded, in order. A client connection that dials a
 * server listening in this JVM is linked to a server-side end: what one end sends, the other end's
 * packet listener handles at once, and closing one end closes the other.
 */
public class Connection {
    private static final Map<SocketAddress, BiConsumer<Connection, GameProfile>> LISTENING = new ConcurrentHashMap<>();
    private static final AtomicInteger CLIENT_PORTS = new AtomicInteger(50000);
    private Connection peer;
    private PacketListener listener;
    // Kept in a field: AdmissionClient rewrites SocketAddress fields by reflection.
    private SocketAddress address;
    private final List<Packet<?>> sent = new CopyOnWriteArrayList<>();
    private Component disconnectReason;
    private boolean disconnectionHandled;

    /** The real connection learns its peer from the netty channel; this one is given it. */
    public Connection(PacketFlow receiving, SocketAddress address) {
        this.address = address;
    }

    public SocketAddress getRemoteAddress() {
        return address;
    }

    public PacketListener getPacketListener() {
        return listener;
    }

    /** Stand-in host (the real connection sets its listener with each protocol): handles what arrives. */
    public void setListener(PacketListener listener) {
        this.listener = listener;
    }

    /** Stand-in host: a server of this JVM accepts the clients dialling this address (null stops). */
    public static void listen(SocketAddress address, BiConsumer<Connection, GameProfile> accept) {
        if (accept == null) LISTENING.remove(address);
        else LISTENING.put(address, accept);
    }

    /**
     * Stand-in host: links this client connection to a server end (its peer address a loopback port)
     * and hands that end, with the profile the client logs in with, to the server listening on the
     * remote address; false when none listens there.
     */
    public boolean dial(GameProfile profile) {
        BiConsumer<Connection, GameProfile> accept = LISTENING.get(address);
        if (accept == null) return false;
        peer = new Connection(PacketFlow.SERVERBOUND, new InetSocketAddress(InetAddress.getLoopbackAddress(), CLIENT_PORTS.getAndIncrement()));
        peer.peer = this;
        accept.accept(peer, profile);
        return true;
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, PacketSendListener listener) {
        send(packet, listener, true);
    }

    /**
     * The flush flag is ignored and the send listener succeeds at once, whereas Minecraft reports
     * success only after netty has written the packet.
     */
    public void send(Packet<?> packet, PacketSendListener listener, boolean flush) {
        if (!isConnected()) return;
        sent.add(packet);
        if (listener != null) listener.onSuccess();
        if (peer != null && peer.listener != null) handle(packet, peer.listener);
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void handle(Packet<T> packet, PacketListener listener) {
        packet.handle((T) listener);
    }

    public boolean isConnected() {
        return disconnectReason == null;
    }

    public void disconnect(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        if (peer != null && peer.isConnected()) {
            peer.disconnect(reason);
            peer.handleDisconnection();
        }
    }

    /** Once closed, tells its listener, once (the client's connect screen calls it each tick; the peer's end at once). */
    public void handleDisconnection() {
        if (isConnected() || disconnectionHandled || listener == null) return;
        disconnectionHandled = true;
        listener.onDisconnect(new DisconnectionDetails(disconnectReason));
    }

    public Component getDisconnectedReason() {
        return disconnectReason;
    }

    /** Stand-in host: the packets sent so far, oldest first. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
