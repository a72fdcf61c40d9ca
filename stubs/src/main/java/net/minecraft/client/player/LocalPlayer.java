// Stand-in for Minecraft's LocalPlayer: the client's player; in the one-process host its hands and position are the server player's.
package net.minecraft.client.player;

import host.Out;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Position and hands come from the server player; messages print, ignoring actionBar, not shown in
 * chat.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.position(), server.getScoreboardName());
        this.server = server;
    }

    @Override public Vec3 position() { return server.position(); }
    @Override public ItemStack getItemInHand(InteractionHand hand) { return server.getItemInHand(hand); }
    @Override public void displayClientMessage(Component message, boolean actionBar) { Out.print("[client] " + message.getString()); }
}
