// Stand-in for Mojang's BufferBuilder: counts the vertices written and keeps the brightest colour channel; build() is null when there are none.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;
    private int maxColour;

    public BufferBuilder(ByteBufferBuilder buffer, VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; }

    public MeshData build() { return vertices == 0 ? null : new MeshData(vertices, maxColour, mode, format); }

    /**
     * Only counts the vertex, with no check, unlike Mojang's, that the previous vertex filled
     * every element of the format.
     */
    @Override public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { maxColour = Math.max(maxColour, Math.max(r, Math.max(g, b))); return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setOverlay(int overlay) { return this; }
    @Override public VertexConsumer setLight(int light) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
