/*
 * Replaces the vanilla title screen with a branded one. When a plain title screen is about to
 * open, the Opening listener swaps it out. init lays out six custom buttons in a two-column grid
 * under the artwork. render stretches the background image over the screen and adds a caption and
 * scaled credits. Escape does not close this screen.
 */
package br.com.lorrotra.lobbycompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.ModListScreen;

public final class InfinityTitleScreen extends Screen {
    private static final ResourceLocation ART =
        ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/ui/main-background.png");

    public InfinityTitleScreen() {
        super(Component.literal("TalteVan • ATM10 Sky"));
    }

    public static void opened(ScreenEvent.Opening event) {
        // Substitui somente o título vanilla exato, não subclasses.
        if (event.getNewScreen() != null && event.getNewScreen().getClass() == TitleScreen.class) {
            event.setNewScreen(new InfinityTitleScreen());
        }
    }

    @Override
    protected void init() {
        // The two 98-pixel columns are separated by a 6-pixel gap and centered. On a 400-wide
        // screen the left column spans 99–197 and the right spans 203–301.
        int colLeft = width / 2 - 101, colRight = width / 2 + 3;
        // The first row is held between mid-screen and 76 px from the bottom. At height 240 this
        // gives max(154, 163)=163 and min(164, 163)=163. Three rows then end at 227, above the
        // caption.
        int startY = Math.min(height - 76, Math.max(height / 2 + 34, Math.round(height * 0.68f)));
        String[] labels = { "Um jogador", "Multijogador", "Mods", "Opções", "Discord", "Sair do jogo" };
        // Actions match labels by index, and the loop runs to labels.length, so both arrays must
        // stay the same length.
        Button.OnPress[] actions = {
            b -> minecraft.setScreen(new SelectWorldScreen(this)),
            b -> minecraft.setScreen(new JoinMultiplayerScreen(this)),
            b -> minecraft.setScreen(new ModListScreen(this)),
            b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)),
            b -> ConfirmLinkScreen.confirmLinkNow(this, "https://discord.gg/example"),
            b -> minecraft.stop()
        };
        for (int i = 0; i < labels.length; i++) {
            // Even indices go left and odd indices go right, and every pair starts a new row 22 px
            // lower. For example, i=3 lands in the right column at startY+22.
            int bx = i % 2 == 0 ? colLeft : colRight, by = startY + (i / 2) * 22;
            addRenderableWidget(new BrandButton(bx, by, labels[i], actions[i]));
        }
    }

    @Override
    public void render(GuiGraphics gui, int mx, int my, float partial) {
        // Stretches the whole 1672×941 source image to the current screen size.
        gui.blit(ART, 0, 0, width, height, 0f, 0f, 1672, 941, 1672, 941);
        super.render(gui, mx, my, partial);
        String caption = "TalteVan • ATM10 To The Sky";
        // The caption is right-aligned 8 px from the edge, but never starts before x=4 when the
        // text is wider than the screen.
        gui.drawString(font, caption, Math.max(4, width - font.width(caption) - 8), height - 12, 0xFFF5F6FA, false);
        String credits = "ATM10 To The Sky — All the Mods | Minecraft — Mojang Studios";
        gui.pose().pushPose();
        gui.pose().scale(0.6f, 0.6f, 1f);
        // The y value is divided by 0.6 to cancel the scale. At height 240, 232/0.6 gives 386,
        // which lands near y=231.6 on screen.
        gui.drawString(font, credits, 6, (int) ((height - 8) / 0.6f), 0xFFC6BED8, false);
        gui.pose().popPose();
    }

    /**
     * Left empty so nothing is drawn behind or over the artwork.
     */
    @Override public void renderBackground(GuiGraphics gui, int mx, int my, float partial) { }
    @Override public boolean shouldCloseOnEsc() { return false; }

    /**
     * A button with a fixed 98×20 size and custom fill, border and label colors.
     */
    private static final class BrandButton extends Button {
        BrandButton(int x, int y, String text, Button.OnPress action) {
            super(x, y, 98, 20, Component.literal(text), action, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics gui, int mx, int my, float partial) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            // Hover or focus swaps the border and label to the highlight color and brightens the
            // fill.
            int edge = isHoveredOrFocused() ? 0xFFFFBC2E : 0xFF7959FF;
            gui.fill(x, y, x + w, y + h, isHoveredOrFocused() ? 0xEE34264F : 0xDD100B1F);
            gui.fill(x, y, x + w, y + 1, edge);
            gui.fill(x, y + h - 1, x + w, y + h, edge);
            gui.fill(x, y, x + 1, y + h, edge);
            gui.fill(x + w - 1, y, x + w, y + h, edge);
            // y+6 roughly centers the label text vertically inside the 20-pixel height.
            gui.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + w / 2, y + 6,
                isHoveredOrFocused() ? 0xFFFFBC2E : 0xFFF5F6FA);
        }
    }
}
