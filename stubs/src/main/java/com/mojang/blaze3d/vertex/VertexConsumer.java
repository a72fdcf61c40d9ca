// Stand-in for Mojang's VertexConsumer: vertices with their elements.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int r, int g, int b, int a);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setOverlay(int overlay);
    VertexConsumer setLight(int light);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        org.joml.Vector3f p = pose.transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(p.x, p.y, p.z);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) { return setColor((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)); }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        org.joml.Vector3f n = pose.normal().transform(new org.joml.Vector3f(x, y, z));
        return setNormal(n.x, n.y, n.z);
    }

    /**
     * Writes four vertices with UV (0, 0) and the face's normal; Mojang's version takes UVs and
     * shading from the baked vertex data.
     */
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a, int light, int overlay) {
        float[] v = quad.vertices();
        for (int i = 0; i < 4; i++) {
            addVertex(pose.pose(), v[i * 3], v[i * 3 + 1], v[i * 3 + 2]).setColor(r, g, b, a).setUv(0, 0).setOverlay(overlay).setLight(light)
                .setNormal(pose, quad.direction().getStepX(), quad.direction().getStepY(), quad.direction().getStepZ());
        }
    }
}
