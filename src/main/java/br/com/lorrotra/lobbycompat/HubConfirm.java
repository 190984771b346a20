/*
 * Shows a confirmation prompt before switching to a pack other than the sky pack. It draws the hub
 * layout's confirm panel, scaled to the window. A left click on the confirm button asks the
 * launcher to switch through HubDestination.request. The connection that is current at
 * construction is recorded, so a click made after the client has reconnected closes the prompt
 * without sending anything. The sent flag blocks a second request.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.hubui.HubLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class HubConfirm extends Screen {
    private final String target;
    private final Object source;
    private boolean sent;

    HubConfirm(String id) {
        super(Component.literal("Trocar de modpack?"));
        // "atm" is normalized to the sky pack id, the same way HubDestination normalizes it.
        this.target = "atm".equals(id) ? "atm10sky" : id;
        this.source = Minecraft.getInstance().getConnection();
    }

    private float scale() {
        return HubLayout.menuScale(width, height);
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float partial) {
        float s = scale();
        gui.pose().pushPose();
        try {
            gui.pose().scale(s, s, 1F);
            // The mouse position is divided by the scale so the layout's hover tests run in
            // unscaled coordinates.
            HubLayout.confirmPack(new HubCanvas(gui), "atm10sky", target, (int) (mx / s), (int) (my / s));
        } finally {
            gui.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || sent) return false;
        // Uses the same unscaling as render. A negative hit means the click missed every button
        // and the event passes on.
        int hit = HubLayout.confirmHit((int) (mx / scale()), (int) (my / scale()));
        if (hit < 0) return false;
        Minecraft mc = Minecraft.getInstance();
        // Any button hit closes the prompt. Only hit 1 goes on to request the switch.
        mc.setScreen(null);
        // Only switch if still on the connection the prompt was opened for
        if (hit == 1 && mc.getConnection() == source && LobbyClientSession.social()) {
            sent = true;
            HubDestination.request(target);
        }
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
