// Stand-in for Minecraft's ServerGamePacketListenerImpl (with NeoForge's channel check): a player's connection.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Out;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Whether the player's client has the mod, and so its channels. */
    private final boolean clientHasMod;
    /** Set by the host for the client that runs in this process; its payloads reach the client handlers. */
    public boolean local;
    /** Every payload this client received, as decoded from the wire. */
    public final List<Object> received = new CopyOnWriteArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean clientHasMod) { this.player = player; this.clientHasMod = clientHasMod; }

    public boolean hasChannel(CustomPacketPayload payload) { return clientHasMod && NetworkRegistry.isRegistered(payload.type()); }

    public void send(Packet<?> packet) { Out.print("[net] " + player.getScoreboardName() + " <- " + packet); }
}
