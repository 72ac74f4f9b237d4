// Stand-in for Minecraft's VanillaDataPackProvider (class_3286): the provider of the built-in data pack.
package net.minecraft;

import java.util.function.Consumer;

public class class_3286 implements class_3285 {
    @Override
    public void method_14453(Consumer<class_3288> profileAdder) {
    }
}
