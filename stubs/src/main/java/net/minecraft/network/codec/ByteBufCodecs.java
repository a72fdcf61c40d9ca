// Stand-in for Minecraft's ByteBufCodecs: the variable-length long codec.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of((buf, value) -> {
        long v = value;
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }, buf -> {
        long v = 0;
        int shift = 0;
        byte b;
        // No ten-byte read limit here, unlike Minecraft, which throws past it.
        do {
            b = buf.readByte();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    });
}
