// Stand-in for Minecraft's Item (class_1792): an item kind with its default components (max count, damage,
// rarity, food...) and the hooks that run when a stack of it is used, hit with, ticked or described.
package net.minecraft;

import java.util.List;

public class class_1792 implements class_1935 {
    public static final class_2960 field_8006 = class_2960.method_60656("base_attack_damage");
    public static final class_2960 field_8001 = class_2960.method_60656("base_attack_speed");

    private final class_9323 components;

    public class_1792(class_1793 settings) {
        this.components = settings.build();
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_9323 method_57347() {
        return components;
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? "item.unregistered" : "item." + id.method_12836() + "." + id.method_12832();
    }

    public String method_7866(class_1799 stack) {
        return method_7876();
    }

    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43471(method_7866(stack));
    }

    // --- use ---
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) return class_1271.method_22430(stack);
        boolean canEat = food.comp_2493() || user.method_7337() || user.method_7344().method_7586() < 20;
        if (!canEat) return class_1271.method_22431(stack);
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food == null) return stack;
        // This stub plays no eating sound and emits no game event, both of which Minecraft does
        // when food is finished.
        if (user instanceof class_1657 player) {
            player.method_7344().method_7585(food.comp_2491(), food.comp_2492());
        }
        for (class_4174.class_9423 entry : food.comp_2495()) {
            if (world.method_8409().method_43057() < entry.comp_2497()) user.method_6092(entry.comp_2496());
        }
        if (!(user instanceof class_1657 player && player.method_7337())) stack.method_7934(1);
        return stack;
    }

    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
    }

    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
    }

    public int method_7881(class_1799 stack, class_1309 user) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        return food == null ? 0 : food.method_57295();
    }

    public class_1839 method_7853(class_1799 stack) {
        return stack.method_57826(class_9334.field_50075) ? class_1839.field_8950 : class_1839.field_8952;
    }

    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        return class_1269.field_5811;
    }

    // --- combat and mining ---
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return false;
    }

    /** After the holder broke a block with this item; true when the item took part (e.g. lost durability). */
    public boolean method_7879(class_1799 stack, class_1937 world, class_2680 state, class_2338 pos, class_1309 miner) {
        return false;
    }

    public float method_58404(class_1799 stack, class_2680 state) {
        return 1.0f;
    }

    // --- ticking and crafting ---
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    public void method_54465(class_1799 stack, class_1937 world, class_1657 player) {
    }

    // --- display ---
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    public boolean method_7886(class_1799 stack) {
        return stack.method_7942();
    }

    public boolean method_31567(class_1799 stack) {
        return stack.method_7986();
    }

    public int method_31569(class_1799 stack) {
        int max = stack.method_7936();
        if (max <= 0) return 13;
        return Math.max(0, Math.min(13, Math.round(13.0f - stack.method_7919() * 13.0f / max)));
    }

    public int method_31571(class_1799 stack) {
        int max = stack.method_7936();
        float fraction = max <= 0 ? 1.0f : Math.max(0.0f, (max - stack.method_7919()) / (float) max);
        // green (full) to red (broken)
        int red = Math.round(255 * Math.min(1.0f, 2.0f * (1.0f - fraction)));
        int green = Math.round(255 * Math.min(1.0f, 2.0f * fraction));
        return red << 16 | green << 8;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** Settings: the builder of an item's default components. */
    public static class class_1793 {
        private final class_9323.class_9324 components = class_9323.method_57827().method_57840(class_9334.field_50071, 64)
                .method_57840(class_9334.field_50073, class_1814.field_8906);

        public class_1793 method_7889(int maxCount) {
            components.method_57840(class_9334.field_50071, maxCount);
            return this;
        }

        public class_1793 method_7895(int maxDamage) {
            components.method_57840(class_9334.field_50072, maxDamage);
            components.method_57840(class_9334.field_50071, 1);
            components.method_57840(class_9334.field_49629, 0);
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            components.method_57840(class_9334.field_50073, rarity);
            return this;
        }

        public class_1793 method_19265(class_4174 food) {
            components.method_57840(class_9334.field_50075, food);
            return this;
        }

        public class_1793 method_57348(class_9285 modifiers) {
            components.method_57840(class_9334.field_49636, modifiers);
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.method_57840(type, value);
            return this;
        }

        boolean has(class_9331<?> type) {
            return components.method_57838().method_57832(type);
        }

        class_9323 build() {
            return components.method_57838();
        }
    }

    /** TooltipContext: what a tooltip may consult (the registries). */
    public interface class_9635 {
        /**
         * Minecraft's default context gives null for the registries; this stub gives the shared
         * ones.
         */
        class_9635 field_51353 = () -> class_5455.shared();

        class_7225.class_7874 method_59527();
    }
}
