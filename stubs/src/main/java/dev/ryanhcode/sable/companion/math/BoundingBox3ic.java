// Stand-in for Sable's read-only integer box (inclusive block bounds).
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
    int minX();
    int minY();
    int minZ();
    int maxX();
    int maxY();
    int maxZ();

    default long volume() { return (long) (maxX() - minX() + 1) * (maxY() - minY() + 1) * (maxZ() - minZ() + 1); }
}
