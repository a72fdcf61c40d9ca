// Stand-in for Minecraft's ServerPlayer: a player on the server with a connection and a permission level.
package net.minecraft.server.level;

import host.Out;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, Vec3 position, String name, int permissionLevel, boolean clientHasMod) {
        super(level, position, name);
        this.permissionLevel = permissionLevel;
        this.connection = new ServerGamePacketListenerImpl(this, clientHasMod);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        // Prints the message instead of sending it to the client as Minecraft does.
        Out.print("[" + getScoreboardName() + "] " + (actionBar ? "action bar: " : "chat: ") + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getScoreboardName(), position(), serverLevel(), permissionLevel);
    }
}
