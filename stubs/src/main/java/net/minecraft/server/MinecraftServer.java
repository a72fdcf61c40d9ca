// Stand-in for Minecraft's MinecraftServer: the loaded levels by dimension.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    /**
     * Not a Minecraft method; replaces any level already held for the dimension.
     */
    public void addLevel(ServerLevel level) { levels.put(level.dimension(), level); }
}
