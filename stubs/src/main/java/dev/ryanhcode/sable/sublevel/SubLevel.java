// Stand-in for Sable's SubLevel: a block structure kept in a plot and placed in the world by its pose.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.world.level.Level;

import org.joml.Vector3d;

public abstract class SubLevel {
    private final Level level;
    private final UUID uniqueId;
    private final String name;
    private final LevelPlot plot;
    private final Pose3d pose;
    private final BoundingBox3d boundingBox = new BoundingBox3d();
    private boolean removed;

    protected SubLevel(Level level, UUID uniqueId, String name, LevelPlot plot, Pose3d pose) {
        this.level = level;
        this.uniqueId = uniqueId;
        this.name = name;
        this.plot = plot;
        this.pose = pose;
        plot.setSubLevel(this);
        updateBoundingBox();
    }

    public Level getLevel() { return level; }
    public UUID getUniqueId() { return uniqueId; }
    public String getName() { return name; }
    public LevelPlot getPlot() { return plot; }
    public Pose3d logicalPose() { return pose; }
    public BoundingBox3d boundingBox() { return boundingBox; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }

    /** The world box around the plot's blocks as the pose places them. */
    public void updateBoundingBox() {
        BoundingBox3ic b = plot.getBoundingBox();
        if (b == null) return;
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE}, max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int corner = 0; corner < 8; corner++) {
            Vector3d w = pose.transformPosition(new Vector3d((corner & 1) == 0 ? b.minX() : b.maxX() + 1, (corner & 2) == 0 ? b.minY() : b.maxY() + 1, (corner & 4) == 0 ? b.minZ() : b.maxZ() + 1));
            double[] c = {w.x, w.y, w.z};
            for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], c[i]); max[i] = Math.max(max[i], c[i]); }
        }
        boundingBox.minX = min[0]; boundingBox.minY = min[1]; boundingBox.minZ = min[2];
        boundingBox.maxX = max[0]; boundingBox.maxY = max[1]; boundingBox.maxZ = max[2];
    }

    @Override public String toString() { return name; }
}
