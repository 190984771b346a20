// Stand-in for Minecraft 1.21.1 (net.minecraft.network.Connection): only what the mods call; not the real class.
package net.minecraft.network;

import java.net.SocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/** A connection with no socket: sent packets are recorded, in order. */
public class Connection {
    private final PacketFlow receiving;
    // Kept in a field: AdmissionClient rewrites SocketAddress fields by reflection.
    private SocketAddress address;
    private final List<Packet<?>> sent = new CopyOnWriteArrayList<>();
    private Component disconnectReason;

    /** The real connection learns its peer from the netty channel; this one is given it. */
    public Connection(PacketFlow receiving, SocketAddress address) {
        this.receiving = receiving;
        this.address = address;
    }

    public PacketFlow getReceiving() {
        return receiving;
    }

    public SocketAddress getRemoteAddress() {
        return address;
    }

    public void send(Packet<?> packet) {
        send(packet, null);
    }

    public void send(Packet<?> packet, PacketSendListener listener) {
        send(packet, listener, true);
    }

    public void send(Packet<?> packet, PacketSendListener listener, boolean flush) {
        if (!isConnected()) return;
        sent.add(packet);
        if (listener != null) listener.onSuccess();
    }

    public boolean isConnected() {
        return disconnectReason == null;
    }

    public void disconnect(Component reason) {
        if (disconnectReason == null) disconnectReason = reason;
    }

    public Component getDisconnectedReason() {
        return disconnectReason;
    }

    /** Stand-in host: the packets sent so far, oldest first. */
    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
