// Stand-in for DataFixerUpper's RecordCodecBuilder (not Mojang's code): lets record codecs be declared; inert, nothing encodes through them.
package com.mojang.serialization.codecs;

import java.util.function.Function;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public RecordCodecBuilder() {
    }

    /**
     * The builder function is never run here; DataFixerUpper runs it to assemble the record codec.
     */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return new MapCodec<>();
    }

    public static final class Mu<O> {
        private Mu() {
        }
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {
        public Instance() {
        }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> first, App<Mu<O>, T2> second) {
            return new Products.P2<>();
        }
    }
}
