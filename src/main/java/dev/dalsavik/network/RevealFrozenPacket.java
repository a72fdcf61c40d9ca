/*
 * Empty payload that starts the client's X-ray reveal. With no fields, the type key under the
 * mod's namespace is the whole message.
 */
package dev.dalsavik.network;

import dev.dalsavik.FreezeStaffMod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: play the X-ray reveal of the frozen structures. */
public record RevealFrozenPacket() implements CustomPacketPayload {

    public static final Type<RevealFrozenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(FreezeStaffMod.MOD_ID, "reveal_frozen"));

    /**
     * Encoding writes no bytes, and every decode yields this same instance.
     */
    public static final StreamCodec<FriendlyByteBuf, RevealFrozenPacket> STREAM_CODEC =
            StreamCodec.unit(new RevealFrozenPacket());

    @Override
    public Type<RevealFrozenPacket> type() {
        return TYPE;
    }
}
