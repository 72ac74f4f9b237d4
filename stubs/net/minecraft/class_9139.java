// Stand-in for Minecraft's PacketCodec (class_9139): encodes a value to a buffer and decodes it back;
// unit, of(encoder, decoder) and the tuple builders that payload records use.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function6;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    /** unit: writes nothing, always decodes to the given value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            public V decode(B buf) {
                return value;
            }

            // This encode writes nothing and ignores the value it is given, while Minecraft's unit
            // codec throws an IllegalStateException when asked to encode a value not equal to the
            // fixed one.
            public void encode(B buf, V v) {
            }
        };
    }

    /** of(value-first encoder, decoder) */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            public void encode(B buf, V value) {
                encoder.accept(value, buf);
            }
        };
    }

    /** ofStatic(buffer-first encoder, decoder) */
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return method_56438((value, buf) -> encoder.accept(buf, value), decoder);
    }

    /** xmap: a codec of another type through two conversions. */
    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return new class_9139<>() {
            public O decode(B buf) {
                return to.apply(self.decode(buf));
            }

            public void encode(B buf, O value) {
                self.encode(buf, from.apply(value));
            }
        };
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1, Function<T1, C> to) {
        return method_56438((value, buf) -> c1.encode(buf, f1.apply(value)), buf -> to.apply(c1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, BiFunction<T1, T2, C> to) {
        return method_56438((value, buf) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
        }, buf -> {
            T1 t1 = c1.decode(buf);
            T2 t2 = c2.decode(buf);
            return to.apply(t1, t2);
        });
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return method_56438((value, buf) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
            c3.encode(buf, f3.apply(value));
        }, buf -> {
            T1 t1 = c1.decode(buf);
            T2 t2 = c2.decode(buf);
            T3 t3 = c3.decode(buf);
            return to.apply(t1, t2, t3);
        });
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, Function4<T1, T2, T3, T4, C> to) {
        return method_56438((value, buf) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
            c3.encode(buf, f3.apply(value));
            c4.encode(buf, f4.apply(value));
        }, buf -> {
            T1 t1 = c1.decode(buf);
            T2 t2 = c2.decode(buf);
            T3 t3 = c3.decode(buf);
            T4 t4 = c4.decode(buf);
            return to.apply(t1, t2, t3, t4);
        });
    }

    static <B, C, T1, T2, T3, T4, T5, T6> class_9139<B, C> method_58025(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5, Function<C, T5> f5,
            class_9139<? super B, T6> c6, Function<C, T6> f6, Function6<T1, T2, T3, T4, T5, T6, C> to) {
        return method_56438((value, buf) -> {
            c1.encode(buf, f1.apply(value));
            c2.encode(buf, f2.apply(value));
            c3.encode(buf, f3.apply(value));
            c4.encode(buf, f4.apply(value));
            c5.encode(buf, f5.apply(value));
            c6.encode(buf, f6.apply(value));
        }, buf -> {
            T1 t1 = c1.decode(buf);
            T2 t2 = c2.decode(buf);
            T3 t3 = c3.decode(buf);
            T4 t4 = c4.decode(buf);
            T5 t5 = c5.decode(buf);
            T6 t6 = c6.decode(buf);
            return to.apply(t1, t2, t3, t4, t5, t6);
        });
    }
}
