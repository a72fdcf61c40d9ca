// Stand-in for Mojang's Tesselator: hands out immediate-mode builders.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();

    public static Tesselator getInstance() { return INSTANCE; }

    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) { return new BufferBuilder(new ByteBufferBuilder(256), mode, format); }
}
