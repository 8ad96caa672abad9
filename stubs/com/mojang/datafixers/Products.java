// Stand-in for DataFixerUpper's Products (not Mojang's code): groups of record fields; inert, for codec declarations only.
package com.mojang.datafixers;

import java.util.function.BiFunction;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;

public interface Products {
    final class P2<F, T1, T2> {
        public P2() {
        }

        public <R> App<F, R> apply(Applicative<F, ?> instance, BiFunction<T1, T2, R> function) {
            return new App<>() {
            };
        }
    }
}
