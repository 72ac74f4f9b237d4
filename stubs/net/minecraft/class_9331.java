// Stand-in for Minecraft's ComponentType (class_9331): the key of one kind of item data component, with the
// way its values are written to and read from NBT (types without one are not saved).
package net.minecraft;

import java.util.function.BiFunction;

public final class class_9331<T> {
    private final class_2960 id;
    private final BiFunction<T, class_7225.class_7874, class_2520> encoder;
    private final BiFunction<class_2520, class_7225.class_7874, T> decoder;

    public class_9331(class_2960 id) {
        this(id, null, null);
    }

    public class_9331(class_2960 id, BiFunction<T, class_7225.class_7874, class_2520> encoder,
            BiFunction<class_2520, class_7225.class_7874, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public class_2960 id() {
        return id;
    }

    /** Whether values of this type are saved with the stack. */
    public boolean persistent() {
        return encoder != null && decoder != null;
    }

    @SuppressWarnings("unchecked")
    public class_2520 encode(Object value, class_7225.class_7874 registries) {
        return encoder.apply((T) value, registries);
    }

    public T decode(class_2520 nbt, class_7225.class_7874 registries) {
        return decoder.apply(nbt, registries);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
