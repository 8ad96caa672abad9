// Stand-in for DataFixerUpper's DynamicOps (not Mojang's code): how a codec builds and reads one serialised form (here ints and strings).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T createInt(int value);

    DataResult<Integer> getIntValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);
}
