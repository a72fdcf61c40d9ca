// Stand-in for Mojang's ByteBufferBuilder: the memory a BufferBuilder writes into (here only its initial size).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }

    public int capacity() { return capacity; }
    @Override public void close() {
    }
}
