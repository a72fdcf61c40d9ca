// Stand-in for Sable's PhysicsPipeline: no simulation; teleports set the pose, constraints are handles, wake-ups are printed.
package dev.ryanhcode.sable.api.physics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import host.Out;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public class PhysicsPipeline {
    private final List<FixedConstraintHandle> constraints = new CopyOnWriteArrayList<>();

    public void resetVelocity(ServerSubLevel subLevel) {
    }

    public void teleport(ServerSubLevel subLevel, Vector3dc position, Quaterniondc orientation) {
        subLevel.logicalPose().position().set(position);
        subLevel.logicalPose().orientation().set(orientation);
        subLevel.updateBoundingBox();
        Out.print(String.format("[physics] teleported %s to (%.1f, %.1f, %.1f)", subLevel, position.x(), position.y(), position.z()));
    }

    public FixedConstraintHandle addConstraint(ServerSubLevel other, ServerSubLevel subLevel, FixedConstraintConfiguration configuration) {
        FixedConstraintHandle handle = new FixedConstraintHandle(subLevel);
        constraints.add(handle);
        Out.print("[physics] pinned " + subLevel);
        return handle;
    }

    public void wakeUp(ServerSubLevel subLevel) { Out.print("[physics] woke " + subLevel); }

    /** Drops every constraint on a sub-level, as the physics side does when its body is rebuilt. */
    public void dropConstraints(SubLevel subLevel) {
        for (FixedConstraintHandle handle : constraints) if (handle.subLevel() == subLevel) handle.invalidate();
        constraints.removeIf(h -> !h.isValid());
    }

    public boolean isPinned(SubLevel subLevel) {
        for (FixedConstraintHandle handle : constraints) if (handle.subLevel() == subLevel && handle.isValid()) return true;
        return false;
    }
}
