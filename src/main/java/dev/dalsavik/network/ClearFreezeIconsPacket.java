/*
 * Empty payload that tells a client to drop every frozen icon it holds. Because the record has no
 * fields, its wire form carries no data, and the type key alone tells it apart on the channel.
 */
package dev.dalsavik.network;

import dev.dalsavik.FreezeStaffMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: drop every frozen icon (sent on login before the current ones). */
public record ClearFreezeIconsPacket() implements CustomPacketPayload {

    public static final Type<ClearFreezeIconsPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(FreezeStaffMod.MOD_ID, "clear_freeze_icons"));

    /**
     * StreamCodec.unit writes nothing and decodes to this one preallocated instance, so every
     * decoded packet is equal to it.
     */
    public static final StreamCodec<FriendlyByteBuf, ClearFreezeIconsPacket> STREAM_CODEC =
            StreamCodec.unit(new ClearFreezeIconsPacket());

    @Override
    public Type<ClearFreezeIconsPacket> type() {
        return TYPE;
    }
}
