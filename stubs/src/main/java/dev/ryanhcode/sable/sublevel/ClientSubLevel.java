// Stand-in for Sable's ClientSubLevel: the client's copy, drawn at its render pose.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevel extends SubLevel {
    public ClientSubLevel(ClientLevel level, UUID uniqueId, String name, LevelPlot plot, Pose3d pose) { super(level, uniqueId, name, plot, pose); }

    public Pose3dc renderPose() { return logicalPose(); }
}
