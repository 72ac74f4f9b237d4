// Stand-in for Minecraft's PlayerEntity (class_1657): profile, inventory (the player's equipment), screen handlers, hunger, cooldowns, abilities.
package net.minecraft;

import java.util.Collection;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

public class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory;
    public final class_1723 field_7498;
    public class_1703 field_7512;
    private final class_1702 hungerManager = new class_1702();
    private final class_1796 itemCooldownManager = new class_1796();
    public int field_7520;
    public int field_7495;
    public float field_7510;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        this(world, profile);
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0f);
    }

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory, world == null || !world.field_9236, this);
        this.field_7512 = field_7498;
    }

    public static class_5132.class_5133 method_26956() {
        return class_1309.method_26827()
                .method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23719, 0.1)
                .method_26867(class_5134.field_23723);
    }

    @Override
    protected class_5132 defaultAttributesStandin() {
        return method_26956().method_26866();
    }

    /** Creative and spectator players take no damage except what bypasses invulnerability. */
    @Override
    public boolean method_5679(class_1282 source) {
        // Game rules that turn off drowning, fall, fire or freeze damage are not checked here,
        // unlike Minecraft's player.
        if ((method_7337() || method_7325()) && !source.method_48789(class_8103.field_42241)) {
            return true;
        }
        return super.method_5679(source);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        itemCooldownManager.method_7903();
        // The inventory's stacks tick (main slots, armour, off hand), as the player's movement tick does in the game.
        java.util.List<class_2371<class_1799>> parts = java.util.List.of(inventory.field_7547, inventory.field_7548, inventory.field_7544);
        for (class_2371<class_1799> part : parts) {
            for (int i = 0; i < part.size(); i++) {
                class_1799 stack = part.get(i);
                if (!stack.method_7960()) stack.method_7917(method_37908(), this, i, part == inventory.field_7547 && inventory.field_7545 == i);
            }
        }
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public String method_5820() {
        return profile.getName();
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    public class_1796 method_7357() {
        return itemCooldownManager;
    }

    /** The player's game mode; a plain player (not on a server) is in survival. */
    public class_1934 gameModeStandin() {
        return class_1934.field_9215;
    }

    public boolean method_7337() {
        return gameModeStandin() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return gameModeStandin() == class_1934.field_9219;
    }

    @Override
    public boolean method_31747() {
        return true;
    }

    public boolean method_7348(class_1664 part) {
        // Every skin layer counts as shown in this stub, unlike Minecraft, which reads the model
        // parts the player chose.
        return true;
    }

    // ---- equipment lives in the inventory ----

    @Override
    public class_1799 method_6118(class_1304 slot) {
        switch (slot) {
            case field_6173:
                return inventory.method_7391();
            case field_6171:
                return inventory.field_7544.get(0);
            case field_48824:
                return class_1799.field_8037;
            default:
                return inventory.field_7548.get(slot.method_5927());
        }
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        class_1799 value = stack == null ? class_1799.field_8037 : stack;
        switch (slot) {
            case field_6173:
                if (class_1661.method_7380(inventory.field_7545)) {
                    inventory.field_7547.set(inventory.field_7545, value);
                }
                break;
            case field_6171:
                inventory.field_7544.set(0, value);
                break;
            case field_48824:
                break;
            default:
                inventory.field_7548.set(slot.method_5927(), value);
        }
    }

    // ---- items ----

    /** Gives a stack: inserted into the inventory, the rest dropped. */
    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        return method_7329(stack, false, retainOwnership);
    }

    /** Drops a stack as an item entity in front of the player (or scattered when throwRandomly). */
    public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack == null || stack.method_7960() || method_37908() == null) {
            return null;
        }
        // retainOwnership is ignored in this stub, unlike Minecraft, where it records the player
        // as the item's thrower.
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        if (throwRandomly) {
            float angle = method_59922().method_43057() * (float) (Math.PI * 2);
            float strength = method_59922().method_43057() * 0.5f;
            item.method_18800(-Math.sin(angle) * strength, 0.2, Math.cos(angle) * strength);
        } else {
            class_243 look = method_5720().method_1021(0.3);
            item.method_18800(look.field_1352, 0.1, look.field_1350);
        }
        method_37908().method_8649(item);
        return item;
    }

    @Override
    protected void method_16077(class_1282 source, boolean causedByPlayer) {
        super.method_16077(source, causedByPlayer);
        method_16078();
    }

    /** Drops the whole inventory (at death). */
    protected void method_16078() {
        // This stub drops everything even when the keepInventory game rule is on, unlike
        // Minecraft.
        inventory.method_7388();
    }

    /** Attacks an entity with the main hand: the attack damage attribute as player-attack damage, then the item's post-hit. */
    public void method_7324(class_1297 target) {
        // Unlike Minecraft, this stub skips the attack cooldown, critical hits, sweeping,
        // knockback and enchantment bonuses.
        method_6114(target);
        float damage = (float) method_26825(class_5134.field_23721);
        class_1799 stack = method_6047();
        boolean hit = target.method_5643(method_48923().method_48802(this), damage);
        if (hit && target instanceof class_1309 living && !stack.method_7960()) {
            stack.method_7909().method_7873(stack, living, this);
        }
    }

    public void method_40126(int riptideTicks, float riptideAttackDamage, class_1799 stack) {
        // The damage and stack are ignored in this stub, unlike Minecraft, which keeps them for
        // the riptide's hit.
        method_40128(riptideTicks);
    }

    // ---- screens and messages ----

    /** Opens a screen: the factory makes the screen handler, which becomes the current one. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        int syncId = nextSyncIdStandin();
        class_1703 handler = factory.createMenu(syncId, inventory, this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        this.field_7512 = handler;
        return OptionalInt.of(syncId);
    }

    private int syncCounter;

    protected int nextSyncIdStandin() {
        syncCounter = syncCounter % 100 + 1;
        return syncCounter;
    }

    public void method_7346() {
        if (field_7512 != field_7498) {
            field_7512.method_7595(this);
        }
        this.field_7512 = field_7498;
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }

    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    /** The recipes unlocked for this player (its recipe book), by identifier. */
    public final java.util.Set<class_2960> unlockedRecipesStandin = new java.util.LinkedHashSet<>();

    /** Unlocks the recipes; returns how many were new. */
    public int method_7254(Collection<?> recipes) {
        int added = 0;
        for (Object recipe : recipes) {
            if (recipe instanceof class_8786<?> entry && unlockedRecipesStandin.add(entry.comp_1932())) added++;
        }
        return added;
    }

    public void method_7255(int levels) {
        this.field_7520 = Math.max(0, field_7520 + levels);
    }

    public void method_7285(int levels) {
        method_7255(-levels);
    }

    public void method_7304(int points) {
        // Points only add to this total here, unlike Minecraft, which also fills the progress bar,
        // raises levels and caps the total at the int maximum.
        this.field_7495 += points;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("SelectedItemSlot", inventory.field_7545);
        nbt.method_10569("XpLevel", field_7520);
        nbt.method_10569("foodLevel", hungerManager.method_7586());
        class_2499 items = new class_2499();
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960() && method_37908() != null) {
                class_2487 entry = (class_2487) stack.method_57358(method_56673());
                entry.method_10569("Slot", i);
                items.add(entry);
            }
        }
        nbt.method_10566("Inventory", items);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        inventory.field_7545 = nbt.method_10550("SelectedItemSlot");
        this.field_7520 = nbt.method_10550("XpLevel");
        if (nbt.method_10545("foodLevel")) {
            hungerManager.method_7580(nbt.method_10550("foodLevel"));
        }
        if (nbt.method_10545("Inventory") && method_37908() != null) {
            inventory.method_5448();
            class_2499 items = nbt.method_10554("Inventory", 10);
            for (int i = 0; i < items.size(); i++) {
                class_2487 entry = items.method_10602(i);
                inventory.method_5447(entry.method_10550("Slot"), class_1799.method_57359(method_56673(), entry));
            }
        }
    }
}
