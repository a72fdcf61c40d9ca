// Stand-in for Minecraft's ChunkMap: which players track a chunk (those of the level within view distance).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    public static final int VIEW_DISTANCE = 10;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) { this.level = level; }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            if (Math.max(Math.abs(at.x - pos.x), Math.abs(at.z - pos.z)) <= VIEW_DISTANCE) out.add(player);
        }
        return out;
    }
}
