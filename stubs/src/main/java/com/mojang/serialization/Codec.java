// Stand-in for DataFixerUpper's Codec: only the LONG primitive codec, as a plain marker of the stored type.
package com.mojang.serialization;

public interface Codec<A> {
    Codec<Long> LONG = new Codec<>() {
    };
}
