// Stand-in for Minecraft's ClientLevel: the client's view of a dimension (in this one-process host it shares the server level's blocks).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true, server.sharedBlocks());
        this.server = server;
    }

    @Override public long getGameTime() { return server.getGameTime(); }
}
