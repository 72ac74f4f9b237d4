/*
 * Decides on the server whether a crafted result may be kept, and gives the same answer without
 * side effects for display. tryAllowCraft runs its checks in a fixed order. First come the results
 * that are always allowed, then per-player caps on certain items held as counters in
 * WeaponTuSavedData. Last, for weapontu items, come the dragon-egg rule, the admin disable list
 * and the server-wide one-craft rule. Counters and the crafted-weapon record are written only
 * after every check for that item has passed, and isCraftingAllowedForDisplay repeats the same
 * checks read-only against the same saved data and WeaponTuState flags.
 */
package net.dallavio.weapontu;

import java.util.Set;

import net.dallavio.weapontu.handler.AriesHandler;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_9334;

public final class CraftEventHandler {

    private static final Set<String> WEAPON_IDS = Set.of(
            "chrono_sword", "domain_sword", "erase_time_clock", "shadow_clone",
            "necro_gauntlet", "hypnosis_staff",
            "wrath_chestplate", "amethyst_leggings", "axolotl_boots",
            "axolot_helm", "excalibur", "excalibur_morgan",
            "blizzard_sword", "explosion_sword",
            "florentilo", "wind_blade",
            "reinforced_elytra",
            "kurumi_gun", "sonic_crossbow", "magma_club", "smelters_pickaxe",
            "vampire_sabre", "dragonflame_catalyst",
            "dragonbreath",
            "arachne_sceptre", "sakura_tessen",
            "random_box"
    );

    private CraftEventHandler() {}

    /**
     * Returns true to let the craft stand and false to refuse it. Every refusal goes through
     * rejectCraft, so a false always comes with a message to the player. All side effects of
     * crafting happen here and not in the display check: counters are incremented, the weapon
     * record is written and successes are broadcast.
     */
    public static boolean tryAllowCraft(class_3222 player, class_1799 result) {
        // An early true for method_7960 means nothing below runs, so no counter or record is
        // touched for such a result.
        if (result.method_7960()) return true;

        class_1792 item = result.method_7909();
        class_2960 id = class_7923.field_41178.method_10221(item);

        // ARIES is always allowed, but the airdrop fires at once and the crafted item is then
        // taken back. The runnable clears ARIES held by method_34255 on the open handler, runs
        // method_29280 over the player's inventory with an ARIES predicate and -1, then calls
        // method_7346.
        if (item == ModItems.ARIES) {
            AriesHandler.triggerAirdrop(player);
            player.field_13995.execute(() -> {
                if (player.field_7512 != null) {
                    if (player.field_7512.method_34255().method_31574(ModItems.ARIES)) {
                        player.field_7512.method_34254(class_1799.field_8037);
                        player.field_7512.method_7623();
                    }
                }
                player.method_31548().method_29280(s -> s.method_31574(ModItems.ARIES), -1, player.field_7498.method_29281());
                player.method_7346();
            });
            return true;
        }

        // A result carrying component field_49631 and named exactly Golden Head is allowed and
        // announced before any limit check. So it never touches a counter, whatever its item.
        if (result.method_57826(class_9334.field_49631) && result.method_7964().getString().equals("Golden Head")) {
            broadcastCraftSuccess(player, "Golden Head");
            return true;
        }

        // Counters live in server-wide saved data, keyed by the player's method_5667 value plus a
        // string such as weapontu:totem.
        WeaponTuSavedData state = WeaponTuSavedData.getServerState(player.field_13995);
        boolean isTu = false;

        // Each capped item follows one pattern: read the counter, refuse at or above the cap,
        // otherwise increment and allow. With a cap of 1 the first craft sees 0 and passes, and
        // the second sees 1 and is refused.
        if (item == class_1802.field_8288) {
            if (!isTu && state.getPlayerCraftCount(player.method_5667(), "weapontu:totem") >= 1) {
                return rejectCraft(player, class_2561.method_43471("message.weapontu.craft.limit_totem"));
            }
            if (!isTu) state.incrementPlayerCraftCount(player.method_5667(), "weapontu:totem");
            broadcastCraftSuccess(player, result.method_7964().getString());
            return true;
        } else if (item == class_1802.field_8782) {
            if (!isTu && state.getPlayerCraftCount(player.method_5667(), "weapontu:anvil") >= 1) {
                return rejectCraft(player, class_2561.method_43471("message.weapontu.craft.limit_anvil"));
            }
            if (!isTu) state.incrementPlayerCraftCount(player.method_5667(), "weapontu:anvil");
            return true;
        } else if (item == class_1802.field_8463) {
            if (result.method_57826(class_9334.field_49631) && result.method_7964().getString().equals("Golden Head")) {
                return true;
            }
            // Two counters are kept for this item and incremented together, and taking their
            // maximum means a higher value in either one counts. With the cap of 2, counts 0 and 1
            // pass (becoming 1 and 2), and a third attempt sees 2 and is refused.
            int gaCount = Math.max(state.getPlayerCraftCount(player.method_5667(), "weapontu:golden_apple"),
                                   state.getPlayerCraftCount(player.method_5667(), "weapontu:light_apple"));
            if (!isTu && gaCount >= 2) {
                return rejectCraft(player, class_2561.method_43471("message.weapontu.craft.limit_golden_apple"));
            }
            if (!isTu) {
                state.incrementPlayerCraftCount(player.method_5667(), "weapontu:golden_apple");
                state.incrementPlayerCraftCount(player.method_5667(), "weapontu:light_apple");
            }
            return true;
        } else if (item == class_1802.field_8547) {
            if (!isTu && state.getPlayerCraftCount(player.method_5667(), "weapontu:trident") >= 1) {
                return rejectCraft(player, class_2561.method_43471("message.weapontu.craft.limit_trident"));
            }
            if (!isTu) state.incrementPlayerCraftCount(player.method_5667(), "weapontu:trident");
            broadcastCraftSuccess(player, result.method_7964().getString());
            return true;
        } else if (item == ModItems.BANDIT_LEGGINGS) {
            if (!isTu && state.getPlayerCraftCount(player.method_5667(), "weapontu:bandit_leggings") >= 1) {
                return rejectCraft(player, class_2561.method_43469("message.weapontu.crafting.limit_reached", 1));
            }
            if (!isTu) state.incrementPlayerCraftCount(player.method_5667(), "weapontu:bandit_leggings");
            broadcastCraftSuccess(player, result.method_7964().getString());
            return true;
        } else if (item == ModItems.SKELETON_LEGGINGS) {
            if (!isTu && state.getPlayerCraftCount(player.method_5667(), "weapontu:skeleton_leggings") >= 1) {
                return rejectCraft(player, class_2561.method_43469("message.weapontu.crafting.limit_reached", 1));
            }
            if (!isTu) state.incrementPlayerCraftCount(player.method_5667(), "weapontu:skeleton_leggings");
            broadcastCraftSuccess(player, result.method_7964().getString());
            return true;
        } else if (item == ModItems.CACTUS_CHESTPLATE) {
            // Same two-counter scheme as the apple branch but with a cap of 1, so a craft recorded
            // under either weapontu:cactus_chestplate or weapontu:cactus_armor blocks the next
            // one.
            int cactusCount = Math.max(state.getPlayerCraftCount(player.method_5667(), "weapontu:cactus_chestplate"),
                                       state.getPlayerCraftCount(player.method_5667(), "weapontu:cactus_armor"));
            if (!isTu && cactusCount >= 1) {
                return rejectCraft(player, class_2561.method_43469("message.weapontu.crafting.limit_reached", 1));
            }
            if (!isTu) {
                state.incrementPlayerCraftCount(player.method_5667(), "weapontu:cactus_chestplate");
                state.incrementPlayerCraftCount(player.method_5667(), "weapontu:cactus_armor");
            }
            broadcastCraftSuccess(player, result.method_7964().getString());
            return true;
        } else if (item == ModItems.COWBOY_BOOTS) {
            if (!isTu && state.getPlayerCraftCount(player.method_5667(), "weapontu:cowboy_boots") >= 1) {
                return rejectCraft(player, class_2561.method_43469("message.weapontu.crafting.limit_reached", 1));
            }
            if (!isTu) state.incrementPlayerCraftCount(player.method_5667(), "weapontu:cowboy_boots");
            broadcastCraftSuccess(player, result.method_7964().getString());
            return true;
        } else if (item == ModItems.TRACKER_PACK) {
            if (!isTu && state.getPlayerCraftCount(player.method_5667(), "weapontu:tracker_pack") >= 1) {
                return rejectCraft(player, class_2561.method_43469("message.weapontu.crafting.limit_reached", 1));
            }
            if (!isTu) state.incrementPlayerCraftCount(player.method_5667(), "weapontu:tracker_pack");
            broadcastCraftSuccess(player, result.method_7964().getString());
            return true;
        } else if (!id.method_12836().equals("weapontu")) {
            return true;
        }

        // These weapontu items skip the dragon-egg, disable and one-craft rules that follow.
        if (item == ModItems.SMELTERS_PICKAXE || item == ModItems.LUMBERJACK_AXE
                || item == ModItems.TEAM_JOIN || item == ModItems.TEAM_INVITE
                || item == ModItems.TEAM_LEAVE || item == ModItems.SUSPICIOUS_SOUP
                || item == ModItems.BANDIT_LEGGINGS || item == ModItems.SKELETON_LEGGINGS
                || item == ModItems.CACTUS_CHESTPLATE || item == ModItems.CYCLONE_CORE || item == ModItems.COWBOY_BOOTS) {
            return true;
        }

        // The full namespaced id string is the key of the server-wide crafted-weapon record, the
        // same key CycloneCrossbowItem writes.
        String weaponIdString = id.toString();

        // While isDragonEggToCrystal is false, these three items are refused if any slot of the
        // open handler holds a field_8301 stack. The identity test on field_7871 skips slots
        // backed by the player's own inventory.
        if (!state.isDragonEggToCrystal()) {
            if (item == ModItems.DRAGON_KATANA || item == ModItems.REINFORCED_ELYTRA || item == ModItems.DRAGONBREATH) {
                if (player.field_7512 != null) {
                    for (class_1735 slot : player.field_7512.field_7761) {
                        if (slot.field_7871 != player.method_31548() && slot.method_7677().method_31574(class_1802.field_8301)) {
                            return rejectCraft(player, class_2561.method_43471("message.weapontu.craft.requires_dragon_egg"));
                        }
                    }
                }
            }
        }

        // The admin disable list is checked before the one-craft rule, so a disabled weapon is
        // reported as disabled even if it was already crafted.
        if (WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(item)) {
            return rejectCraft(player, class_2561.method_43471("message.weapontu.craft.admin_disabled"));
        }

        // isWeaponCrafted is keyed only by the weapon id and not by the player, so with
        // multipleCraftsEnabled off each weapon can be crafted once on the whole server.
        if (!WeaponTuState.multipleCraftsEnabled && state.isWeaponCrafted(weaponIdString)) {
            return rejectCraft(player, class_2561.method_43469("message.weapontu.craft.already_crafted", result.method_7964().getString()));
        }

        // The record is written even while multiple crafts are enabled, so turning the flag off
        // later blocks weapons that were already made.
        state.addCraftedWeapon(weaponIdString);
        broadcastCraftSuccess(player, result.method_7964().getString());
        return true;
    }

    /**
     * Sends two variants of the message. Players passing method_5687(2) get the one naming the
     * crafter, everyone else only learns which item was made, and the named version also goes to
     * field_13995 through method_43496. Every online player hears the sound whichever variant they
     * get.
     */
    private static void broadcastCraftSuccess(class_3222 player, String itemName) {
        class_2561 anonymousMsg = class_2561.method_43469("message.weapontu.craft.broadcast", itemName);
        class_2561 adminMsg = class_2561.method_43469("message.weapontu.admin_info.crafted", player.method_5477().getString(), itemName);
        
        player.field_13995.method_43496(adminMsg);
        for (class_3222 p : player.field_13995.method_3760().method_14571()) {
            if (p.method_5687(2)) {
                p.method_7353(adminMsg, false);
            } else {
                p.method_7353(anonymousMsg, false);
            }
            p.method_5783(class_3417.field_15195, 1.0f, 1.0f);
        }
    }

    /**
     * Read-only twin of tryAllowCraft: it gives the same verdicts for the same state but sends no
     * messages, triggers no airdrop and writes no counter or record. It also checks the recipe's
     * own id, so a capped weapontu recipe can be blocked by its own counter.
     */
    public static boolean isCraftingAllowedForDisplay(class_3222 player, class_1799 result, class_8786<?> recipe) {
        if (result.method_7960()) return true;

        class_1792 item = result.method_7909();
        class_2960 id = class_7923.field_41178.method_10221(item);

        if (item == ModItems.ARIES) return true;

        if (result.method_57826(class_9334.field_49631) && result.method_7964().getString().equals("Golden Head")) {
            return true;
        }

        WeaponTuSavedData state = WeaponTuSavedData.getServerState(player.field_13995);

        if (item == class_1802.field_8288) {
            return state.getPlayerCraftCount(player.method_5667(), "weapontu:totem") < 1;
        } else if (item == class_1802.field_8782) {
            return state.getPlayerCraftCount(player.method_5667(), "weapontu:anvil") < 1;
        } else if (item == class_1802.field_8463) {
            int gaCount = Math.max(state.getPlayerCraftCount(player.method_5667(), "weapontu:golden_apple"),
                                   state.getPlayerCraftCount(player.method_5667(), "weapontu:light_apple"));
            return gaCount < 2;
        } else if (item == class_1802.field_8547) {
            return state.getPlayerCraftCount(player.method_5667(), "weapontu:trident") < 1;
        } else if (item == ModItems.BANDIT_LEGGINGS) {
            return state.getPlayerCraftCount(player.method_5667(), "weapontu:bandit_leggings") < 1;
        } else if (item == ModItems.SKELETON_LEGGINGS) {
            return state.getPlayerCraftCount(player.method_5667(), "weapontu:skeleton_leggings") < 1;
        } else if (item == ModItems.CACTUS_CHESTPLATE) {
            int cactusCount = Math.max(state.getPlayerCraftCount(player.method_5667(), "weapontu:cactus_chestplate"),
                                       state.getPlayerCraftCount(player.method_5667(), "weapontu:cactus_armor"));
            return cactusCount < 1;
        } else if (item == ModItems.COWBOY_BOOTS) {
            return state.getPlayerCraftCount(player.method_5667(), "weapontu:cowboy_boots") < 1;
        } else if (item == ModItems.TRACKER_PACK) {
            return state.getPlayerCraftCount(player.method_5667(), "weapontu:tracker_pack") < 1;
        }

        // Counters are read under the recipe's id string, and only the ids listed below have caps.
        // Because tryAllowCraft increments weapontu:light_apple together with the golden apple
        // counter, that recipe shows as blocked after two field_8463 crafts.
        if (recipe != null) {
            String recipeId = recipe.comp_1932().toString();
            int count = state.getPlayerCraftCount(player.method_5667(), recipeId);
            if (recipeId.equals("weapontu:light_apple") && count >= 2) return false;
            if (recipeId.equals("weapontu:totem") && count >= 1) return false;
            if (recipeId.equals("weapontu:anvil") && count >= 1) return false;
            if (recipeId.equals("weapontu:trident") && count >= 1) return false;
            if (recipeId.equals("weapontu:bandit_leggings") && count >= 1) return false;
            if (recipeId.equals("weapontu:skeleton_leggings") && count >= 1) return false;
            if ((recipeId.equals("weapontu:cactus_chestplate") || recipeId.equals("weapontu:cactus_armor")) && count >= 1) return false;
            if (recipeId.equals("weapontu:cowboy_boots") && count >= 1) return false;
            if (recipeId.equals("weapontu:tracker_pack") && count >= 1) return false;
        }

        // This namespace test comes after the recipe checks, so a result from another namespace
        // made by a capped weapontu recipe is still limited.
        if (!id.method_12836().equals("weapontu")) return true;

        // These items skip the disable, dragon-egg and one-craft rules below.
        if (item == ModItems.SMELTERS_PICKAXE || item == ModItems.LUMBERJACK_AXE
                || item == ModItems.TEAM_JOIN || item == ModItems.TEAM_INVITE
                || item == ModItems.TEAM_LEAVE || item == ModItems.SUSPICIOUS_SOUP
                || item == ModItems.BANDIT_LEGGINGS || item == ModItems.SKELETON_LEGGINGS
                || item == ModItems.CACTUS_CHESTPLATE || item == ModItems.CYCLONE_CORE || item == ModItems.COWBOY_BOOTS) {
            return true;
        }

        if (WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(item)) return false;

        // Check Dragon Egg Requirement
        if (!state.isDragonEggToCrystal()) {
            if (item == ModItems.DRAGON_KATANA || item == ModItems.REINFORCED_ELYTRA || item == ModItems.DRAGONBREATH) {
                if (player.field_7512 != null) {
                    for (class_1735 slot : player.field_7512.field_7761) {
                        if (slot.field_7871 != player.method_31548() && slot.method_7677().method_31574(class_1802.field_8301)) {
                            return false;
                        }
                    }
                }
            }
        }

        // The flag lifts only the one-craft rule; refusals from the disable list and the
        // dragon-egg rule above still apply.
        if (WeaponTuState.multipleCraftsEnabled) return true;

        return !state.isWeaponCrafted(id.toString());
    }

    /**
     * Always returns false, so callers can return its result directly once the player has been
     * told why.
     */
    private static boolean rejectCraft(class_3222 player, class_2561 message) {
        player.method_7353(message, false);
        return false;
    }

    /**
     * True for every item registered in the weapontu namespace, including the exempt and capped
     * ones.
     */
    public static boolean isWeaponTuItem(class_1792 item) {
        class_2960 id = class_7923.field_41178.method_10221(item);
        return id.method_12836().equals("weapontu");
    }
}
