// Stand-in for Minecraft's Level: a dimension's blocks, keyed by position, and its game time.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    /** Shared between a server level and the client level that mirrors it. */
    protected final Map<BlockPos, BlockState> blocks;
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, Map<BlockPos, BlockState> blocks) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.blocks = blocks;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this(dimension, isClientSide, new ConcurrentHashMap<>()); }

    public ResourceKey<Level> dimension() { return dimension; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    /**
     * Unset positions read as air at any height; Minecraft gives void air outside build limits.
     */
    @Override public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    public Map<BlockPos, BlockState> sharedBlocks() { return blocks; }
    public Iterable<BlockPos> blockPositions() { return blocks.keySet(); }
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Ignores flags and always returns true; Minecraft returns false when the state is unchanged.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) blocks.remove(pos.immutable());
        else blocks.put(pos.immutable(), state);
        return true;
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
