// Stand-in for Minecraft's Direction: the six block faces with their axis and unit step.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y, AxisDirection.NEGATIVE), UP(0, 1, 0, Axis.Y, AxisDirection.POSITIVE),
    NORTH(0, 0, -1, Axis.Z, AxisDirection.NEGATIVE), SOUTH(0, 0, 1, Axis.Z, AxisDirection.POSITIVE),
    WEST(-1, 0, 0, Axis.X, AxisDirection.NEGATIVE), EAST(1, 0, 0, Axis.X, AxisDirection.POSITIVE);

    private final int stepX, stepY, stepZ;
    private final Axis axis;
    private final AxisDirection axisDirection;

    Direction(int x, int y, int z, Axis axis, AxisDirection dir) { stepX = x; stepY = y; stepZ = z; this.axis = axis; axisDirection = dir; }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    public Axis getAxis() { return axis; }
    public AxisDirection getAxisDirection() { return axisDirection; }

    public enum Axis { X, Y, Z }

    public enum AxisDirection { POSITIVE, NEGATIVE }
}
