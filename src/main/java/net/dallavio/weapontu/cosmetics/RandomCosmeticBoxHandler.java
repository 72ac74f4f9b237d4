/*
 * Opens gacha cosmetic boxes for a player. Each public entry point consumes one item from the
 * given stack, runs a reward path, then plays the same particle and sound fanfare. The mixed box
 * splits one random roll between the kill-effect, skin and hat paths, while the single-type boxes
 * call one path directly. The skin path can fall through to the hat path. Skin gifts and hats go
 * into the inventory, or are dropped at the player if they do not fit. All rolls share one static
 * Random.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Handles opening of random cosmetic boxes (Gachapon style).
 * Uses HatManager and SkinManager; if no skin can be rolled, a hat is rolled instead.
 */
public final class RandomCosmeticBoxHandler {

    /**
     * Shared by every roll path and left unseeded, so results differ between runs.
     */
    private static final Random RNG = new Random();

    /**
     * Static-only utility; the private constructor blocks instantiation.
     */
    private RandomCosmeticBoxHandler() {}

    /**
     * Open a cosmetic random box. Consumes 1 item and rolls: Skin 40%, Hat 40%, KillEffect 20%.
     */
    public static void use(class_3222 player, class_1799 stack) {
        // The item is consumed before rolling, so it is spent even when a path grants nothing,
        // such as an empty kill-effect pool or a null hat.
        stack.method_7934(1);
        // roll is 0..99: 0-19 picks a kill effect, 20-59 a skin and 60-99 a hat; e.g. roll 19
        // gives a kill effect, 20 a skin and 60 a hat.
        int roll = RNG.nextInt(100);
        if (roll < 20) {
            // 20% KillEffect
            rollKillEffect(player);
        } else if (roll < 60) {
            // 40% Skin
            rollSkin(player);
        } else {
            // 40% Hat
            rollHat(player);
        }
        // Plays after whichever path ran, including a hat fallback from the skin path.
        playFanfare(player);
    }

    /** Skin-only gacha box: rolls a skin, or a hat if no skin is available. */
    public static void useSkinBox(class_3222 player, class_1799 stack) {
        stack.method_7934(1);
        rollSkin(player);
        playFanfare(player);
    }

    /** Kill-effect-only gacha box. */
    public static void useKillEffectBox(class_3222 player, class_1799 stack) {
        stack.method_7934(1);
        rollKillEffect(player);
        playFanfare(player);
    }

    /** Hat-only gacha box. */
    public static void useHatBox(class_3222 player, class_1799 stack) {
        stack.method_7934(1);
        rollHat(player);
        playFanfare(player);
    }

    private static void rollSkin(class_3222 player) {
        SkinManager.SkinEntry rolled = SkinManager.getRandomSkin();
        // The group lookup is skipped when no skin was rolled, so a null entry never reaches
        // getGroupBySkin.
        SkinManager.WeaponGroup group = rolled != null ? SkinManager.getGroupBySkin(rolled.skinId()) : null;
        if (rolled == null || group == null) {
            rollHat(player); // compensation: fallback to a hat
            return;
        }
        // The skin is unlocked before the inventory sync, so it stays unlocked whether or not any
        // item receives it.
        SkinManager.unlockSkin(player, rolled.skinId());
        boolean synced = SkinManager.applySkinToInventory(player, group, rolled);
        // Fallback: if the skin could not be applied to an item in the inventory, give a fresh one.
        if (!synced) {
            class_1799 gift = new class_1799(group.getItem());
            // A cmd of zero or less leaves the gift as the plain group item, without the extra
            // component.
            if (rolled.cmd() > 0) {
                gift.method_57379(class_9334.field_49637, new class_9280(rolled.cmd()));
            }
            // If the inventory call reports that the gift did not fit, it is passed to method_7328
            // instead, so the reward is still handed out.
            if (!player.method_31548().method_7394(gift)) {
                player.method_7328(gift, false);
            }
        }
        // The translation key gets two arguments: the skin's display name and the weapon group's
        // name, each with its own formatting.
        player.method_7353(class_2561.method_43469("message.weapontu.box.opened_skin",
                rolled.getDisplayName().method_27661().method_27692(class_124.field_1065).method_27692(class_124.field_1067),
                group.getWeaponName().method_27661().method_27692(class_124.field_1054))
                .method_27692(class_124.field_1076), false);
    }

    /** Pool of kill effects a gacha box may grant: every type except BUDDHA_RESURRECTION. */
    private static final List<KillEffectManager.KillEffectType> GACHA_KILL_EFFECTS = Arrays.stream(KillEffectManager.KillEffectType.values())
            .filter(e -> e != KillEffectManager.KillEffectType.BUDDHA_RESURRECTION)
            .toList();

    /** Roll a cosmetic kill effect, unlock and equip it, and show it to the player. */
    private static void rollKillEffect(class_3222 player) {
        // Guards nextInt, which throws on a bound of zero. With an empty pool nothing is granted
        // and no message is sent.
        if (GACHA_KILL_EFFECTS.isEmpty()) return;
        // Uniform pick: each eligible type has a 1/size chance.
        KillEffectManager.KillEffectType selected = GACHA_KILL_EFFECTS.get(RNG.nextInt(GACHA_KILL_EFFECTS.size()));
        KillEffectManager.unlockEffect(player, selected);
        // Equipping is keyed by the player's method_5667() value, not the player object, and
        // follows the unlock directly.
        KillEffectManager.setEquippedEffect(player.method_5667(), selected);
        player.method_7353(class_2561.method_43469("message.weapontu.box.opened_killeffect",
                selected.getDisplayName().method_27661().method_27692(class_124.field_1076).method_27692(class_124.field_1067)), false);
        
        // Previews the effect on the player after it has been unlocked and equipped.
        KillEffectManager.testKillEffect(player, selected);
    }

    /** Roll a hat and give it to the player. */
    private static void rollHat(class_3222 player) {
        HatManager.HatEntry rolled = HatManager.getRandomHat();
        // With no hat available nothing is given and no message is sent, but the caller still
        // plays the fanfare.
        if (rolled == null) return;
        class_1799 hat = HatManager.createHatStack(rolled);
        // The stack is marked soulbound before either the inventory route or the drop route, so
        // both hand out the same stack.
        WeaponTuState.setSoulbound(hat);
        if (!player.method_31548().method_7394(hat)) {
            player.method_7328(hat, false);
        }
        player.method_7353(class_2561.method_43469("message.weapontu.box.opened_hat",
                rolled.getDisplayName().method_27661().method_27692(class_124.field_1054).method_27692(class_124.field_1067))
                .method_27692(class_124.field_1065), false);
    }

    /**
     * Plays two particle bursts centred above the player, at +1.2 and +1.5 blocks with 60 and 30
     * particles. It then plays two sounds at the player's block position, the second pitched up to
     * 1.2.
     */
    private static void playFanfare(class_3222 player) {
        class_3218 world = player.method_51469();
        world.method_14199(
                class_2398.field_11220,
                player.method_23317(), player.method_23318() + 1.2, player.method_23321(),
                60, 0.5, 0.8, 0.5, 0.2
        );
        world.method_14199(
                class_2398.field_11248,
                player.method_23317(), player.method_23318() + 1.5, player.method_23321(),
                30, 0.4, 0.5, 0.4, 0.1
        );
        // A null first argument means no player is excluded from hearing the sound.
        world.method_8396(null, player.method_24515(), class_3417.field_15195, class_3419.field_15248, 1f, 1f);
        world.method_8396(null, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 1f, 1.2f);
    }
}
