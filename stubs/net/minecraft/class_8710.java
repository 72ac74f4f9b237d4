// Stand-in for Minecraft's CustomPayload (class_8710): a mod payload names its type id; codecOf builds its codec.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** codecOf(value-first encoder, decoder) */
    static <B extends class_2540, T extends class_8710> class_9139<B, T> method_56484(BiConsumer<T, B> encoder, Function<B, T> decoder) {
        return class_9139.method_56438(encoder, decoder);
    }

    /** Id: a payload type's identifier (equal ids are the same type). */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
