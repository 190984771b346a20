/*
 * Server-choice menu that draws the shared hub snapshot through HubLayout at a scale that depends
 * on screen size, and maps clicks back into layout coordinates; a left click either changes page
 * or sends the chosen server index and closes.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.hubui.HubLayout;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/** Menu de escolha de servidor do hub. */
public final class HubScreen extends Screen {
    /**
     * Changed only by hit codes of 100 or more.
     */
    private int page;

    public HubScreen() {
        super(Component.literal("StarHaven • Cosmic Nexus"));
    }

    /**
     * Recomputed on each call, so render and mouseClicked use the same scale, and a resize takes
     * effect at once.
     */
    private float scale() {
        return HubLayout.menuScale(width, height);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        float k = scale();
        g.pose().pushPose();
        try {
            g.pose().scale(k, k, 1f);
            HubLayout.menu(new HubCanvas(g), HubPresentation.snapshot, page, (int) (mx / k), (int) (my / k));
        } finally {
            g.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button counts, and only in a social world; any other click passes on.
        if (button != 0 || !LobbyClientSession.social()) return false;
        int hit = HubLayout.hit((int) (mx / scale()), (int) (my / scale()), page);
        // Valores a partir de 100 trocam de página; os demais escolhem um servidor.
        if (hit >= 100) {
            // For example, a hit of 102 selects page 2.
            page = hit - 100;
            return true;
        }
        if (hit >= 0) {
            // The chosen index goes in the last byte.
            PacketDistributor.sendToServer(new HubPresentation.HubPayload(new byte[]{1, 2, (byte) hit}));
            onClose();
            return true;
        }
        return false;
    }

    /**
     * Returning false keeps the game from pausing while the menu is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
