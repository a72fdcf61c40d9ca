// Stand-in for Minecraft's BlockPos: an integer block position, with a mutable variant.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos {
    private int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public BlockPos immutable() { return this; }
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos above() { return offset(0, 1, 0); }

    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    /**
     * Prints [x, y, z], unlike Minecraft's BlockPos, whose toString gives BlockPos{x=.., y=..,
     * z=..}.
     */
    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos set(int x, int y, int z) { ((BlockPos) this).x = x; ((BlockPos) this).y = y; ((BlockPos) this).z = z; return this; }
        public MutableBlockPos setWithOffset(BlockPos p, Direction d) { return set(p.getX() + d.getStepX(), p.getY() + d.getStepY(), p.getZ() + d.getStepZ()); }
        @Override public BlockPos immutable() { return new BlockPos(getX(), getY(), getZ()); }
    }
}
