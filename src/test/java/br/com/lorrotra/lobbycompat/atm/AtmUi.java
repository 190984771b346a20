package br.com.lorrotra.lobbycompat.atm;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.protocol.Packet;

/** Shared steps of the ATM tests: join a non-lobby server, draw the open screen, click drawn text. */
final class AtmUi {
    private AtmUi() {
    }

    static Minecraft join() {
        Minecraft mc = Minecraft.getInstance();
        ConnectScreen.startConnecting(new TitleScreen(), mc, ServerAddress.parseString("127.0.0.1:25565"),
            new ServerData("ATM10 Sky", "127.0.0.1:25565", ServerData.Type.OTHER), false, null);
        return mc;
    }

    static List<Packet<?>> sent() {
        return Minecraft.getInstance().getConnection().getConnection().sentPackets();
    }

    static Packet<?> lastSent() {
        // Throws when nothing has been sent yet, since index -1 is out of range.
        return sent().get(sent().size() - 1);
    }

    /**
     * Each call renders a new frame, so the result reflects the screen's state at that moment and
     * requires a screen to be open.
     */
    static GuiGraphics frame() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = new GuiGraphics(mc, mc.renderBuffers().bufferSource());
        mc.screen.render(g, 0, 0, 0f);
        return g;
    }

    /** Clicks the middle of the first drawn text equal to the given one. */
    static boolean click(String text) {
        GuiGraphics.Drawn d = frame().drawn().stream()
            .filter(x -> x.kind() == GuiGraphics.Kind.TEXT && text.equals(x.text())).findFirst()
            .orElseThrow(() -> new AssertionError("not drawn: " + text));
        // For a text drawn 40 wide and 10 high at x 100, y 20, the click lands at 120, 25. The
        // return value is the screen's own mouseClicked answer.
        return Minecraft.getInstance().screen.mouseClicked(d.x() + d.width() / 2.0, d.y() + d.height() / 2.0, 0);
    }
}
