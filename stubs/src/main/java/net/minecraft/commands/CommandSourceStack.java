// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which permission level; feedback is printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final String name;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(String name, Vec3 position, ServerLevel level, int permissionLevel) {
        this.name = name;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return level.getServer(); }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }

    /**
     * Prints the message and ignores broadcastToAdmins; Minecraft also relays it to operators when
     * that flag is set.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { Out.print("[" + name + "] " + message.get().getString()); }
    public void sendFailure(Component message) { Out.print("[" + name + "] failed: " + message.getString()); }
}
