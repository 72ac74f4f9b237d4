// Replaces DataFixerUpper's MapCodec: here a decoder from a structure's config to the value it builds.
package com.mojang.serialization;

import java.util.function.Function;

public class MapCodec<A> {
    private final Function<Object, ? extends A> decoder;

    public MapCodec(Function<Object, ? extends A> decoder) {
        this.decoder = decoder;
    }

    public A decode(Object input) {
        return decoder.apply(input);
    }
}
