// Stand-in for NeoForge's NetworkRegistry: the registered play channels, and delivery through each one's codec.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import host.Out;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    record Channel(String version, boolean optional, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    private static final Map<CustomPacketPayload.Type<?>, Channel> CHANNELS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, Channel channel) { CHANNELS.put(type, channel); }

    public static boolean isRegistered(CustomPacketPayload.Type<?> type) { return CHANNELS.containsKey(type); }

    public static String describe(CustomPacketPayload.Type<?> type) {
        Channel c = CHANNELS.get(type);
        return c == null ? "none" : type.id() + " version " + c.version() + (c.optional() ? " optional" : " required");
    }

    /** Encodes the payload into a buffer, decodes it again, and hands it to the in-process client's handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        if (!player.connection.hasChannel(payload)) throw new IllegalStateException(player.getScoreboardName() + " has no channel " + payload.type().id());
        Channel channel = CHANNELS.get(payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) channel.codec()).encode(buf, payload);
        Object decoded = channel.codec().decode(buf);
        player.connection.received.add(decoded);
        Out.print("[net] " + player.getScoreboardName() + " <- " + decoded);
        if (player.connection.local) {
            ((IPayloadHandler) channel.handler()).handle(decoded, task -> {
                task.run();
                return CompletableFuture.completedFuture(null);
            });
        }
    }
}
