// Stand-in for Mojang's VertexBuffer: a retained mesh; each draw is recorded under the render type set up for it.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import host.Frame;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    private MeshData mesh;
    private int draws;
    private boolean closed;

    public VertexBuffer(Usage usage) {
    }

    public void bind() {
    }

    public static void unbind() {
    }

    public void upload(MeshData mesh) { this.mesh = mesh; }

    /**
     * Ignores both matrices and the given shader; the draw is logged under the current render type
     * name only.
     */
    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        if (closed || mesh == null) throw new IllegalStateException("drawing a closed or empty vertex buffer");
        draws++;
        Frame.draw(RenderSystem.renderTypeName(), mesh.vertexCount(), mesh.maxColour(), RenderSystem.getShaderColor()[3]);
    }

    public int draws() { return draws; }
    @Override public void close() { closed = true; }

    public enum Usage { STATIC, DYNAMIC }
}
