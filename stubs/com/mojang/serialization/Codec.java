// Stand-in for DataFixerUpper's Codec (not Mojang's code): encodes a value to a serialised form (DynamicOps) and parses it back, with errors as DataResult.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer value) {
            return DataResult.success(ops.createInt(value));
        }

        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getIntValue(input);
        }
    };
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String value) {
            return DataResult.success(ops.createString(value));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A codec whose values must pass the check both ways. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return check.apply(value).flatMap(v -> base.encodeStart(ops, v));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(check);
            }
        };
    }

    /**
     * The name is ignored and the MapCodec reads and writes nothing, unlike DataFixerUpper, where
     * fieldOf stores this codec's value under that key.
     */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>();
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(value -> value >= min && value <= max ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]"));
    }
}
