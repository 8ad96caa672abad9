// Stand-in for DataFixerUpper's DataResult (not Mojang's code): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

public final class DataResult<R> {
    private final @Nullable R value;
    private final @Nullable Supplier<String> error;

    private DataResult(@Nullable R value, @Nullable Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * Keeps no partial result, unlike DataFixerUpper, whose error results can carry one.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    /** The value; an error throws IllegalStateException with its message. */
    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error != null ? new DataResult<>(null, error) : success(function.apply(value));
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return error != null ? new DataResult<>(null, error) : function.apply(value);
    }
}
