// Stand-in for Minecraft's ClientboundBlockUpdatePacket: a block's current state, re-sent to a client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class ClientboundBlockUpdatePacket implements Packet<Object> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockGetter level, BlockPos pos) { this.pos = pos; this.blockState = level.getBlockState(pos); }

    public BlockPos getPos() { return pos; }
    public BlockState getBlockState() { return blockState; }
    /**
     * Minecraft's packet has no such toString; this text is what send prints.
     */
    @Override public String toString() { return "block update " + pos + " = " + blockState; }
}
