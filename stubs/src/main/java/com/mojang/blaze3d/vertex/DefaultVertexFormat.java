// Stand-in for Mojang's DefaultVertexFormat.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Names only; Mojang's formats also list their elements.
     */
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color");
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap");
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("new_entity");
}
