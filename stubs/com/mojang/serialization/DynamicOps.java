/* Stand-in for DataFixerUpper's codecs: DynamicOps, the view of one data format (JSON, NBT...). */
package com.mojang.serialization;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The value under a key of a map. */
    DataResult<T> get(T input, String key);

    /** A copy of the map (or a new map, when given empty()) with the entry added. */
    DataResult<T> mergeToMap(T map, T key, T value);
}
