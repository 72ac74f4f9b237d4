// Stand-in for Minecraft's CreativeInventoryScreen (class_481): the creative inventory screen and its screen handler.
package net.minecraft;

public class class_481 extends class_437 {
    private final class_481.class_483 handler;

    public class_481(class_1657 player) {
        super(class_2561.method_43471("container.creative"));
        this.handler = new class_481.class_483(player);
    }

    public class_481.class_483 method_17577() {
        return handler;
    }

    /** The creative screen's handler: no slots of its own here, nothing moves on shift-click. */
    public static class class_483 extends class_1703 {
        public class_483(class_1657 player) {
            super(null, 0);
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        @Override
        public boolean method_7597(class_1657 player) {
            return true;
        }
    }
}
