// Stand-in for Minecraft's LevelChunk: a 16-wide column view onto its level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk implements BlockGetter {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public ChunkPos getPos() { return pos; }
    /**
     * Both bounds are fixed to the overworld's -64 and 320; Minecraft takes them from the
     * dimension.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    @Override public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
}
