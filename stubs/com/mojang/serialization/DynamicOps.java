// Stand-in for DataFixerUpper 8 (com.mojang.serialization.DynamicOps): only what the mods call; not the real class.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Stand-in: only the constructors of values and convertTo, which codecs use to move between formats. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) { return createNumeric(value); }
    default T createShort(short value) { return createNumeric(value); }
    default T createInt(int value) { return createNumeric(value); }
    default T createLong(long value) { return createNumeric(value); }
    default T createFloat(float value) { return createNumeric(value); }
    default T createDouble(double value) { return createNumeric(value); }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> input);

    T createMap(Map<T, T> map);

    <U> U convertTo(DynamicOps<U> outOps, T input);
}
