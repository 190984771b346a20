package br.com.lorrotra.network;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import standin.Fml;

/** Shared steps of the network client UI tests: join a server with or without the portal login Request. */
final class NetworkUi {
    private NetworkUi() {
    }

    /**
     * Joins as the program does: on a network server the login Request reaches the registered handler in
     * the configuration phase, then the play login (LoggingIn) follows.
     */
    static Minecraft join(String address, boolean network) {
        // The client is booted on every join.
        Fml.bootClient();
        Minecraft mc = Minecraft.getInstance();
        ServerAddress server = ServerAddress.parseString(address);
        // Only a network join gets the Request, with a fresh random UUID string, through its own
        // listener for the same host and port before connecting.
        if (network) new ClientPacketListener(mc, new Connection(PacketFlow.CLIENTBOUND, new InetSocketAddress(server.getHost(), server.getPort())))
                .handleCustomPayload(new ClientboundCustomPayloadPacket(new NetworkAuth.Request("Dev", UUID.randomUUID().toString())));
        // NetworkChatFrameTest expects this server name upper-cased in the chat frame.
        ConnectScreen.startConnecting(new TitleScreen(), mc, server, new ServerData("ATM10 Sky", address, ServerData.Type.OTHER), false, null);
        return mc;
    }

    static List<Packet<?>> sent() {
        // Packets recorded on the current client connection, oldest first.
        return Minecraft.getInstance().getConnection().getConnection().sentPackets();
    }

    static Packet<?> lastSent() {
        // Throws if nothing has been sent yet.
        return sent().get(sent().size() - 1);
    }

    /**
     * A new graphics on each call, so its drawn list holds only one render.
     */
    static GuiGraphics graphics() {
        Minecraft mc = Minecraft.getInstance();
        return new GuiGraphics(mc, mc.renderBuffers().bufferSource());
    }

    /**
     * Renders the open screen; there must be one.
     */
    static GuiGraphics frame() {
        GuiGraphics g = graphics();
        Minecraft.getInstance().screen.render(g, 0, 0, 0f);
        return g;
    }

    /** Clicks the middle of the last drawn text equal to the given one. */
    static boolean click(String text, int button) {
        // Only TEXT draws count, and the last match wins, so the topmost copy of a label is
        // clicked.
        GuiGraphics.Drawn d = frame().drawn().stream()
            .filter(x -> x.kind() == GuiGraphics.Kind.TEXT && text.equals(x.text())).reduce((a, b) -> b)
            .orElseThrow(() -> new AssertionError("not drawn: " + text));
        // Clicks the centre of that text's box.
        return Minecraft.getInstance().screen.mouseClicked(d.x() + d.width() / 2.0, d.y() + d.height() / 2.0, button);
    }
}
