// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.MultiBufferSource): only what the mods call; not the real class.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Stand-in host: a drawn vertex, in the coordinates its pose gave it. */
    record Vertex(RenderType type, float x, float y, float z, int color) {
    }

    /** Stand-in host: a string the font drew into this source. */
    record Text(String text, float x, float y, float z, int color) {
    }

    /** Records vertices and texts instead of uploading them. */
    class BufferSource implements MultiBufferSource {
        private final List<Vertex> vertices = new ArrayList<>();
        private final List<Text> texts = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return new VertexConsumer() {
                private float x, y, z;

                @Override
                public VertexConsumer addVertex(float vx, float vy, float vz) {
                    x = vx;
                    y = vy;
                    z = vz;
                    return this;
                }

                @Override
                public VertexConsumer setColor(int argb) {
                    // Only setColor records a vertex, with the position the last addVertex gave.
                    vertices.add(new Vertex(renderType, x, y, z, argb));
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setOverlay(int overlay) {
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    return this;
                }

                @Override
                public VertexConsumer setNormal(float nx, float ny, float nz) {
                    return this;
                }
            };
        }

        /**
         * Draws and clears nothing, unlike the real endBatch.
         */
        public void endBatch() {
        }

        public void endBatch(RenderType renderType) {
        }

        /** Stand-in host: texts drawn so far. */
        public List<Text> texts() {
            return texts;
        }
    }
}
