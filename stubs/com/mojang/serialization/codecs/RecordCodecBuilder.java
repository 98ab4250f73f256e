/* Stand-in for DataFixerUpper's codecs: RecordCodecBuilder, with only the members the mod uses. */
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

/** One part of a record: how to read its value F from a map, and how to write its share of a whole O. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private interface Decoder<F> {
        <T> DataResult<F> decode(DynamicOps<T> ops, T map);
    }

    private interface Encoder<O> {
        <T> DataResult<T> encode(O whole, DynamicOps<T> ops, T prefix);
    }

    private final Decoder<F> decoder;
    private final Encoder<O> encoder;

    private RecordCodecBuilder(Decoder<F> decoder, Encoder<O> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec::decode, new Encoder<>() {
            @Override
            public <T> DataResult<T> encode(O whole, DynamicOps<T> ops, T prefix) {
                return codec.encode(getter.apply(whole), ops, prefix);
            }
        });
    }

    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return new RecordCodecBuilder<>(new Decoder<>() {
            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, T map) {
                return DataResult.success(value);
            }
        }, new Encoder<>() {
            @Override
            public <T> DataResult<T> encode(O whole, DynamicOps<T> ops, T prefix) {
                return DataResult.success(prefix);
            }
        });
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                return record.decoder.decode(ops, map);
            }

            @Override
            public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T prefix) {
                return record.encoder.encode(input, ops, prefix);
            }
        };
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(App<RecordCodecBuilder.Mu<O>, T1> t1,
                App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <A> App<RecordCodecBuilder.Mu<O>, A> stable(A a) {
            return point(a);
        }

        @Override
        public <A> App<RecordCodecBuilder.Mu<O>, A> point(A a) {
            return RecordCodecBuilder.point(a);
        }

        @Override
        public <T, R> App<RecordCodecBuilder.Mu<O>, R> map(Function<? super T, ? extends R> func,
                App<RecordCodecBuilder.Mu<O>, T> ts) {
            RecordCodecBuilder<O, T> part = unbox(ts);
            return new RecordCodecBuilder<>(new Decoder<R>() {
                @Override
                public <D> DataResult<R> decode(DynamicOps<D> ops, D map) {
                    return part.decoder.decode(ops, map).map(func);
                }
            }, part.encoder);
        }

        @Override
        public <A, B, R> App<RecordCodecBuilder.Mu<O>, R> ap2(App<RecordCodecBuilder.Mu<O>, BiFunction<A, B, R>> func,
                App<RecordCodecBuilder.Mu<O>, A> a, App<RecordCodecBuilder.Mu<O>, B> b) {
            RecordCodecBuilder<O, BiFunction<A, B, R>> f = unbox(func);
            RecordCodecBuilder<O, A> pa = unbox(a);
            RecordCodecBuilder<O, B> pb = unbox(b);
            return new RecordCodecBuilder<>(new Decoder<R>() {
                @Override
                public <D> DataResult<R> decode(DynamicOps<D> ops, D map) {
                    // Stops at the first part that fails, while DataFixerUpper decodes every part
                    // and joins all their error messages.
                    return f.decoder.decode(ops, map).flatMap(fn -> pa.decoder.decode(ops, map)
                            .flatMap(va -> pb.decoder.decode(ops, map).map(vb -> fn.apply(va, vb))));
                }
            }, new Encoder<O>() {
                @Override
                public <D> DataResult<D> encode(O whole, DynamicOps<D> ops, D prefix) {
                    return f.encoder.encode(whole, ops, prefix).flatMap(p -> pa.encoder.encode(whole, ops, p))
                            .flatMap(p -> pb.encoder.encode(whole, ops, p));
                }
            });
        }
    }
}
