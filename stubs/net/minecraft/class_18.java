// Stand-in for Minecraft's PersistentState (class_18): saved world data with a dirty flag; class_8645 says how to create and load it.
package net.minecraft;

import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    public void method_80() {
        method_78(true);
    }

    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean method_79() {
        return dirty;
    }

    // Reads a state back from its NBT (a BiFunction in Minecraft; a plain functional interface here so that the
    // mod's raw `new class_8645(X::new, X::fromNbt, null)` compiles).
    @FunctionalInterface
    public interface Loader<T extends class_18> {
        T load(class_2487 nbt, class_7225.class_7874 registries);
    }

    public record class_8645<T extends class_18>(Supplier<T> constructor, Loader<T> deserializer, class_4284 type) {
    }
}
