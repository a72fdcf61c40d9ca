// Stand-in for Mojang's BufferUploader: an immediate draw with the current shader, recorded in the frame.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import host.Frame;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) { Frame.draw(RenderSystem.getShader().getName(), mesh.vertexCount(), mesh.maxColour(), RenderSystem.getShaderColor()[3]); }
}
