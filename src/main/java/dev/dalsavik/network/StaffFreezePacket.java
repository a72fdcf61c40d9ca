/*
 * Carries one icon change for one sub-level: its UUID, the world position the icon sits at, and
 * whether it was frozen or thawed. The record's private buffer constructor and write method form
 * the stream codec, so one side reads exactly what the other writes.
 */
package dev.dalsavik.network;

import dev.dalsavik.FreezeStaffMod;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client: a sub-level was frozen ({@code frozen = true}) or thawed at the given world
 * position, so the client adds or drops its icon.
 */
public record StaffFreezePacket(UUID subLevelId, double x, double y, double z, boolean frozen) implements CustomPacketPayload {

    public static final Type<StaffFreezePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(FreezeStaffMod.MOD_ID, "staff_freeze"));

    /**
     * ofMember pairs the instance writer with the buffer constructor used as the reader.
     */
    public static final StreamCodec<FriendlyByteBuf, StaffFreezePacket> STREAM_CODEC =
            StreamCodec.ofMember(StaffFreezePacket::write, StaffFreezePacket::new);

    private StaffFreezePacket(final FriendlyByteBuf buf) {
        // The reads must follow write's order exactly: UUID, x, y, z, then the flag. Reordering
        // either side would shift every field that follows.
        this(buf.readUUID(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readBoolean());
    }

    private void write(final FriendlyByteBuf buf) {
        buf.writeUUID(subLevelId);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeBoolean(frozen);
    }

    @Override
    public Type<StaffFreezePacket> type() {
        return TYPE;
    }
}
