/*
 * Drives the mod's screens through slot clicks, on a fresh server for each test: the Stone Age
 * choice, the kill effect screen and the three weapon list screens. Each test joins a player and
 * opens a screen with a held item, a command or a handler's openGui. It then clicks slot indices
 * with click and checks inventory counts, WeaponTuState sets or the message keys the player was
 * told. The list test changes static disabled-weapon sets and clears them in finally, so tests
 * that run after it start with empty sets.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.KillEffectManager.KillEffectType;
import net.dallavio.weapontu.gui.CraftPermissionListGuiHandler;
import net.dallavio.weapontu.gui.KillEffectGuiHandler;
import net.dallavio.weapontu.gui.RecipeGuiHandler;
import net.dallavio.weapontu.gui.StoneAgeChoiceGuiHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

class GuiTest extends HostTest {

    /**
     * Clicks a slot of whichever screen the player has open, with action field_7790; the button, 0
     * or 1, picks the variant that some screens treat differently.
     */
    private static void click(class_3222 p, int slot, int button) {
        StandInHost.clickSlot(p, slot, button, class_1713.field_7790);
    }

    /**
     * Returns the item shown in a slot of the open screen, so a test can learn which weapon a slot
     * offers before it clicks that slot.
     */
    private static class_1792 shown(class_3222 p, int slot) {
        return p.field_7512.method_7611(slot).method_7677().method_7909();
    }

    /**
     * Adds up stack sizes over every inventory slot that matches the item, giving 0 when the item
     * is absent.
     */
    private static int count(class_3222 player, class_1792 item) {
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) n += stack.method_7947();
        }
        return n;
    }

    /** Puts the player's Stone Age choice item (given on first join) in the main hand and uses it. */
    private static void openChoice(class_3222 p) {
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 stack = p.method_31548().method_5438(i);
            if (stack.method_31574(ModItems.STONE_AGE_CHOICE)) {
                // Empties the slot before the stack goes to the hand, so the item is not held
                // twice; only the first match is moved, so a later copy stays where it is.
                p.method_31548().method_5447(i, class_1799.field_8037);
                p.method_6122(class_1268.field_5808, stack);
                break;
            }
        }
        StandInHost.useItem(p, class_1268.field_5808);
    }

    // G1 Stone Age choice
    @Test
    void pickingOneOfTheThreeChoicesGivesThatWeaponSoulbound() {
        class_3222 p = join("Gui1");
        openChoice(p);
        assertInstanceOf(StoneAgeChoiceGuiHandler.ChoiceScreenHandler.class, p.field_7512);
        // The weapons on offer are read from the screen rather than fixed in the test, so the
        // assertions follow whatever slot 22 shows.
        class_1792 second = shown(p, 22);

        click(p, 22, 0);

        assertEquals(1, count(p, second));
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            if (p.method_31548().method_5438(i).method_31574(second)) assertTrue(WeaponTuState.isSoulbound(p.method_31548().method_5438(i)));
        }
        assertEquals(0, count(p, ModItems.STONE_AGE_CHOICE));
        // The expected text is the message key with the item's method_7876 string as its argument;
        // if the check fails, everything the player was told is printed.
        assertTrue(wasTold(p, "message.weapontu.stoneage_choice.picked[" + second.method_7876() + "]"), () -> "" + told(p));
        // The open handler is the player's own field_7498 again, which shows that the pick closed
        // the choice screen.
        assertSame(p.field_7498, p.field_7512);
    }

    // G1 only the three choice slots pick, and only once
    @Test
    void choiceScreenIgnoresOtherSlotsAndASecondPick() {
        class_3222 p = join("Gui1b");
        openChoice(p);
        // Kept so that a second pick can be sent to this handler after the first click has closed
        // it.
        class_1703 screen = p.field_7512;
        class_1792 first = shown(p, 20);
        class_1792 third = shown(p, 24);

        click(p, 21, 0);
        assertEquals(1, count(p, ModItems.STONE_AGE_CHOICE));
        click(p, 20, 0);
        // Called on the kept handler directly, because the player's open screen is no longer this
        // one; this second pick must give nothing.
        screen.method_7593(24, 0, class_1713.field_7790, p);

        assertEquals(1, count(p, first));
        // If slots 20 and 24 happen to show the same weapon, the single item counted is the first
        // pick.
        assertEquals(first == third ? 1 : 0, count(p, third));
    }

    // G1 a pick counts only while its own choice item is still held: thrown away, nothing is given and another choice item stays
    @Test
    void pickingAfterTheChoiceItemWasThrownGivesNothingAndKeepsAnotherChoiceItem() {
        class_3222 p = join("Gui1c");
        openChoice(p);
        class_1792 second = shown(p, 22);
        // A second choice item in slot 5 is the one that must remain after the held one is thrown
        // away.
        p.method_31548().method_5447(5, new class_1799(ModItems.STONE_AGE_CHOICE));

        // Throws the held choice item by clicking screen slot 81 plus the selected hotbar index,
        // with action field_7795.
        StandInHost.clickSlot(p, 81 + p.method_31548().field_7545, 1, class_1713.field_7795);
        click(p, 22, 0);

        assertEquals(0, count(p, second));
        assertEquals(1, count(p, ModItems.STONE_AGE_CHOICE));
    }

    // G2 kill effect GUI
    @Test
    void killEffectGuiEquipsUnequipsTestsPagesAndTogglesBuddha() {
        class_3222 admin = join("Gui2a");
        class_3222 p = StandInLauncher.join(server, "Gui2b");
        run(admin, "/weapontu admin grant killeffect Gui2b thunder_clap");
        // The lifecycle test finds a granted effect already equipped, so it is unequipped here to
        // show that the click is what equips it.
        KillEffectManager.unequipEffect(p.method_5667());
        run(p, "/weapontu killeffect");
        assertInstanceOf(KillEffectGuiHandler.KillEffectScreenHandler.class, p.field_7512);
        // Effect buttons run from slot 9 in enum order, so an effect's slot is 9 plus its ordinal;
        // button 0 equips, slot 8 unequips and button 1 tests.
        int thunder = 9 + KillEffectType.THUNDER_CLAP.ordinal();

        click(p, thunder, 0);
        assertEquals(KillEffectType.THUNDER_CLAP, KillEffectManager.getEquippedEffect(p.method_5667()));
        assertTrue(wasTold(p, "message.weapontu.killeffect.equipped_success[killeffect.weapontu.thunder_clap]"));
        click(p, 8, 0);
        assertNull(KillEffectManager.getEquippedEffect(p.method_5667()));
        click(p, thunder, 1);
        assertTrue(wasTold(p, "message.weapontu.killeffect.test_success[killeffect.weapontu.thunder_clap]"));

        // After the page click in slot 53, entries move back by ITEMS_PER_PAGE, so
        // BUDDHA_RESURRECTION is at 9 plus its ordinal minus ITEMS_PER_PAGE.
        click(p, 53, 0);
        assertTrue(p.field_7512.method_7611(45).method_7677().method_31574(class_1802.field_8407));
        click(p, 9 + KillEffectType.BUDDHA_RESURRECTION.ordinal() - KillEffectGuiHandler.ITEMS_PER_PAGE, 1);
        assertFalse(BuddhaResurrectionEffect.isConvertTeammateEnabled(p.method_5667()));
        assertTrue(wasTold(p, "message.weapontu.buddha.toggle_off"));
    }

    // G2 locked effects cannot be equipped
    @Test
    void killEffectGuiRefusesALockedEffect() {
        // This player has no operator level and no grant, so HEARTS is locked.
        class_3222 p = StandInLauncher.join(server, "Gui2c");
        KillEffectGuiHandler.openGui(p);

        click(p, 9 + KillEffectType.HEARTS.ordinal(), 0);

        assertNull(KillEffectManager.getEquippedEffect(p.method_5667()));
        assertTrue(wasTold(p, "message.weapontu.killeffect.not_owned"));
    }

    // G3 craft permission, soulbound pool and sniffer pool lists
    @Test
    void listGuisToggleTheirEntries() {
        class_3222 p = join("Gui3");
        class_1792 firstWeapon = RecipeGuiHandler.TU_WEAPON_LIST.get(0);
        class_1792 firstLegend = ModItems.LEGENDARY_POOL.get(0);
        try {
            run(p, "/weapontu setting listofcancraft");
            // Slot 9 shows the first weapon; one click disables it and changes its icon to
            // field_8077, and the next click enables it again.
            click(p, 9, 0);
            assertTrue(WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(firstWeapon));
            assertEquals(class_1802.field_8077, shown(p, 9));
            click(p, 9, 0);
            assertFalse(WeaponTuState.DISABLED_CRAFT_WEAPONS.contains(firstWeapon));

            run(p, "/weapontu setting listofsoulboundweapon");
            click(p, 9, 0);
            assertTrue(WeaponTuState.DISABLED_SOULBOUND_WEAPONS.contains(firstWeapon));
            assertFalse(StoneAgeHandler.getWeaponPool().contains(firstWeapon));

            run(p, "/weapontu setting listofsniffer");
            click(p, 9, 0);
            assertTrue(WeaponTuState.DISABLED_SNIFFER_WEAPONS.contains(firstLegend));
        } finally {
            WeaponTuState.DISABLED_CRAFT_WEAPONS.clear();
            WeaponTuState.DISABLED_SOULBOUND_WEAPONS.clear();
            WeaponTuState.DISABLED_SNIFFER_WEAPONS.clear();
            WeaponCraftState.get(server.method_30002()).method_80();
        }
    }

    // G3 only operators toggle
    @Test
    void craftPermissionListIgnoresClicksFromNonOperators() {
        // This player joins without operator level; the assertion also relies on earlier tests
        // having left the set empty.
        class_3222 p = StandInLauncher.join(server, "Gui3b");
        CraftPermissionListGuiHandler.openGui(p);

        click(p, 9, 0);

        assertTrue(WeaponTuState.DISABLED_CRAFT_WEAPONS.isEmpty());
    }
}
