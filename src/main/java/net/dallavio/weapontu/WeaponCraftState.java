/*
 * Keeps a per-save set of player-and-weapon craft records, plus the shared weapon settings held in
 * static fields of WeaponTuState, and converts both to and from NBT. get resolves the overworld's
 * state manager, which either loads the saved compound through fromNbt or builds a fresh instance
 * through the constructor; both paths first reset the static settings to defaults. markCrafted and
 * unmarkCrafted flag the state dirty, so the next save calls method_75, which writes the set and
 * the current static settings together. Because the settings are static, the last state
 * constructed or loaded decides them for the whole process.
 */
package net.dallavio.weapontu;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_18;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_26;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public class WeaponCraftState extends class_18 {
    /**
     * Key under which the state manager stores this data; get passes it as the lookup key, so a
     * changed value would not find data saved under the old one.
     */
    private static final String KEY = "weapontu_craft_log";

    /**
     * Each entry is the player id and weapon id joined with a colon; for example "p1" and "w1"
     * become "p1:w1". The set makes repeated marks collapse into one entry.
     */
    private final Set<String> craftedEntries = new HashSet<>();

    /**
     * fromNbt also calls this constructor, so every value missing from a saved compound ends up at
     * these defaults rather than at whatever an earlier state left in the static fields.
     */
    public WeaponCraftState() {
        // Reset the shared settings to their defaults.
        WeaponTuState.maxHealthHopliteEnabled = true;
        WeaponTuState.rangedDamageIndicatorEnabled = true;
        WeaponTuState.multipleCraftsEnabled = false;
        WeaponTuState.DISABLED_SOULBOUND_WEAPONS.clear();
        WeaponTuState.DISABLED_SNIFFER_WEAPONS.clear();
        WeaponTuState.DISABLED_CRAFT_WEAPONS.clear();
    }

    public static WeaponCraftState get(class_3218 world) {
        // Resolves to the overworld whenever a server is reachable, so calls from any dimension
        // share one instance; without a server it falls back to the given world.
        class_3218 overworld = world.method_8503() != null
                ? world.method_8503().method_30002()
                : world;
        class_26 manager = overworld.method_17983();
        return manager.method_17924(
            new class_18.class_8645(WeaponCraftState::new, WeaponCraftState::fromNbt, null),
            KEY
        );
    }

    public boolean hasCrafted(String playerUuid, String weaponId) {
        // Matches only the exact joined key, so callers must pass ids in the same form they used
        // with markCrafted.
        return craftedEntries.contains(playerUuid + ":" + weaponId);
    }

    public void markCrafted(String playerUuid, String weaponId) {
        craftedEntries.add(playerUuid + ":" + weaponId);
        // Flags the state dirty so it is written on the next save; adding an entry that is already
        // present still marks it dirty.
        method_80();
    }

    public void unmarkCrafted(String playerUuid, String weaponId) {
        // remove reports whether the entry existed, so removing an unknown pair leaves the state
        // clean.
        if (craftedEntries.remove(playerUuid + ":" + weaponId)) {
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        // Crafted entries are written as a list of string tags under "entries", in the set's
        // iteration order, which is not fixed.
        class_2499 list = new class_2499();
        for (String entry : craftedEntries) {
            list.add(class_2519.method_23256(entry));
        }
        nbt.method_10566("entries", list);
        // The booleans are read from the static fields at save time, so the saved values reflect
        // the settings at that moment, not at load time.
        nbt.method_10556("maxHealthHopliteEnabled", WeaponTuState.maxHealthHopliteEnabled);
        nbt.method_10556("rangedDamageIndicatorEnabled", WeaponTuState.rangedDamageIndicatorEnabled);
        // Marker so that "false" explicit is distinguishable from "missing".
        nbt.method_10556("rangedDamageIndicatorExplicit", true);
        nbt.method_10556("multipleCraftsEnabled", WeaponTuState.multipleCraftsEnabled);

        class_2499 disabledList = new class_2499();
        // Items are saved as their registry id strings, which fromNbt parses back with
        // method_12829.
        for (class_1792 item : WeaponTuState.DISABLED_SOULBOUND_WEAPONS) {
            disabledList.add(class_2519.method_23256(class_7923.field_41178.method_10221(item).toString()));
        }
        nbt.method_10566("disabledSoulboundWeapons", disabledList);

        class_2499 disabledSnifferList = new class_2499();
        for (class_1792 item : WeaponTuState.DISABLED_SNIFFER_WEAPONS) {
            disabledSnifferList.add(class_2519.method_23256(class_7923.field_41178.method_10221(item).toString()));
        }
        nbt.method_10566("disabledSnifferWeapons", disabledSnifferList);

        class_2499 disabledCraftList = new class_2499();
        for (class_1792 item : WeaponTuState.DISABLED_CRAFT_WEAPONS) {
            disabledCraftList.add(class_2519.method_23256(class_7923.field_41178.method_10221(item).toString()));
        }
        nbt.method_10566("disabledCraftWeapons", disabledCraftList);

        return nbt;
    }

    public static WeaponCraftState fromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        WeaponCraftState state = new WeaponCraftState();
        // A missing "entries" key yields an empty list here, so an empty compound loads with no
        // crafted records.
        class_2499 list = nbt.method_10554("entries", 8);
        for (int i = 0; i < list.size(); i++) {
            state.craftedEntries.add(list.method_10608(i));
        }
        if (nbt.method_10545("maxHealthHopliteEnabled")) {
            WeaponTuState.maxHealthHopliteEnabled = nbt.method_10577("maxHealthHopliteEnabled");
        } else {
            // Missing flag -> enabled.
            WeaponTuState.maxHealthHopliteEnabled = true;
        }
        // rangedDamageIndicator: only respect a value saved together with the
        // explicit marker; otherwise enabled.
        if (nbt.method_10545("rangedDamageIndicatorExplicit")) {
            // For example, a compound holding rangedDamageIndicatorEnabled as false but lacking
            // the marker loads as true.
            WeaponTuState.rangedDamageIndicatorEnabled = nbt.method_10577("rangedDamageIndicatorEnabled");
        } else {
            WeaponTuState.rangedDamageIndicatorEnabled = true;
        }
        // There is no else branch: when the key is absent, the false set by the constructor above
        // stays.
        if (nbt.method_10545("multipleCraftsEnabled")) {
            WeaponTuState.multipleCraftsEnabled = nbt.method_10577("multipleCraftsEnabled");
        }

        // Each list is applied only when its key exists; otherwise the set stays empty from the
        // constructor.
        if (nbt.method_10545("disabledSoulboundWeapons")) {
            WeaponTuState.DISABLED_SOULBOUND_WEAPONS.clear();
            class_2499 disabledList = nbt.method_10554("disabledSoulboundWeapons", 8);
            for (int i = 0; i < disabledList.size(); i++) {
                // Strings that fail to parse give null and are skipped, as are ids that resolve to
                // the air item, so unresolvable entries are dropped without an error.
                class_2960 id = class_2960.method_12829(disabledList.method_10608(i));
                if (id != null) {
                    class_1792 item = class_7923.field_41178.method_10223(id);
                    if (item != class_1802.field_8162) {
                        WeaponTuState.DISABLED_SOULBOUND_WEAPONS.add(item);
                    }
                }
            }
        }

        if (nbt.method_10545("disabledSnifferWeapons")) {
            WeaponTuState.DISABLED_SNIFFER_WEAPONS.clear();
            class_2499 disabledList = nbt.method_10554("disabledSnifferWeapons", 8);
            for (int i = 0; i < disabledList.size(); i++) {
                class_2960 id = class_2960.method_12829(disabledList.method_10608(i));
                if (id != null) {
                    class_1792 item = class_7923.field_41178.method_10223(id);
                    if (item != class_1802.field_8162) {
                        WeaponTuState.DISABLED_SNIFFER_WEAPONS.add(item);
                    }
                }
            }
        }

        if (nbt.method_10545("disabledCraftWeapons")) {
            WeaponTuState.DISABLED_CRAFT_WEAPONS.clear();
            class_2499 disabledList = nbt.method_10554("disabledCraftWeapons", 8);
            for (int i = 0; i < disabledList.size(); i++) {
                class_2960 id = class_2960.method_12829(disabledList.method_10608(i));
                if (id != null) {
                    class_1792 item = class_7923.field_41178.method_10223(id);
                    if (item != class_1802.field_8162) {
                        WeaponTuState.DISABLED_CRAFT_WEAPONS.add(item);
                    }
                }
            }
        }

        return state;
    }
}
