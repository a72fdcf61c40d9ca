// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer (a view over the source) with the game's extra writers.
package net.minecraft.network;

import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID readUUID() { return new UUID(readLong(), readLong()); }
}
