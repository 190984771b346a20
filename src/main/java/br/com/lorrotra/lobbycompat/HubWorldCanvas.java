/*
 * Draws hub layout primitives into the current world-space pose as textured quads and text, lit at
 * full brightness. Each primitive is flushed right away and pushed slightly forward, so later
 * calls appear on top of earlier ones.
 */
package br.com.lorrotra.lobbycompat;

import br.com.lorrotra.hubui.HubLayout;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

final class HubWorldCanvas implements HubLayout.Canvas {
    private final PoseStack pose;
    /**
     * Depth offset added before each quad or text draw. It only grows over this instance's life,
     * so a new canvas starts again at 0.
     */
    private float layer;

    HubWorldCanvas(PoseStack pose) {
        this.pose = pose;
    }

    /**
     * Builds one quad from a copy of the current pose matrix, so the caller's pose stack is left
     * untouched. The buffer is flushed at once so draw order matches call order.
     */
    private void quad(ResourceLocation texture, int x, int y, int w, int h, int color) {
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        RenderType type = RenderType.entityTranslucent(texture);
        VertexConsumer v = buffers.getBuffer(type);
        // Each draw moves 0.02 further along Z, so overlapping shapes do not z-fight. For example,
        // the third primitive drawn sits at 0.06.
        Matrix4f matrix = new Matrix4f(pose.last().pose()).translate(0f, 0f, layer += 0.02f);
        // The vertices run top-left, bottom-left, bottom-right, top-right, with UVs spanning the
        // whole texture.
        v.addVertex(matrix, x, y, 0f).setColor(color).setUv(0f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 0f, 1f);
        v.addVertex(matrix, x, y + h, 0f).setColor(color).setUv(0f, 1f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 0f, 1f);
        v.addVertex(matrix, x + w, y + h, 0f).setColor(color).setUv(1f, 1f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 0f, 1f);
        v.addVertex(matrix, x + w, y, 0f).setColor(color).setUv(1f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(0xF000F0).setNormal(0f, 0f, 1f);
        buffers.endBatch(type);
    }

    @Override
    public void rect(int x, int y, int w, int h, int c) {
        quad(ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/ui/white.png"), x, y, w, h, c);
    }

    @Override
    public void box(int x, int y, int w, int h, int c, int e) {
        // The fill is drawn first and the four 1-pixel edges go over it. With h=4, the bottom edge
        // is at y+3.
        rect(x, y, w, h, c);
        rect(x, y, w, 1, e);
        rect(x, y + h - 1, w, 1, e);
        rect(x, y, 1, h, e);
        rect(x + w - 1, y, 1, h, e);
    }

    @Override
    public void image(String n, int x, int y, int w, int h) {
        // The image is drawn with an opaque white tint, so the texture keeps its own colors.
        quad(ResourceLocation.fromNamespaceAndPath("infinitylobbycompat", "textures/ui/" + n + ".png"), x, y, w, h, 0xFFFFFFFF);
    }

    @Override
    public void text(String s, int x, int y, int c) {
        Minecraft mc = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        pose.pushPose();
        pose.translate(0f, 0f, layer += 0.02f);
        // Text is drawn without a shadow at full-bright light. The push/pop keeps the depth offset
        // out of the caller's pose.
        mc.font.drawInBatch(s, x, y, c, false, pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        buffers.endBatch();
        pose.popPose();
    }

    @Override
    public String trim(String s, int w) {
        return Minecraft.getInstance().font.plainSubstrByWidth(s, w);
    }
}
