// Stand-in for Mojang's RenderSystem: only the state the mod sets (shader, colour, texture, blend, depth) is kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static ShaderInstance shader;
    private static String renderType = "none";
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }
    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShaderColor(float r, float g, float b, float a) { SHADER_COLOR[0] = r; SHADER_COLOR[1] = g; SHADER_COLOR[2] = b; SHADER_COLOR[3] = a; }
    public static float[] getShaderColor() { return SHADER_COLOR; }

    /** Set by a render type's setup, so retained draws are recorded under it. */
    public static void setRenderType(String name) { renderType = name; }
    public static String renderTypeName() { return renderType; }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }
}
