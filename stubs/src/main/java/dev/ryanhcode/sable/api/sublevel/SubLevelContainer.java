// Stand-in for Sable's SubLevelContainer: a level's sub-levels by uuid, their plots in the plot region, box queries and removal observers.
package dev.ryanhcode.sable.api.sublevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class SubLevelContainer {
    /** First chunk of the plot region; plots are laid out along +x from here. */
    public static final int REGION_CHUNK_X = 20_000, REGION_CHUNK_Z = 20_000;
    private static final Map<Level, SubLevelContainer> CONTAINERS = new ConcurrentHashMap<>();

    private final Level level;
    private final Map<UUID, SubLevel> subLevels = new ConcurrentHashMap<>();
    private final List<LevelPlot> plots = new CopyOnWriteArrayList<>();
    private final List<SubLevelObserver> observers = new CopyOnWriteArrayList<>();

    public SubLevelContainer(Level level) {
        this.level = level;
        CONTAINERS.put(level, this);
    }

    public static SubLevelContainer getContainer(Level level) { return level == null ? null : CONTAINERS.get(level); }

    public SubLevel getSubLevel(UUID id) { return subLevels.get(id); }
    public Collection<SubLevel> getAllSubLevels() { return subLevels.values(); }
    public void addObserver(SubLevelObserver observer) { observers.add(observer); }

    public boolean inBounds(BlockPos pos) {
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        return cx >= REGION_CHUNK_X && cz >= REGION_CHUNK_Z && cz < REGION_CHUNK_Z + LevelPlot.SIZE_CHUNKS;
    }

    public LevelPlot getPlot(ChunkPos pos) {
        for (LevelPlot plot : plots) if (plot.contains(pos)) return plot;
        return null;
    }

    public List<SubLevel> queryIntersecting(BoundingBox3d box) {
        List<SubLevel> out = new ArrayList<>();
        for (SubLevel sub : subLevels.values()) if (!sub.isRemoved() && sub.boundingBox().intersects(box)) out.add(sub);
        return out;
    }

    /** The plot at index {@code index} of the region; the same index gives the same plot again, as after a restart. */
    public LevelPlot plot(int index) {
        ChunkPos origin = new ChunkPos(REGION_CHUNK_X + index * LevelPlot.SIZE_CHUNKS, REGION_CHUNK_Z);
        LevelPlot plot = getPlot(origin);
        if (plot == null) plots.add(plot = new LevelPlot(level, origin));
        return plot;
    }

    public void add(SubLevel subLevel) { subLevels.put(subLevel.getUniqueId(), subLevel); }

    public void remove(SubLevel subLevel, SubLevelRemovalReason reason) {
        subLevels.remove(subLevel.getUniqueId());
        plots.remove(subLevel.getPlot());
        subLevel.markRemoved();
        for (SubLevelObserver observer : observers) observer.onSubLevelRemoved(subLevel, reason);
    }

    /** The plot block a world point lies in, for the sub-level raycast; null if none. */
    public BlockPos plotBlockAt(Vec3 world) {
        for (SubLevel sub : subLevels.values()) {
            Vector3d local = sub.logicalPose().transformPositionInverse(new Vector3d(world.x, world.y, world.z));
            BlockPos pos = BlockPos.containing(local.x, local.y, local.z);
            if (sub.getPlot().contains(new ChunkPos(pos)) && !level.getBlockState(pos).isAir()) return pos;
        }
        return null;
    }
}
