package dev.dalsavik.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends the mod's payloads. The channel is registered optional, so a client without the mod may
 * be connected; it is skipped rather than sent a payload it cannot read.
 */
public final class FreezeNetwork {

    private FreezeNetwork() {
    }

    /** Sends {@code payload} to {@code player} only if that player's connection has its channel. */
    public static void sendIfPresent(final ServerPlayer player, final CustomPacketPayload payload) {
        if (player.connection.hasChannel(payload)) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /** {@link #sendIfPresent} for every player tracking {@code chunk}. */
    public static void sendToTrackingChunk(final ServerLevel level, final ChunkPos chunk, final CustomPacketPayload payload) {
        for (final ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(chunk, false)) {
            sendIfPresent(player, payload);
        }
    }
}
