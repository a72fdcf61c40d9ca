// Stand-in for Create Simulated's ServerLevelRopeManager: a level's rope strands.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerLevel;

public class ServerLevelRopeManager {
    private static final Map<ServerLevel, ServerLevelRopeManager> MANAGERS = new ConcurrentHashMap<>();
    private final List<ServerRopeStrand> strands = new CopyOnWriteArrayList<>();

    public static ServerLevelRopeManager getOrCreate(ServerLevel level) { return MANAGERS.computeIfAbsent(level, l -> new ServerLevelRopeManager()); }

    public List<ServerRopeStrand> getAllStrands() { return strands; }
    public void addStrand(ServerRopeStrand strand) { strands.add(strand); }
}
