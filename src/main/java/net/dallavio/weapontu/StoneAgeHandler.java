/*
 * Runs on every join or respawn to keep a hoplite max-health bonus in line with a global switch,
 * and grants one-time starter rewards. Whether each reward was handled is stored per player UUID
 * in WeaponCraftState under reserved keys, so each grant runs at most once. If a player already
 * holds a matching item, the key is marked and nothing is given, so items are never duplicated.
 * getWeaponPool and giveSoulboundWeapon provide the weapon list and the enchanted soulbound reward
 * used when the starter choice is redeemed.
 */
package net.dallavio.weapontu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.dallavio.weapontu.cosmetics.HatManager;
import net.dallavio.weapontu.gui.RecipeGuiHandler;
import net.dallavio.weapontu.gui.StoneAgeChoiceGuiHandler;
import net.dallavio.weapontu.handler.MagmaClubHandler;
import net.dallavio.weapontu.handler.SmeltersPickaxeHandler;
import net.dallavio.weapontu.handler.WarpickHandler;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_8786;

/**
 * Manages the "Stone Age" starter reward system:
 *
 * <p><b>First-ever join ("Stone Age" state):</b>
 * <ul>
 *   <li>Gives the player a soulbound {@code stone_age_choice} item.</li>
 *   <li>Applies two starting potion effects.</li>
 *   <li>Plays a sound and unlocks all weapontu recipes.</li>
 * </ul>
 *
 * <p>Also gives soulbound starter cosmetic boxes once, and syncs the hoplite
 * max health modifier on every join or respawn.</p>
 */
public final class StoneAgeHandler {

    // Keys stored in WeaponCraftState to mark the rewards as given
    private static final String STONE_AGE_KEY = "__stone_age_reward__";
    /**
     * Both keys are stored as if they were crafted-weapon ids, so they share one per-player set
     * with real weapon ids and must not clash with them.
     */
    private static final String STARTER_COSMETICS_KEY = "__starter_cosmetics_reward__";

    /**
     * Returns the full pool of weapons eligible for the Stone Age starter reward
     * and the Choice GUI. Disabled soulbound weapons are excluded.
     */
    public static List<class_1792> getWeaponPool() {
        // A new list is built on every call, so callers may change it freely. removeAll drops
        // every occurrence of a disabled weapon, even when it appears in more than one source
        // list.
        List<class_1792> pool = new ArrayList<>();
        pool.addAll(RecipeGuiHandler.TU_WEAPON_LIST);
        // Allow all Tu and Hoplite weapons
        pool.addAll(RecipeGuiHandler.HOPLITE_LIST);
        pool.addAll(RecipeGuiHandler.HOPLITE_LIST_2);
        
        pool.removeAll(WeaponTuState.DISABLED_SOULBOUND_WEAPONS);
        return pool;
    }

    private static final Random RNG = new Random();

    private StoneAgeHandler() {}

    /**
     * Called once per server login to check and grant the Stone Age reward.
     * Also syncs max health hoplite modifiers.
     */
    public static void onPlayerJoin(class_3222 player) {
        // A plain join counts as not a respawn, so health is topped up only when it is below max.
        onPlayerJoin(player, false);
    }

    /**
     * Called once per server login/respawn to check and grant the Stone Age reward.
     * Also syncs max health hoplite modifiers if requested or needed.
     */
    public static void onPlayerJoin(class_3222 player, boolean isRespawn) {
        // The overworld is preferred when a server exists, so the reward state is the same
        // whichever dimension the player joins in.
        class_3218 world = player.method_5682() != null
                ? player.method_5682().method_30002()
                : player.method_51469();
        
        WeaponCraftState craftState = WeaponCraftState.get(world);
        String uid = player.method_5845();

        // --- Sync Max Health Hoplite Modifier ---
        class_1324 maxHealth = player.method_5996(class_5134.field_23716);
        if (maxHealth != null) {
            // All code that adds, finds or removes the bonus uses this fixed id, so at most one
            // hoplite modifier is ever on the attribute.
            class_2960 hopliteModifierId = class_2960.method_60655("weapontu", "hoplite_health");
            boolean hasModifier = maxHealth.method_6199(hopliteModifierId) != null;

            // Legacy migration: if 40 HP and no modifier yet
            if (maxHealth.method_6201() >= 40.0 && !hasModifier) {
                // Moves 20 points out of the base value into the modifier, so the total stays the
                // same. For example, a base of 40 becomes base 20 plus a modifier of 20, which is
                // still 40. Any base value of 40 or more is treated this way.
                maxHealth.method_6192(maxHealth.method_6201() - 20.0);
                maxHealth.method_26837(new class_1322(hopliteModifierId, 20.0, class_1322.class_1323.field_6328));
                hasModifier = true;
            }

            if (WeaponTuState.maxHealthHopliteEnabled) {
                if (!hasModifier) {
                    // The modifier is added as persistent, with a flat value of +20. Health is
                    // then set to the new max so the bonus hearts start full.
                    maxHealth.method_26837(new class_1322(hopliteModifierId, 20.0, class_1322.class_1323.field_6328));
                    player.method_6033((float) maxHealth.method_6194());
                } else if (isRespawn || player.method_6032() < (float) maxHealth.method_6194()) {
                    player.method_6033((float) maxHealth.method_6194());
                }
            } else if (hasModifier) {
                // When the switch is off, the bonus is removed and health is capped at the lower
                // max, so current health never exceeds it.
                maxHealth.method_6200(hopliteModifierId);
                if (player.method_6032() > (float) maxHealth.method_6194()) {
                    player.method_6033((float) maxHealth.method_6194());
                }
            }
        }

        // Only players whose STONE_AGE_KEY is not yet marked are checked. After this block the key
        // is always marked, whichever branch runs.
        if (!craftState.hasCrafted(uid, STONE_AGE_KEY)) {
            // Check if the player already has a weapon like thing (soulbound item or Stone Age Choice)
            boolean hasStarterWeapon = false;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (!stack.method_7960()) {
                    // A stack counts as a starter weapon if it is the choice item itself, or if it
                    // is soulbound and is neither a cosmetic box nor a hat. AXOLOT_HELM counts
                    // even though it is a hat.
                    if (stack.method_31574(ModItems.STONE_AGE_CHOICE) ||
                       (WeaponTuState.isSoulbound(stack) && 
                        !stack.method_31574(ModItems.RANDOM_KILLEFFECT_BOX) && 
                        !stack.method_31574(ModItems.RANDOM_HAT_BOX) &&
                        (!HatManager.isHat(stack) || stack.method_31574(ModItems.AXOLOT_HELM)))) {
                        hasStarterWeapon = true;
                        break;
                    }
                }
            }

            // If player already has a weapon, just mark the reward as given and skip the "item give+effects"
            if (hasStarterWeapon) {
                // If the player already holds a starter item, the reward is recorded as given and
                // nothing is handed out.
                craftState.markCrafted(uid, STONE_AGE_KEY);
            } else {
                // Marking comes before the item, effects and recipes are given, so an exception
                // partway through cannot cause a repeat grant on the next join.
                craftState.markCrafted(uid, STONE_AGE_KEY);

                // Give the stone_age_choice item
                class_1799 choiceItem = new class_1799(ModItems.STONE_AGE_CHOICE);
                // The choices are rolled onto the item before it is made soulbound and given, so
                // the player receives it already filled in.
                StoneAgeChoiceGuiHandler.rollChoices(choiceItem);
                WeaponTuState.setSoulbound(choiceItem);
                if (!player.method_31548().method_7394(choiceItem)) {
                    player.method_7328(choiceItem, false);
                }

                // Give starting effects
                player.method_6092(new class_1293(class_1294.field_5924, 100, 2));
                // The two starting effects last 100 and 200 ticks, at amplifiers 2 and 3.
                player.method_6092(new class_1293(class_1294.field_5898,  200, 3));

                world.method_8396(
                        null,
                        player.method_24515(),
                        class_3417.field_15195,
                        class_3419.field_15248,
                        1.0f,
                        1.0f
                );

                // Chat message
                player.method_7353(class_2561.method_43471("message.weapontu.stoneage_reward"), false);

                // Unlock all weapontu recipes for the player
                if (player.method_5682() != null) {
                    // Every recipe known to the server whose id namespace is "weapontu" is
                    // collected and unlocked in one call. This is skipped when no server is
                    // available.
                    Collection<class_8786<?>> recipesToUnlock = new ArrayList<>();
                    for (class_8786<?> recipe : player.method_5682().method_3772().method_8126()) {
                        if (recipe.comp_1932().method_12836().equals("weapontu")) {
                            recipesToUnlock.add(recipe);
                        }
                    }
                    player.method_7254(recipesToUnlock);
                }

                WeaponTuMod.LOGGER.info("[WeaponTu] StoneAge reward given to player={}",
                        player.method_5477().getString());
            }
        }

        // Starter Cosmetics (Kill Effect Box + Hat Box)
        if (!craftState.hasCrafted(uid, STARTER_COSMETICS_KEY)) {
            // The cosmetic boxes are checked separately from the weapon reward. Holding either box
            // counts, and then no boxes are given.
            boolean hasBoxes = false;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (!stack.method_7960() && (stack.method_31574(ModItems.RANDOM_KILLEFFECT_BOX) || stack.method_31574(ModItems.RANDOM_HAT_BOX))) {
                    hasBoxes = true;
                    break;
                }
            }

            if (!hasBoxes) {
                craftState.markCrafted(uid, STARTER_COSMETICS_KEY);

                // Give Soulbound Kill Effect Box
                class_1799 killEffectBox = new class_1799(ModItems.RANDOM_KILLEFFECT_BOX);
                WeaponTuState.setSoulbound(killEffectBox);
                // If the inventory has no room, the box is dropped into the world for the player
                // instead of being lost. The hat box below works the same way.
                if (!player.method_31548().method_7394(killEffectBox)) {
                    player.method_7328(killEffectBox, false);
                }

                // Give Soulbound Hat Box
                class_1799 hatBox = new class_1799(ModItems.RANDOM_HAT_BOX);
                WeaponTuState.setSoulbound(hatBox);
                if (!player.method_31548().method_7394(hatBox)) {
                    player.method_7328(hatBox, false);
                }

                WeaponTuMod.LOGGER.info("[WeaponTu] Starter cosmetic boxes (Soulbound Kill Effect & Hat) given to player={}",
                        player.method_5477().getString());
            } else {
                // Holding a box already still marks the key, so boxes are not handed out on later
                // joins even if the player gets rid of them.
                craftState.markCrafted(uid, STARTER_COSMETICS_KEY);
            }
        }
    }

    /**
     * Gives the player a soulbound copy of {@code chosen} with Efficiency and
     * Fire Aspect applied (plus Sharpness for the Warpick).
     *
     * @param player  The server player receiving the reward.
     * @param chosen  The weapon Item chosen by the player.
     */
    public static void giveSoulboundWeapon(class_3222 player, class_1792 chosen) {
        // Efficiency and Fire Aspect are applied through helpers that use the player's registry
        // manager. Sharpness is added only when the chosen item is exactly ModItems.WARPICK.
        class_1799 reward = new class_1799(chosen);

        // Apply Efficiency using dynamic registry
        SmeltersPickaxeHandler.applyEfficiency(reward, player.method_56673());

        // Apply effects
        MagmaClubHandler.applyFireAspect(reward, player.method_56673());
        if (chosen == ModItems.WARPICK) {
            WarpickHandler.applySharpness(reward, player.method_56673());
        }

        // Mark as soulbound
        WeaponTuState.setSoulbound(reward);

        // The enchanted stack is made soulbound before it is inserted into the inventory.
        if (!player.method_31548().method_7394(reward)) {
            player.method_7328(reward, false);
        }
    }
}
