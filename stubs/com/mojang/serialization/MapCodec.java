// Stand-in for DataFixerUpper's MapCodec (not Mojang's code): only a typed marker here; blocks name their codec but nothing serialises through it.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class MapCodec<A> {
    public MapCodec() {
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>();
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>();
    }
}
