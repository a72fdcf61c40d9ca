// Stand-in for Minecraft's BakedQuad: four corner positions and a facing.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public record BakedQuad(float[] vertices, Direction direction) {
}
