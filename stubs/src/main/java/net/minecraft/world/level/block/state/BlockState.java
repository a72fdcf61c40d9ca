// Stand-in for Minecraft's BlockState: a block with the fluid it holds.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final FluidState fluidState;

    public BlockState(Block block, FluidState fluidState) { this.block = block; this.fluidState = fluidState; }

    public Block getBlock() { return block; }
    /**
     * Only Blocks.AIR counts; Minecraft also counts cave and void air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public FluidState getFluidState() { return fluidState; }
    @Override public String toString() { return block.toString(); }
}
