// Stand-in for Minecraft's ServerChunkCache: holds the chunk map.
package net.minecraft.server.level;

public class ServerChunkCache {
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level) { this.chunkMap = new ChunkMap(level); }
}
