// Stand-in for Minecraft's TextureAtlasSprite: a sprite's UV rectangle.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(float u0, float u1, float v0, float v1) {
    public float getU0() { return u0; }
    public float getU1() { return u1; }
    public float getV0() { return v0; }
    public float getV1() { return v1; }
}
