// Stand-in for Minecraft's Block: a block type by name, with its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name, Fluid fluid) { this.name = name; this.defaultState = new BlockState(this, fluid.defaultFluidState()); }

    public BlockState defaultBlockState() { return defaultState; }
    @Override public String toString() { return name; }
}
