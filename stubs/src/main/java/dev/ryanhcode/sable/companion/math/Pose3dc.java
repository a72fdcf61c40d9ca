// Stand-in for Sable's read-only pose: position, rotation point, orientation and scale.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();
    Vector3dc rotationPoint();
    Quaterniondc orientation();
    Vector3dc scale();
}
