// Stand-in for Minecraft's BlockModelShaper: a block's particle sprite (here a blank placeholder covering the atlas).
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    public TextureAtlasSprite getParticleIcon(BlockState state) { return new TextureAtlasSprite(0f, 1f, 0f, 1f); }
}
