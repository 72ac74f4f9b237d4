/*
 * Holds the handlers behind the WeaponTU cooldown commands, which clear cooldowns in
 * WeaponCooldownManager and send result messages to the command source, plus a fixed list of the
 * mod's items. Each handler returns 1 when it succeeds and 0 when it fails.
 */
package net.dallavio.weapontu;
import com.mojang.brigadier.context.CommandContext;
import java.util.List;
import java.util.Locale;
import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_2561;

public final class WeaponTuCommand {

    /** Resets the cooldown of a single weapon mode and reports its default cooldown. */
    private static int resetSingleCooldown(CommandContext<class_2168> ctx, String rawKey) {
        class_2168 src = ctx.getSource();
        // The typed key is looked up as given. A null entry means no weapon mode matches, so the
        // error message echoes the raw text and nothing is reset.
        WeaponCooldownManager.WeaponModeEntry entry = WeaponCooldownManager.getEntry(rawKey);
        if (entry == null) {
            src.method_9213(class_2561.method_43469("command.weapontu.cd.not_found", rawKey));
            return 0;
        }
        // Resets by the entry's own key rather than the typed text, so the manager gets the key it
        // stores.
        WeaponCooldownManager.resetCooldown(entry.key);
        double defSec = entry.getDefaultSeconds();
        // 20 ticks per second
        long defTicks = Math.round(defSec * 20);
        src.method_9226(() -> class_2561.method_43469(
            "command.weapontu.cd.reset",
            entry.getDisplayName(),
            entry.getModeDescription(),
            String.format(Locale.ROOT, "%.1f", defSec),
            defTicks
        ), true);
        return 1;
    }

    /** Reset every cooldown so all tracked WeaponTU weapons can be used immediately. */
    private static int resetAllCooldowns(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Clears everything in one call and sends a single message, with no per-weapon detail. It
        // always reports success.
        WeaponCooldownManager.resetAll();
        src.method_9226(() -> class_2561.method_43471("command.weapontu.cd.reset_all"), true);
        return 1;
    }

    private static List<class_1792> getWeaponTuItems() {
        // List.of returns an unmodifiable list and throws NullPointerException if any ModItems
        // field is still null when this runs.
        return List.of(
                ModItems.CHRONO_SWORD, ModItems.DOMAIN_SWORD, ModItems.ERASE_TIME_CLOCK,
                ModItems.SHADOW_CLONE, ModItems.NECRO_GAUNTLET, ModItems.SOUL_GAUNTLET, ModItems.HYPNOSIS_STAFF,
                ModItems.EXCALIBUR, ModItems.EXCALIBUR_MORGAN, ModItems.BLIZZARD_SWORD,
                ModItems.EXPLOSION_SWORD, ModItems.FLORENTILO, ModItems.WIND_BLADE,
                ModItems.KURUMI_GUN, ModItems.SONIC_CROSSBOW, ModItems.MAGMA_CLUB,
                ModItems.SMELTERS_PICKAXE, ModItems.LICH_STAFF, ModItems.VILLAGER_WAND,
                ModItems.REINFORCED_ELYTRA,
                ModItems.SHADOW_BLADE, ModItems.VAMPIRE_SABRE, ModItems.DRAGONBREATH,
                ModItems.ARACHNE_SCEPTRE, ModItems.SAKURA_TESSEN, ModItems.GOLEM_HAMMER,
                ModItems.HARPOON_LAUNCHER, ModItems.SCULKWEAVERS_LANTERN, ModItems.DEATH_NOTE,
                ModItems.ARMADILLO_DETONATOR, ModItems.CORRUPTED_CROSSBOW,
                ModItems.AIGLOS, ModItems.POSEIDON_TRIDENT, ModItems.REAPER_SCYTHE, ModItems.WITHER_SICKLES,
                ModItems.CLOUD_SWORD, ModItems.CRIMSON_CHAINSWORD, ModItems.DRAGON_KATANA,
                ModItems.HORN_OF_WINTER, ModItems.RAVAGER_HORN, ModItems.RIBBIT_REEL,
                ModItems.SHRINK_RAY, ModItems.VOID_STAFF, ModItems.FOUNTAIN_OF_YOUTH, ModItems.GHASTLY_WHISTLE,
                ModItems.GUARDIAN_CANNON, ModItems.PUFFERFISH_CANNON, ModItems.BEEHIVE_BLASTER,
                ModItems.FREEZING_CHAKRAM, ModItems.MAGMA_CANNON, ModItems.ELDER_EYE_OF_POSSESSION,
                ModItems.SLASHER_MASK,
                ModItems.BLOOD_SWORD, ModItems.CYCLONE_CROSSBOW, ModItems.FLYING_SWORD, ModItems.DRAGON_BREATH_CROSSBOW,
                ModItems.COMPASSION_LOTUS,
                ModItems.SACRED_LOTUS,
                ModItems.ICE_CASTLE_DOMAIN, ModItems.DOLLY_WARDEN, ModItems.AQUA_STAFF
        );
    }

}
