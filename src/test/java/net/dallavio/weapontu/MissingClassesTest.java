/*
 * Drives weapon and menu jobs through the host as a player would: tests join a player, put an item
 * in hand, use it, click menu slots or run server ticks, then check the player, the held stack's
 * components, the maps in WeaponTuState or the message keys the player was told. Menu tests click
 * through click() and read a closed storage back with stored() and count(); the emerald tests read
 * the enchantment level with sharpness(). Ticks run between the steps, so a check placed before
 * its tick() would see the state from before the job ran.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.dallavio.weapontu.entity.goal.AllyMeleeAttackGoal;
import net.dallavio.weapontu.gui.RecipeGuiHandler;
import net.dallavio.weapontu.gui.SkinGuiHandler;
import net.dallavio.weapontu.handler.EmeraldSwordScreenHandler;
import net.dallavio.weapontu.handler.NecroGauntletScreenHandler;
import net.dallavio.weapontu.handler.SoulGauntletScreenHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1428;
import net.minecraft.class_1551;
import net.minecraft.class_1632;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2371;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_9280;
import net.minecraft.class_9288;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

class MissingClassesTest extends HostTest {


    /**
     * A plain click with button 0: on a full slot it lifts the stack to the cursor, and on an
     * empty slot it puts the cursor stack down, as the necro test relies on. Shift-clicks call
     * clickSlot directly with a different action.
     */
    private static void click(class_3222 player, int slot) {
        StandInHost.clickSlot(player, slot, 0, class_1713.field_7790);
    }

    /** The stacks a storage item holds in its container component. */
    private static class_2371<class_1799> stored(class_1799 stack, int size) {
        // The list starts as size empty stacks, and the container contents are copied over them,
        // so unfilled slots stay empty and count() skips them.
        class_2371<class_1799> list = class_2371.method_10213(size, class_1799.field_8037);
        stack.method_57825(class_9334.field_49622, class_9288.field_49334).method_57492(list);
        return list;
    }

    /**
     * Adds stack sizes, not slots: stacks of 2 and 3 of the item give 5, and no match gives 0.
     */
    private static int count(class_2371<class_1799> stacks, class_1792 item) {
        return stacks.stream().filter(s -> s.method_31574(item)).mapToInt(class_1799::method_7947).sum();
    }

    // W1 chrono_sword
    @Test
    void secondUseRewindsToTheRecordedSpotAndHealth() {
        class_3222 p = join("Chrono1");
        p.method_6012(); // the Stone Age starter's regeneration and absorption
        p.method_5808(10, 64, 10, 0f, 0f);
        // Health is set to 16 before the first use so that the recording holds 16.
        p.method_6033(16f);
        hold(p, ModItems.CHRONO_SWORD);

        // The first use records the spot (10, 64, 10) and the 16 health, and the ticks let the
        // recording run before the move.
        use(p);
        tick(4);
        p.method_5808(18, 64, 10, 0f, 0f);
        // Six damage takes health from 16 to 10, which gives the rewind a change to undo.
        p.method_5643(p.method_48923().method_48830(), 6f);
        tick(4);
        assertEquals(10f, p.method_6032());
        // The second use starts the rewind, and 20 ticks let it finish and clear both maps.
        use(p);
        tick(20);

        assertEquals(10.0, p.method_23317(), 1e-6, () -> "at " + p.method_19538());
        assertEquals(10.0, p.method_23321(), 1e-6);
        assertEquals(16f, p.method_6032());
        assertFalse(WeaponTuState.CHRONO_STATES.containsKey(p.method_5667()));
        assertFalse(WeaponTuState.REWIND_STATES.containsKey(p.method_5667()));

        use(p); // after the rewind the sword is on cooldown: no new recording
        assertFalse(WeaponTuState.CHRONO_STATES.containsKey(p.method_5667()));
    }

    // C18 /wrecipe, G4 recipe GUI (main, detail)
    @Test
    void recipeBookOpensAWeaponsDetailAndBackReturnsToItsPage() {
        class_3222 p = join("Recipe1");

        // The command opens the main page, where slot 9 holds the first weapon.
        run(p, "/wrecipe");
        assertInstanceOf(RecipeGuiHandler.MainScreenHandler.class, p.field_7512);
        assertTrue(p.field_7512.method_7611(9).method_7677().method_31574(ModItems.CHRONO_SWORD));

        click(p, 8); // next page: the first Hoplite list
        assertTrue(p.field_7512.method_7611(9).method_7677().method_31574(ModItems.POSEIDON_TRIDENT));
        // Clicking a weapon cell opens its detail view, with that weapon in slot 4.
        click(p, 9);
        assertInstanceOf(RecipeGuiHandler.DetailScreenHandler.class, p.field_7512);
        assertTrue(p.field_7512.method_7611(4).method_7677().method_31574(ModItems.POSEIDON_TRIDENT));
        // An empty cursor after the click shows the cell opened a view rather than giving its
        // stack.
        assertTrue(p.field_7512.method_34255().method_7960(), "display items cannot be taken");

        click(p, 0); // back
        assertInstanceOf(RecipeGuiHandler.MainScreenHandler.class, p.field_7512);
        // Back returns to the page the weapon came from, the Hoplite page, and not to the first
        // page.
        assertTrue(p.field_7512.method_7611(9).method_7677().method_31574(ModItems.POSEIDON_TRIDENT));
    }

    // C5 /weapontu skin, G5 skin GUI
    @Test
    void skinMenuShowsAGrantedSkinAndApplyingItRestylesTheHeldWeapon() {
        class_3222 admin = join("SkinAdmin1");
        class_3222 p = join("Skin1");
        p.setPermissionLevelStandin(0); // operators own every skin
        class_1799 sword = hold(p, ModItems.CHRONO_SWORD);
        // The grant comes from a second player, so the skin is owned by grant and not by operator
        // level.
        run(admin, "/weapontu admin grant skin Skin1 steaming_chrono");

        run(p, "/weapontu skin");
        assertInstanceOf(SkinGuiHandler.SkinScreenHandler.class, p.field_7512);
        click(p, 15); // chrono_sword group (7th group)
        // cells: chrono_default (9), engineers_chrono (10), steaming_chrono (11)
        String owned = p.field_7512.method_7611(11).method_7677().method_57824(class_9334.field_49631).getString();
        // Slot 11 holds the granted skin under its plain name, and slot 10 holds one not granted,
        // whose name carries the lock mark the check looks for.
        String locked = p.field_7512.method_7611(10).method_7677().method_57824(class_9334.field_49631).getString();
        assertEquals("skin.weapontu.steaming_chrono.name", owned);
        assertTrue(locked.contains("\uD83D\uDD12"), locked);

        click(p, 10); // locked: refused, nothing changes
        assertTrue(wasTold(p, "message.weapontu.skin.not_owned"), () -> "told: " + told(p));
        // The refused click leaves the held stack with no model-data component.
        assertNull(sword.method_57824(class_9334.field_49637));

        click(p, 11);
        // The main-hand stack is read again and must carry model data 2, and the message names
        // both the item and the skin.
        assertEquals(new class_9280(2), p.method_6047().method_57824(class_9334.field_49637));
        assertTrue(wasTold(p, "message.weapontu.skin.applied[item.weapontu.chrono_sword, skin.weapontu.steaming_chrono.name]"), () -> "told: " + told(p));
    }

    // G6 necro gauntlet head storage
    @Test
    void necroGauntletStorageTakesHeadsOnlyAndKeepsThemOnClose() {
        class_3222 p = join("Necro1");
        class_1799 gauntlet = hold(p, ModItems.NECRO_GAUNTLET);
        // With the 27 storage slots first in the menu, player slots 9 and 10 are menu slots 27 and
        // 28.
        p.method_31548().method_5447(9, new class_1799(class_1802.field_8470, 2));
        p.method_31548().method_5447(10, new class_1799(class_1802.field_8477));

        use(p);
        assertInstanceOf(NecroGauntletScreenHandler.class, p.field_7512);
        click(p, 27); // zombie heads to the cursor (player slot 9)
        // Puts the heads down in storage slot 0.
        click(p, 0);
        click(p, 28); // a diamond
        // The diamond is pushed at storage slot 1, and the slot refuses it, so it stays on the
        // cursor.
        click(p, 1);
        assertTrue(p.field_7512.method_34255().method_31574(class_1802.field_8477), "the slot refuses a diamond");
        // Closing saves the storage onto the gauntlet, and the diamond on the cursor goes back to
        // the inventory.
        p.method_7346();

        assertEquals(2, count(stored(gauntlet, 27), class_1802.field_8470));
        assertEquals(0, count(stored(gauntlet, 27), class_1802.field_8477));
        assertEquals(1, count(p.method_31548().field_7547, class_1802.field_8477), "the diamond comes back");
    }

    // G6 necro gauntlet: at most three kinds of ordinary heads
    @Test
    void necroGauntletStorageRefusesAFourthHeadKind() {
        class_3222 p = join("Necro2");
        class_1799 gauntlet = hold(p, ModItems.NECRO_GAUNTLET);
        // Four different head kinds, of which the fourth is expected to be refused.
        class_1792[] heads = {class_1802.field_8470, class_1802.field_8398, class_1802.field_8681, class_1802.field_41304};
        // Player slots 9 to 12, which are menu slots 27 to 30.
        for (int i = 0; i < heads.length; i++) p.method_31548().method_5447(9 + i, new class_1799(heads[i]));

        use(p);
        // Each kind is shift-clicked in turn, so the fourth arrives when three kinds are already
        // stored.
        for (int i = 0; i < heads.length; i++) StandInHost.clickSlot(p, 27 + i, 0, class_1713.field_7794);
        p.method_7346();

        // Counts the non-empty storage slots, one for each accepted kind.
        assertEquals(3, stored(gauntlet, 27).stream().filter(s -> !s.method_7960()).count());
        assertEquals(0, count(stored(gauntlet, 27), class_1802.field_41304));
        // Slot 12 is where the fourth kind started.
        assertTrue(p.method_31548().method_5438(12).method_31574(class_1802.field_41304), "the piglin head stays");
    }

    // G6 soul gauntlet head storage
    @Test
    void soulGauntletStorageTakesHeadsOnlyAndKeepsThemOnClose() {
        class_3222 p = join("Soul1");
        class_1799 gauntlet = hold(p, ModItems.SOUL_GAUNTLET);
        // Player slots 9 and 10 are menu slots 27 and 28.
        p.method_31548().method_5447(9, new class_1799(class_1802.field_8398, 3));
        p.method_31548().method_5447(10, new class_1799(class_1802.field_8477));

        use(p);
        assertInstanceOf(SoulGauntletScreenHandler.class, p.field_7512);
        StandInHost.clickSlot(p, 27, 0, class_1713.field_7794); // shift-click the skulls in
        StandInHost.clickSlot(p, 28, 0, class_1713.field_7794); // and the diamond: refused
        // The refused diamond stays whole in player slot 10.
        assertEquals(1, p.method_31548().method_5438(10).method_7947());
        p.method_7346();

        assertEquals(3, count(stored(gauntlet, 27), class_1802.field_8398));
        assertEquals(0, count(stored(gauntlet, 27), class_1802.field_8477));
    }

    // G7 emerald_sword storage buys Sharpness
    @Test
    void emeraldStorageKeepsEmeraldsAndBuysSharpnessOnClose() {
        class_3222 p = join("Emerald1");
        class_1799 sword = hold(p, ModItems.EMERALD_SWORD);
        p.method_31548().method_5447(9, new class_1799(class_1802.field_8733, 2)); // 18 points
        p.method_31548().method_5447(10, new class_1799(class_1802.field_8477));
        p.method_5660(true);

        use(p);
        assertInstanceOf(EmeraldSwordScreenHandler.class, p.field_7512);
        StandInHost.clickSlot(p, 9, 0, class_1713.field_7794);
        StandInHost.clickSlot(p, 10, 0, class_1713.field_7794);
        assertEquals(1, p.method_31548().method_5438(10).method_7947(), "the diamond stays");
        p.method_7346();

        // The emeralds are still in the 6-slot storage after the level is bought, so buying does
        // not spend them.
        assertEquals(2, count(stored(sword, 6), class_1802.field_8733));
        // 18 points buy one level at 16, and the 2 left are short of a second.
        assertEquals(1, sharpness(sword));
    }

    // G7 emerald_sword: each Sharpness level costs 16 more after every ten levels
    @Test
    void emeraldStorageSharpnessCostRisesAfterTenLevels() {
        // 200 points pay 16 for each of levels 1 to 10 (160), then 32 for level 11 (192), which
        // leaves 8, short of level 12.
        class_3222 p = join("Emerald2");
        class_1799 sword = hold(p, ModItems.EMERALD_SWORD);
        p.method_31548().method_5447(9, new class_1799(class_1802.field_8733, 22));
        p.method_31548().method_5447(10, new class_1799(class_1802.field_8687, 2)); // 200 points
        p.method_5660(true);

        use(p);
        StandInHost.clickSlot(p, 9, 0, class_1713.field_7794);
        StandInHost.clickSlot(p, 10, 0, class_1713.field_7794);
        p.method_7346();

        assertEquals(11, sharpness(sword)); // 10 x 16 + 32, 8 left over
    }

    /**
     * Walks the enchantment entries and returns the Sharpness level, or 0 when there is none.
     */
    private static int sharpness(class_1799 stack) {
        for (Map.Entry<class_6880<class_1887>, Integer> e
                : stack.method_57825(class_9334.field_49633, class_9304.field_49385).method_57539()) {
            if (e.getKey().method_40225(class_1893.field_9118)) return e.getValue();
        }
        return 0;
    }

    // W75 suspicious_soup
    @Test
    void eatingSuspiciousSoupRegeneratesAndRollsAnOutcome() {
        class_3222 p = join("Soup1");
        hold(p, ModItems.SUSPICIOUS_SOUP);

        // The use starts eating, and 40 ticks let it finish so the stack is gone and the effect
        // applied.
        use(p);
        tick(40);

        assertTrue(p.method_6047().method_7960(), "the soup is eaten");
        assertTrue(p.method_6059(class_1294.field_5924));
        // Only the key prefix is matched, because the rolled outcome sets the rest.
        assertTrue(wasTold(p, "message.weapontu.suspicious_soup."), () -> "told: " + told(p));
    }

    // W35 hypnosis_staff
    @Test
    void hypnotizedMobGetsTheAllyMeleeGoal() {
        class_3222 p = join("Hypno1");
        // The player stands at the origin, and the mob is placed 5 blocks along +z.
        p.method_5808(0, 64, 0, 0f, 0f);
        class_1632 mob = class_1299.field_6117.method_5883(p.method_51469());
        mob.method_5808(0, 64, 5, 0f, 0f);
        p.method_51469().method_8649(mob);
        hold(p, ModItems.HYPNOSIS_STAFF);

        use(p);

        assertTrue(wasTold(p, "message.weapontu.hypnosis.success"), () -> "told: " + told(p));
        // Searches the mob's goal selector for an AllyMeleeAttackGoal.
        assertTrue(mob.getGoalSelector().method_35115().stream()
                .anyMatch(g -> g.method_19058() instanceof AllyMeleeAttackGoal));
    }

    // W35 hypnosis_staff: an undead mob gets instant damage, which heals the undead
    @Test
    void hypnotizedUndeadIsHealedToItsRaisedMaximum() {
        class_3222 p = player("Hypno3");
        class_1551 drowned = spawn(class_1299.field_6123, 0.5, 64, 5.5);
        hold(p, ModItems.HYPNOSIS_STAFF);

        use(p);

        assertTrue(wasTold(p, "message.weapontu.hypnosis.success"), () -> "told: " + told(p));
        assertTrue(drowned.method_5805());
        // Health equals max health, because the instant damage heals the undead up to the max that
        // the hypnosis raised.
        assertEquals(drowned.method_6063(), drowned.method_6032(), "healed to the raised maximum");
    }

    // W35 hypnosis_staff: the ally melee goal fights what the owner hits
    @Test
    void hypnotizedChickenPecksWhatItsOwnerHits() {
        class_3222 p = join("Hypno2");
        p.method_5808(0, 64, 0, 0f, 0f);
        class_1428 chicken = class_1299.field_6132.method_5883(p.method_51469());
        chicken.method_5808(0, 64, 3, 0f, 0f);
        p.method_51469().method_8649(chicken);
        hold(p, ModItems.HYPNOSIS_STAFF);
        // The foe joins the world only after this use, so the use cannot pick it.
        use(p);
        class_1632 foe = class_1299.field_6117.method_5883(p.method_51469());
        foe.method_5808(1, 64, 3, 0f, 0f);
        p.method_51469().method_8649(foe);

        // The owner's hit is what the ally goal follows.
        StandInHost.attack(p, foe);
        tick(1); // the first peck, cut by the foe's hurt time after the owner's hit
        assertEquals(foe, chicken.method_5968());
        float afterFirstPeck = foe.method_6032();
        // The window is 25 ticks after the first peck, and pecks fall 20 ticks apart, so exactly
        // one more lands.
        tick(25);

        assertEquals(afterFirstPeck - 2f, foe.method_6032(), 1e-4, "one more peck of 2 (no attack damage attribute), 20 ticks apart");
    }
}
