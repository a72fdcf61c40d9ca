// Stand-in for Minecraft's RenderType: a named draw state (shader, texture, mode, format).
package net.minecraft.client.renderer;

import java.util.Objects;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;

    private RenderType(String name, ResourceLocation texture, VertexFormat.Mode mode, VertexFormat format) { this.name = name; this.texture = texture; this.mode = mode; this.format = format; }

    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType textSeeThrough(ResourceLocation texture) { return new RenderType("text_see_through", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP); }
    public static RenderType eyes(ResourceLocation texture) { return new RenderType("eyes", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType lines() { return new RenderType("lines", null, VertexFormat.Mode.LINES, DefaultVertexFormat.POSITION_COLOR_NORMAL); }
    static RenderType itemEntityTranslucentCull(ResourceLocation texture) { return new RenderType("item_entity_translucent_cull", texture, VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY); }

    public VertexFormat.Mode mode() { return mode; }
    public VertexFormat format() { return format; }

    public void setupRenderState() {
        // Shader and state are tracked by name only, with no GL state changes.
        RenderSystem.setShader(() -> new ShaderInstance("rendertype_" + name));
        RenderSystem.setRenderType(name);
    }

    public void clearRenderState() { RenderSystem.setRenderType("none"); }

    /**
     * Equal by name and texture, since each factory call builds a new instance; Minecraft caches
     * these per texture instead.
     */
    @Override public boolean equals(Object o) { return o instanceof RenderType t && t.name.equals(name) && Objects.equals(t.texture, texture); }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return name; }
}
