/* Stand-in for DataFixerUpper's codecs: Codec, with only the members the mod and the host use. */
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }
    };

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return ops.get(map, name).flatMap(value -> self.parse(ops, value));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encodeStart(ops, input).flatMap(v -> ops.mergeToMap(prefix, ops.createString(name), v));
            }
        };
    }

    /** A codec of maps whose "typeKey" entry (decoded with this codec) picks the codec for the rest. */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
            Function<? super A, ? extends Codec<? extends E>> codec) {
        Codec<A> self = this;
        // The inner codec always gets the whole map here; DataFixerUpper does that only for codecs
        // built from a MapCodec, and otherwise reads and writes the value under a "value" key.
        return new Codec<>() {
            @Override
            public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                return ops.get(input, typeKey).flatMap(k -> self.parse(ops, k)).flatMap(key -> {
                    Codec<E> inner = (Codec<E>) codec.apply(key);
                    return inner == null ? DataResult.error("Unknown " + typeKey + " " + key) : inner.parse(ops, input);
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E input) {
                A key = type.apply(input);
                Codec<E> inner = (Codec<E>) codec.apply(key);
                return inner.encodeStart(ops, input).flatMap(map -> self.encodeStart(ops, key)
                        .flatMap(k -> ops.mergeToMap(map, ops.createString(typeKey), k)));
            }
        };
    }
}
