// Stand-in for Minecraft's AnvilScreenHandler (class_1706): two input slots (0, 1) and an output slot (2), then the
// player's inventory; taking the output calls onTakeOutput (method_24923), which the mod overrides.
package net.minecraft;

public class class_1706 extends class_1703 {
    /** input (from ForgingScreenHandler) */
    protected final class_1263 field_22480 = new class_1277(2);
    /** output */
    protected final class_1731 field_22479 = new class_1731();
    /** levelCost */
    private final class_3915 field_7770 = class_3915.method_17403();
    protected final class_3914 field_22481;
    protected final class_1657 field_22482;

    public class_1706(int syncId, class_1661 playerInventory, class_3914 context) {
        super(null, syncId);
        this.field_22481 = context;
        this.field_22482 = playerInventory.field_7546;
        method_7621(new class_1735(field_22480, 0, 27, 47));
        method_7621(new class_1735(field_22480, 1, 76, 47));
        method_7621(new class_1735(field_22479, 0, 134, 47) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return false;
            }

            @Override
            public void method_7667(class_1657 player, class_1799 stack) {
                method_24923(player, stack);
            }
        });
        for (int i = 0; i < 27; i++) method_7621(new class_1735(playerInventory, i + 9, 8 + (i % 9) * 18, 84 + (i / 9) * 18));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(playerInventory, i, 8 + i * 18, 142));
    }

    /** onTakeOutput: the inputs are used up. */
    protected void method_24923(class_1657 player, class_1799 stack) {
        // Minecraft charges the level cost and may damage the anvil here, and takes the repair
        // amount from the second input; this stub charges no levels, leaves the anvil alone and
        // takes one item from the second input.
        field_22480.method_5447(0, class_1799.field_8037);
        field_22480.method_5434(1, 1);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        if (index < 0 || index >= field_7761.size()) return class_1799.field_8037;
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        boolean moved = index < 3 ? method_7616(stack, 3, 39, true) : method_7616(stack, 0, 2, false);
        if (!moved) return class_1799.field_8037;
        slot.method_7673(stack.method_7960() ? class_1799.field_8037 : stack);
        if (index == 2) slot.method_7667(player, original);
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Always true in this stub, where Minecraft checks that the player is still near the
        // anvil.
        return true;
    }
}
