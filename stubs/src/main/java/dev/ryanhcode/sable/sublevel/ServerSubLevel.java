// Stand-in for Sable's ServerSubLevel.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(ServerLevel level, UUID uniqueId, String name, LevelPlot plot, Pose3d pose) { super(level, uniqueId, name, plot, pose); }

    @Override public ServerLevel getLevel() { return (ServerLevel) super.getLevel(); }
}
