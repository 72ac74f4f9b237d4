/*
 * Enforces crafting-table rules on the server. quickMove refuses shift-clicks on the result slot
 * for limited items. updateResult runs after vanilla fills the result slot and clears that slot
 * when a rule forbids the craft. Its rules run in order: per-player craft limits from
 * WeaponTuSavedData, the WeaponTuState.DISABLED_CRAFT_WEAPONS set, the dragon-egg requirement, and
 * finally the one-craft-per-weapon rule while WeaponTuState.multipleCraftsEnabled is false. Counts
 * and crafted flags are only read here; this file never writes them.
 */
package net.dallavio.weapontu.mixin;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1714;
import net.minecraft.class_1731;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_7923;
import net.minecraft.class_8566;
import net.minecraft.class_8786;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1714.class)
public class CraftingScreenHandlerMixin {

    /**
     * Injected at HEAD and cancellable: setting an empty stack as the return value ends the quick
     * move before vanilla moves anything.
     */
    @Inject(method = "quickMove", at = @At("HEAD"), cancellable = true)
    private void onQuickMove(class_1657 player, int index, CallbackInfoReturnable<class_1799> cir) {
        // Client-side calls return at once, so the check and its message happen only on the
        // server.
        if (player.method_37908().field_9236) return;
        // Index 0 is the crafting result slot; shift-clicks on grid and inventory slots are never
        // touched.
        if (player instanceof class_3222 serverPlayer && index == 0) {
            class_1714 handler = (class_1714) (Object) this;
            class_1735 slot = handler.field_7761.get(0);

            if (slot != null && slot.method_7681()) {
                class_1799 output = slot.method_7677();

                if (!output.method_7960()) {
                    class_1792 item = output.method_7909();
                    String id = class_7923.field_41178.method_10221(item).toString();
                    // Limited means the same four vanilla items that updateResult counts, the
                    // listed weapontu ids, or any weapontu item except the five exempt ones.
                    // ModItems.ARIES, for example, can still be shift-clicked.
                    boolean isLimited = item == class_1802.field_8463 || item == class_1802.field_8288 || item == class_1802.field_8782 || item == class_1802.field_8547
                                     || id.equals("weapontu:light_apple") || id.equals("weapontu:totem")
                                     || id.equals("weapontu:anvil") || id.equals("weapontu:trident")
                                     || (id.startsWith("weapontu:") 
                                         && item != ModItems.SMELTERS_PICKAXE 
                                         && item != ModItems.TEAM_JOIN 
                                         && item != ModItems.TEAM_INVITE 
                                         && item != ModItems.TEAM_LEAVE 
                                         && item != ModItems.ARIES);
                    
                    if (isLimited) {
                        // The true flag sends the message to the action bar rather than chat.
                        serverPlayer.method_7353(class_2561.method_43471("message.weapontu.craft.no_shift_click"), true);
                        cir.setReturnValue(class_1799.field_8037);
                    }
                }
            }
        }
    }

    /**
     * Targets the static updateResult at RETURN, so resultInventory already holds the stack
     * vanilla placed; a static target requires this handler to be static too.
     */
    @Inject(method = "updateResult", at = @At("RETURN"))
    private static void onUpdateResult(class_1703 handler, class_1937 world, class_1657 player, class_8566 craftingInventory, class_1731 resultInventory, class_8786<class_3955> recipe, CallbackInfo ci) {
        // Runs only on the server and only with a live server instance, since WeaponTuSavedData is
        // fetched from it.
        if (world.field_9236 || world.method_8503() == null) return;
        class_1799 output = resultInventory.method_5438(0);
        if (output.method_7960()) return;

        WeaponTuSavedData data = WeaponTuSavedData.getServerState(world.method_8503());
        // A null recipe yields an id that matches none of the names below, so only the item
        // comparisons can select a limit.
        String recipeId = recipe != null ? recipe.comp_1932().toString() : "";
        class_1792 outputItem = output.method_7909();

        // Both values start at -1, meaning no limit applies; the first matching branch sets them
        // and the rest are skipped.
        int count = -1;
        int limit = -1;

        // Golden and light apples share a limit of 2 through the larger of their two counts.
        // Counts 1 and 2 give 2, which already meets the limit and blocks both recipes.
        if (outputItem == class_1802.field_8463 || recipeId.equals("weapontu:light_apple")) {
            count = Math.max(data.getPlayerCraftCount(player.method_5667(), "weapontu:golden_apple"),
                             data.getPlayerCraftCount(player.method_5667(), "weapontu:light_apple"));
            limit = 2;
        } else if (outputItem == class_1802.field_8288 || recipeId.equals("weapontu:totem")) {
            count = data.getPlayerCraftCount(player.method_5667(), "weapontu:totem");
            limit = 1;
        } else if (outputItem == class_1802.field_8782 || recipeId.equals("weapontu:anvil")) {
            count = data.getPlayerCraftCount(player.method_5667(), "weapontu:anvil");
            limit = 1;
        } else if (outputItem == class_1802.field_8547 || recipeId.equals("weapontu:trident")) {
            count = data.getPlayerCraftCount(player.method_5667(), "weapontu:trident");
            limit = 1;
        } else if (outputItem == ModItems.BANDIT_LEGGINGS || recipeId.equals("weapontu:bandit_leggings")) {
            count = data.getPlayerCraftCount(player.method_5667(), "weapontu:bandit_leggings");
            limit = 1;
        } else if (outputItem == ModItems.SKELETON_LEGGINGS || recipeId.equals("weapontu:skeleton_leggings")) {
            count = data.getPlayerCraftCount(player.method_5667(), "weapontu:skeleton_leggings");
            limit = 1;
        } else if (outputItem == ModItems.CACTUS_CHESTPLATE || recipeId.equals("weapontu:cactus_chestplate") || recipeId.equals("weapontu:cactus_armor")) {
            // The cactus_chestplate and cactus_armor keys feed one limit of 1, again taking the
            // larger count.
            count = Math.max(data.getPlayerCraftCount(player.method_5667(), "weapontu:cactus_chestplate"),
                             data.getPlayerCraftCount(player.method_5667(), "weapontu:cactus_armor"));
            limit = 1;
        } else if (outputItem == ModItems.COWBOY_BOOTS || recipeId.equals("weapontu:cowboy_boots")) {
            count = data.getPlayerCraftCount(player.method_5667(), "weapontu:cowboy_boots");
            limit = 1;
        } else if (outputItem == ModItems.TRACKER_PACK || recipeId.equals("weapontu:tracker_pack")) {
            count = data.getPlayerCraftCount(player.method_5667(), "weapontu:tracker_pack");
            limit = 1;
        }

        // A count at or above the limit blocks the craft. A totem count of 1 against limit 1
        // clears the slot, method_7623 pushes the empty slot to the client, and the return stops
        // every later rule.
        if (limit != -1 && count >= limit) {
            if (player instanceof class_3222 serverPlayer) {
                serverPlayer.method_7353(class_2561.method_43469("message.weapontu.crafting.limit_reached", limit), true);
                resultInventory.method_5447(0, class_1799.field_8037);
                handler.method_7623();
            }
            return;
        }

        // Only items whose translation key contains weapontu. reach the remaining rules; every
        // other result is kept as vanilla made it.
        if (output.method_7909().method_7876().contains("weapontu.")) {
            class_1792 item = output.method_7909();
            if (WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(item)) {
                resultInventory.method_5447(0, class_1799.field_8037);
                if (player instanceof class_3222 serverPlayer) {
                    serverPlayer.method_7353(class_2561.method_43471("message.weapontu.craft.admin_disabled"), true);
                    handler.method_7623();
                }
                return;
            }

            // While the dragon-egg option is off, the three dragon items cannot be made from a
            // grid holding class_1802.field_8301 in any slot. The loop stops at the first such
            // slot.
            if (!data.isDragonEggToCrystal()) {
                if (output.method_7909() == ModItems.DRAGON_KATANA ||
                    output.method_7909() == ModItems.REINFORCED_ELYTRA ||
                    output.method_7909() == ModItems.DRAGONBREATH) {
                    
                    for (int i = 0; i < craftingInventory.method_5439(); i++) {
                        if (craftingInventory.method_5438(i).method_31574(class_1802.field_8301)) {
                            resultInventory.method_5447(0, class_1799.field_8037);
                            if (player instanceof class_3222 serverPlayer) {
                                serverPlayer.method_7353(class_2561.method_43471("message.weapontu.craft.requires_dragon_egg"), true);
                                handler.method_7623();
                            }
                            return;
                        }
                    }
                }
            }

            // These items return here, so the one-craft rule below never applies to them, although
            // some were already limited above.
            if (output.method_7909() == ModItems.SMELTERS_PICKAXE ||
                output.method_7909() == ModItems.LUMBERJACK_AXE ||
                output.method_7909() == ModItems.CYCLONE_CORE ||
                output.method_7909() == ModItems.TRACKER_PACK ||
                output.method_7909() == ModItems.ARIES ||
                output.method_7909() == ModItems.TEAM_JOIN ||
                output.method_7909() == ModItems.TEAM_INVITE ||
                output.method_7909() == ModItems.TEAM_LEAVE ||
                output.method_7909() == ModItems.SUSPICIOUS_SOUP ||
                output.method_7909() == ModItems.BANDIT_LEGGINGS ||
                output.method_7909() == ModItems.SKELETON_LEGGINGS ||
                output.method_7909() == ModItems.CACTUS_CHESTPLATE ||
                output.method_7909() == ModItems.COWBOY_BOOTS) return;

            // The registry id string is the key for the crafted record, which, unlike the counts
            // above, is not looked up per player.
            String id = class_7923.field_41178.method_10221(output.method_7909()).toString();

            // With multiple crafts disabled, an id already marked as crafted clears the result for
            // every player.
            if (!WeaponTuState.multipleCraftsEnabled) {
                if (data.isWeaponCrafted(id)) {
                    resultInventory.method_5447(0, class_1799.field_8037);
                    if (player instanceof class_3222 serverPlayer) {
                        serverPlayer.method_7353(class_2561.method_43471("message.weapontu.craftingscreenhandlermixin.150"), true);
                    }
                }
            }
        }
    }
}
