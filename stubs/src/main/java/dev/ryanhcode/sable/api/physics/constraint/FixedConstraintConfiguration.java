// Stand-in for Sable's FixedConstraintConfiguration: pins a body at a position and orientation.
package dev.ryanhcode.sable.api.physics.constraint;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public record FixedConstraintConfiguration(Vector3dc position, Vector3dc rotationPoint, Quaterniondc orientation) {
}
