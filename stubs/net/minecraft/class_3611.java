// Stand-in for Minecraft's Fluid (class_3611): a fluid kind (its name is its minecraft: id) and its default state.
package net.minecraft;

public class class_3611 {
    private final String name;
    private final class_3610 defaultState;

    public class_3611(String name) {
        this.name = name;
        this.defaultState = new class_3610(this);
    }

    public class_3610 method_15785() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
