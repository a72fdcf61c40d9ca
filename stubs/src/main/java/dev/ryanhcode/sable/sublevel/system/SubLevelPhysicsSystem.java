// Stand-in for Sable's SubLevelPhysicsSystem: one pipeline per server level.
package dev.ryanhcode.sable.sublevel.system;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import net.minecraft.server.level.ServerLevel;

public class SubLevelPhysicsSystem {
    private static final Map<ServerLevel, SubLevelPhysicsSystem> SYSTEMS = new ConcurrentHashMap<>();
    private final ServerLevel level;
    private final PhysicsPipeline pipeline = new PhysicsPipeline();

    public SubLevelPhysicsSystem(ServerLevel level) {
        this.level = level;
        SYSTEMS.put(level, this);
    }

    public static SubLevelPhysicsSystem get(ServerLevel level) { return SYSTEMS.get(level); }

    public ServerLevel getLevel() { return level; }
    public PhysicsPipeline getPipeline() { return pipeline; }
}
