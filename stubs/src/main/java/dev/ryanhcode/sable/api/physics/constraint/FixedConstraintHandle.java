// Stand-in for Sable's FixedConstraintHandle: valid until removed (or until the physics side drops it).
package dev.ryanhcode.sable.api.physics.constraint;

import host.Out;
import dev.ryanhcode.sable.sublevel.SubLevel;

public class FixedConstraintHandle {
    private final SubLevel subLevel;
    private boolean valid = true;

    public FixedConstraintHandle(SubLevel subLevel) { this.subLevel = subLevel; }

    public SubLevel subLevel() { return subLevel; }
    public boolean isValid() { return valid; }
    public void invalidate() { valid = false; }

    public void remove() {
        valid = false;
        Out.print("[physics] unpinned " + subLevel);
    }
}
