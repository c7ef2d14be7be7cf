// Stand-in for the host class net.minecraft.client.renderer.MultiBufferSource: only what the mod uses (see README, stubs/).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    /** Host buffer source: records each requested pass (render type and texture) and what was drawn into it. */
    class Recorder implements MultiBufferSource {
        public final List<Pass> passes = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            Pass pass = new Pass(renderType);
            passes.add(pass);
            return pass;
        }
    }

    class Pass implements VertexConsumer {
        public final RenderType renderType;
        public int vertices;
        public final List<Vector4f> positions = new ArrayList<>();

        Pass(RenderType renderType) {
            this.renderType = renderType;
        }

        /**
         * Only the transformed position and the vertex count are kept, and colour, UV, overlay,
         * light and normal are dropped, unlike a real buffer, which writes all of them into the
         * vertex data.
         */
        @Override
        public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
            positions.add(matrix.transform(new Vector4f(x, y, z, 1.0F)));
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_86008_(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer m_85969_(int light) {
            return this;
        }

        @Override
        public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
            return this;
        }

        @Override
        public void m_5752_() {
            vertices++;
        }
    }
}
