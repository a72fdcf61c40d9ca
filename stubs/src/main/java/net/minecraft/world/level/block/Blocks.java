// Stand-in for Minecraft's Blocks: the few block types the host builds with.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = new Block("minecraft:air", Fluids.EMPTY);
    public static final Block STONE = new Block("minecraft:stone", Fluids.EMPTY);
    public static final Block OAK_PLANKS = new Block("minecraft:oak_planks", Fluids.EMPTY);
    public static final Block BARRIER = new Block("minecraft:barrier", Fluids.EMPTY);
    public static final Block WATER = new Block("minecraft:water", Fluids.WATER);
}
