// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.GuiGraphics): only what the mods call; not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Vector3f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Draws nothing: every call is recorded, in order, with its position in screen (GUI) pixels after the
 * pose transform, so the host can read what a frame showed through drawn() and texts().
 */
public class GuiGraphics {
    public enum Kind { TEXT, FILL, IMAGE, ITEM, TOOLTIP }

    /** One draw call; text is the string (or item name), texture is set for IMAGE. */
    public record Drawn(Kind kind, String text, ResourceLocation texture, int x, int y, int width, int height, int color) {
    }

    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    /**
     * bufferSource is ignored and nothing reaches it, unlike vanilla, which draws through it.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record(Kind.FILL, null, null, x1, y1, x2, y2, color);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // The UV and texture-size arguments are ignored; only the on-screen box and the texture
        // are recorded.
        record(Kind.IMAGE, null, texture, x, y, x + width, y + height, 0xFFFFFFFF);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        record(Kind.TEXT, text, null, x, y, x + font.width(text), y + font.lineHeight, color);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record(Kind.ITEM, stack.getHoverName().getString(), null, x, y, x + 16, y + 16, 0xFFFFFFFF);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Vanilla draws a tooltip box beside the cursor; here a zero-size entry at the mouse point
        // is recorded, with only the item's name.
        record(Kind.TOOLTIP, stack.getHoverName().getString(), null, mouseX, mouseY, mouseX, mouseY, 0xFFFFFFFF);
    }

    private void record(Kind kind, String text, ResourceLocation texture, int x1, int y1, int x2, int y2, int color) {
        Vector3f a = pose.last().pose().transformPosition(x1, y1, 0f, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(x2, y2, 0f, new Vector3f());
        int left = Math.round(Math.min(a.x(), b.x())), top = Math.round(Math.min(a.y(), b.y()));
        drawn.add(new Drawn(kind, text, texture, left, top,
                Math.round(Math.max(a.x(), b.x())) - left, Math.round(Math.max(a.y(), b.y())) - top, color));
    }

    /** Stand-in host: every draw call so far. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** Stand-in host: the drawn strings, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind() == Kind.TEXT).map(Drawn::text).toList();
    }
}
