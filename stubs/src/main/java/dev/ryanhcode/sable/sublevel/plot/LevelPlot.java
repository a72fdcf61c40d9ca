// Stand-in for Sable's LevelPlot: a square of chunks in the plot region holding one sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import java.util.ArrayList;
import java.util.List;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    public static final int SIZE_CHUNKS = 4;
    private final Level level;
    private final ChunkPos origin;
    private SubLevel subLevel;
    private BoundingBox3ic boundingBox;

    public LevelPlot(Level level, ChunkPos origin) { this.level = level; this.origin = origin; }

    public SubLevel getSubLevel() { return subLevel; }
    public void setSubLevel(SubLevel subLevel) { this.subLevel = subLevel; updateBoundingBox(); }
    public BoundingBox3ic getBoundingBox() { return boundingBox; }
    public ChunkPos getOrigin() { return origin; }

    public boolean contains(ChunkPos pos) { return pos.x >= origin.x && pos.x < origin.x + SIZE_CHUNKS && pos.z >= origin.z && pos.z < origin.z + SIZE_CHUNKS; }

    /** Recomputes the block bounds from the blocks now in the plot's chunks. */
    public void updateBoundingBox() {
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE}, max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        boolean any = false;
        for (BlockPos p : level.blockPositions()) {
            if (!contains(new ChunkPos(p))) continue;
            any = true;
            int[] c = {p.getX(), p.getY(), p.getZ()};
            for (int i = 0; i < 3; i++) { min[i] = Math.min(min[i], c[i]); max[i] = Math.max(max[i], c[i]); }
        }
        boundingBox = any ? new BoundingBox3i(min[0], min[1], min[2], max[0], max[1], max[2]) : null;
    }

    /** The plot's chunks that hold part of its blocks. */
    public List<PlotChunkHolder> getLoadedChunks() {
        List<PlotChunkHolder> out = new ArrayList<>();
        if (boundingBox == null) return out;
        for (int cx = boundingBox.minX() >> 4; cx <= boundingBox.maxX() >> 4; cx++) {
            for (int cz = boundingBox.minZ() >> 4; cz <= boundingBox.maxZ() >> 4; cz++) {
                ChunkPos pos = new ChunkPos(cx, cz);
                out.add(new PlotChunkHolder(pos, new LevelChunk(level, pos)));
            }
        }
        return out;
    }
}
