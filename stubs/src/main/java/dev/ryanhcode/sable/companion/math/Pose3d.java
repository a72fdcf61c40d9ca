// Stand-in for Sable's Pose3d: places a sub-level's plot in the world (world = position + orientation * scale * (local - rotationPoint)).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Vector3d rotationPoint = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d scale = new Vector3d(1, 1, 1);

    @Override public Vector3d position() { return position; }
    @Override public Vector3d rotationPoint() { return rotationPoint; }
    @Override public Quaterniond orientation() { return orientation; }
    @Override public Vector3d scale() { return scale; }

    public Vector3d transformPosition(Vector3d local) { return orientation.transform(local.sub(rotationPoint).mul(scale)).add(position); }
    public Vector3d transformPositionInverse(Vector3d world) { return orientation.transformInverse(world.sub(position)).div(scale).add(rotationPoint); }
}
