// Stand-in for Minecraft's ItemRenderer: writes a model's quads.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class ItemRenderer {
    /**
     * Ignores noEntity and withGlint, returning the plain buffer; Minecraft layers an
     * enchantment-glint buffer when withGlint is true.
     */
    public static VertexConsumer getFoilBufferDirect(MultiBufferSource buffers, RenderType renderType, boolean noEntity, boolean withGlint) { return buffers.getBuffer(renderType); }

    public void renderModelLists(BakedModel model, ItemStack stack, int light, int overlay, PoseStack poseStack, VertexConsumer buffer) {
        RandomSource random = RandomSource.create();
        for (Direction side : Direction.values()) for (BakedQuad quad : model.getQuads(null, side, random)) buffer.putBulkData(poseStack.last(), quad, 1, 1, 1, 1, light, overlay);
        for (BakedQuad quad : model.getQuads(null, null, random)) buffer.putBulkData(poseStack.last(), quad, 1, 1, 1, 1, light, overlay);
    }
}
