// Stand-in for Minecraft's Vec3: an immutable double vector.
package net.minecraft.world.phys;

public class Vec3 {
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public Vec3 normalize() { double l = Math.sqrt(x * x + y * y + z * z); return l < 1e-4 ? new Vec3(0, 0, 0) : scale(1 / l); }
    public double distanceToSqr(Vec3 o) { double dx = o.x - x, dy = o.y - y, dz = o.z - z; return dx * dx + dy * dy + dz * dz; }

    /**
     * Rounds to two decimals; Minecraft's Vec3 prints each coordinate in full.
     */
    @Override public String toString() { return String.format("(%.2f, %.2f, %.2f)", x, y, z); }
}
