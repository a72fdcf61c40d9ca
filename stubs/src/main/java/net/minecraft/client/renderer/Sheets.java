// Stand-in for Minecraft's Sheets: the translucent item sheet render type.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    public static RenderType translucentItemSheet() { return RenderType.itemEntityTranslucentCull(TextureAtlas.LOCATION_BLOCKS); }
}
