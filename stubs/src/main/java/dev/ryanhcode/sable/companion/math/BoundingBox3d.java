// Stand-in for Sable's BoundingBox3d: a double box that can be grown and tested for overlap.
package dev.ryanhcode.sable.companion.math;

public class BoundingBox3d {
    public double minX, minY, minZ, maxX, maxY, maxZ;

    public BoundingBox3d() {
    }

    public BoundingBox3d(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
    }

    public BoundingBox3d expand(double amount, BoundingBox3d dest) {
        dest.minX = minX - amount; dest.minY = minY - amount; dest.minZ = minZ - amount;
        dest.maxX = maxX + amount; dest.maxY = maxY + amount; dest.maxZ = maxZ + amount;
        return dest;
    }

    public boolean intersects(BoundingBox3d o) {
        return minX <= o.maxX && maxX >= o.minX && minY <= o.maxY && maxY >= o.minY && minZ <= o.maxZ && maxZ >= o.minZ;
    }
}
