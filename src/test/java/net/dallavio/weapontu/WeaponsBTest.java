/*
 * Runs weapons W21 to W32 the way a player would use them. Each test makes a named player and
 * dummy mobs through the HostTest helpers and puts the item in the player's hand. It then drives
 * the item with use, attack, left click, block breaking or release calls and advances the server
 * with tick. Finally it checks health, effects, entities near the player, the message keys the
 * player was told and cooldowns in WeaponTuState. The tick counts between actions are part of what
 * is tested, because several effects land over time rather than at once.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.dallavio.weapontu.handler.SakuraHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1420;
import net.minecraft.class_1511;
import net.minecraft.class_1538;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_8113;
import org.junit.jupiter.api.Test;

/** Weapons W21-W32, used as a player uses them on the stand-in host (W33-W40 and the shared rules: WeaponsB2Test). */
class WeaponsBTest extends HostTest {


    /**
     * Adds up the stack counts of every inventory slot holding the item, so an item split across
     * slots is fully counted; returns 0 when no slot matches.
     */
    private static int countInInventory(class_3222 p, net.minecraft.class_1792 item) {
        int n = 0;
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (s.method_31574(item)) n += s.method_7947();
        }
        return n;
    }

    // W21 blood_sword
    @Test
    void sneakUseOfBloodSwordRainsBloodThatDrainsNearbyEnemies() {
        class_3222 p = player("WbBlood1");
        hold(p, ModItems.BLOOD_SWORD);
        // The sneak flag is set before use, which selects the sneak ability of the sword.
        p.method_5660(true);
        var mob = dummy(class_1299.field_6117, 5, 64, 0);
        float before = mob.method_6032();

        use(p);
        // Forty-five ticks give the rain time to fall and drain the mob before the checks.
        tick(45);

        assertTrue(wasTold(p, "message.weapontu.blood_sword.activated"), () -> "told: " + told(p));
        assertTrue(mob.method_6032() < before, "health " + mob.method_6032());
        assertTrue(mob.method_6059(class_1294.field_5909), "slowed");
        // Full health on the caster shows the rain skips its owner.
        assertEquals(p.method_6063(), p.method_6032(), "caster spared");
    }

    // W22 flying_sword
    @Test
    void flyingSwordsOrbitTheOwnerAndStrikeWhatTheOwnerAttacks() {
        class_3222 p = player("WbFly1");
        hold(p, ModItems.FLYING_SWORD);
        p.method_5660(true);
        use(p);
        // Collects display entities within 3 blocks whose carried stack is the flying sword; five
        // of them must orbit after one use.
        List<class_8113.class_8122> swords = near(class_8113.class_8122.class, p, 3,
                d -> d.getItemStack().method_31574(ModItems.FLYING_SWORD));
        assertEquals(5, swords.size());

        var mob = dummy(class_1299.field_6117, 0.5, 64, 3.5);
        StandInHost.attack(p, mob);
        // Health is read after the melee hit, so the later drop isolates the sword strike:
        // whatever the hit left, exactly 5 less is expected after ten ticks.
        float afterMelee = mob.method_6032();
        tick(10);

        assertEquals(afterMelee - 5f, mob.method_6032(), 0.01f, "one sword struck for 2 + 3");
        // Five swords were spawned and one is used up by the strike, so four remain not removed.
        assertEquals(4, swords.stream().filter(s -> !s.method_31481()).count());
    }

    // W23 villager_wand
    @Test
    void villagerWandRayBlastsAtTheWallAndTurnsMobsIntoEmeralds() {
        class_3222 p = player("WbVillager1");
        // Builds a stone wall three wide and five tall at z 7, so the ray ends on it and blasts
        // there; the mob at z 4.5 stands between player and wall.
        for (int x = -1; x <= 1; x++)
            for (int y = 63; y <= 67; y++) world().method_8501(new class_2338(x, y, 7), class_2246.field_10340.method_9564());
        var mob = dummy(class_1299.field_6117, 0.5, 64, 4.5);
        hold(p, ModItems.VILLAGER_WAND);

        use(p);

        assertTrue(mob.method_31481(), "mob converted");
        List<class_1542> drops = near(class_1542.class, mob, 3, i -> i.method_6983().method_31574(class_1802.field_8687));
        assertEquals(2, drops.size(), "24 max health gives 2 emeralds");
        assertEquals(p.method_6063(), p.method_6032(), "own blast does not hurt");
    }

    // W23 villager_wand (hit)
    @Test
    void villagerWandMeleeHitTurnsAWeakMobIntoEmeralds() {
        class_3222 p = player("WbVillager2");
        var mob = dummy(class_1299.field_6117, 0.5, 64, 1.5);
        hold(p, ModItems.VILLAGER_WAND);

        // A melee hit alone, with no use, must convert the mob and leave the same two emeralds.
        StandInHost.attack(p, mob);

        assertTrue(mob.method_31481());
        assertEquals(2, near(class_1542.class, mob, 3, i -> i.method_6983().method_31574(class_1802.field_8687)).size());
    }

    // W24 vampire_sabre (empower)
    @Test
    void vampireSabreEmpowerDrainsOnTheNextHit() {
        class_3222 p = player("WbVamp1");
        hold(p, ModItems.VAMPIRE_SABRE);
        // Health is lowered to 10 first, so the heal from the drain shows as a value above 10.
        p.method_6033(10f);
        var mob = dummy(class_1299.field_6117, 0.5, 64, 1.5);

        use(p);
        // Use only empowers the sabre; the drain message is expected after the following attack.
        assertTrue(wasTold(p, "message.weapontu.vampirehandler.140"), () -> "told: " + told(p));
        StandInHost.attack(p, mob);

        assertTrue(wasTold(p, "message.weapontu.vampire.drain["), () -> "told: " + told(p));
        assertTrue(p.method_6032() > 10f, "healed to " + p.method_6032());
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.VAMPIRE_EMPOWER, server.method_3780()));
    }

    // W24 vampire_sabre (bat form)
    @Test
    void vampireSabreSneakUseTurnsIntoABatAndBack() {
        class_3222 p = player("WbVamp2");
        hold(p, ModItems.VAMPIRE_SABRE);
        // A helmet is put in the head slot so the test can see armor taken away in bat form and
        // handed back afterwards.
        class_1799 helmet = new class_1799(class_1802.field_8805);
        p.method_5673(net.minecraft.class_1304.field_6169, helmet);
        p.method_5660(true);
        float maxHealth = p.method_6063();

        use(p);
        assertInstanceOf(class_1420.class, p.method_5854(), "riding a bat");
        // While riding the bat the player's max health is exactly 8.
        assertEquals(8f, p.method_6063(), 0.01f);
        assertTrue(p.method_6118(net.minecraft.class_1304.field_6169).method_7960(), "armor stored");
        class_1297 bat = p.method_5854();

        tick(5);
        // A second use five ticks later turns the player back: the bat is removed, max health
        // returns to its earlier value and the helmet is back.
        use(p);
        assertNull(p.method_5854());
        assertTrue(bat.method_31481());
        assertEquals(maxHealth, p.method_6063(), 0.01f);
        assertTrue(p.method_6118(net.minecraft.class_1304.field_6169).method_31574(class_1802.field_8805), "armor back");
        assertTrue(wasTold(p, "message.weapontu.vampirehandler.142"));
    }

    // W25 dragonbreath (spray)
    @Test
    void dragonbreathSprayBurnsWhatIsInFront() {
        class_3222 p = player("WbDragon1");
        // Puts the player at the origin with yaw 0, so the front mob at z 4.5 lies along the look
        // and the mob at z -3.5 lies behind it.
        p.method_5808(0.5, 64, 0.5, 0f, 20f);
        hold(p, ModItems.DRAGONBREATH);
        var front = dummy(class_1299.field_6117, 0.5, 64, 4.5);
        var behind = dummy(class_1299.field_6117, 0.5, 64, -3.5);

        use(p);
        tick(5);

        assertTrue(wasTold(p, "message.weapontu.dragonflamehandler.40"), () -> "told: " + told(p));
        assertTrue(front.method_6032() < front.method_6063(), "front burnt");
        assertEquals(behind.method_6063(), behind.method_6032(), "behind untouched");
    }

    // W25 dragonbreath (guard crystal)
    @Test
    void dragonbreathSneakUseSummonsACrystalThatShieldsTheOwner() {
        class_3222 p = player("WbDragon2");
        hold(p, ModItems.DRAGONBREATH);
        p.method_5660(true);

        use(p);
        tick(2);

        assertEquals(1, near(class_1511.class, p, 4).size());
        assertTrue(wasTold(p, "message.weapontu.dragonflame.summon[3]"), () -> "told: " + told(p));
        // The summoned crystal gives the owner 4 absorption.
        assertEquals(4f, p.method_6067(), 0.01f, "absorption from the crystal");
    }

    // W27 sakura_tessen (charge and blades)
    @Test
    void sakuraTessenChargesFromHitsAndLeftClickFiresABlade() {
        class_3222 p = player("WbSakura1");
        hold(p, ModItems.SAKURA_TESSEN);
        var dummy = dummy(class_1299.field_6117, -3.5, 64, 0.5);
        // Attacks up to 40 times with 11 ticks between hits, restoring the dummy's health after
        // each hit so it never dies; the loop stops as soon as the charge is full.
        for (int i = 0; i < 40 && !SakuraHandler.isActivated(p.method_5667()); i++) {
            StandInHost.attack(p, dummy);
            dummy.method_6033(dummy.method_6063());
            tick(11);
        }
        assertTrue(SakuraHandler.isActivated(p.method_5667()), "charge full");
        var target = dummy(class_1299.field_6117, 0.5, 64, 3.5);

        // Once charged, a left click fires one slash display; after five ticks it must have hit
        // the target exactly once for 5 and taken some charge below 100.
        leftClick(p);
        tick(5);

        assertEquals(1, near(class_8113.class_8122.class, p, 8, d -> d.getItemStack().method_31574(ModItems.SAKURA_SLASH)).size());
        assertEquals(target.method_6063() - 5f, target.method_6032(), 0.01f, "blade hit once for 5");
        assertTrue(SakuraHandler.getCharge(p.method_5667()) < 100f, "a blade costs charge");
    }

    // W27 sakura_tessen (wind push)
    @Test
    void sakuraTessenHeldUsePushesBackAndBlowsNeighboursAway() {
        class_3222 p = player("WbSakura2");
        hold(p, ModItems.SAKURA_TESSEN);
        var mob = dummy(class_1299.field_6117, 2.5, 64, 0.5);

        use(p);
        tick(3);

        // The owner's z velocity must be exactly -0.833, a push opposite the look, while the mob
        // to the side gets positive x velocity.
        assertEquals(-0.833, p.method_18798().field_1350, 0.001, "pushed away from the look");
        assertTrue(mob.method_18798().field_1352 > 0, "neighbour blown away");
        // The cooldown starts only when use is released, so it is checked after the release,
        // together with fall immunity.
        StandInHost.releaseUseItem(p);
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.SAKURA_WIND, server.method_3780()), "cooldown starts on release");
        assertTrue(SakuraHandler.isFallImmune(p.method_5667()));
    }

    // W29 mjolnir (throw)
    @Test
    void thrownMjolnirStrikesWhatItPassesAndComesBack() {
        class_3222 p = player("WbMjol1");
        hold(p, ModItems.MJOLNIR);
        var mob = dummy(class_1299.field_6117, 0.5, 64, 6.5);

        use(p);
        // Throwing takes the hammer out of the inventory; thirty ticks then cover the flight out
        // and back.
        assertEquals(0, countInInventory(p, ModItems.MJOLNIR), "hammer left the hand");
        tick(30);

        // The mob is passed on the way out and on the way back yet loses only 6 health, so it is
        // struck once.
        assertEquals(mob.method_6063() - 6f, mob.method_6032(), 0.01f, "struck once for 6");
        assertEquals(1, countInInventory(p, ModItems.MJOLNIR), "hammer back in the inventory");
        assertTrue(near(class_8113.class_8122.class, p, 40).isEmpty(), "flying display gone");
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.MJOLNIR, server.method_3780()));
    }

    // W29 mjolnir (throw)
    @Test
    void mjolnirThrownByAPlayerWhoLeavesIsDroppedWhereItFlies() {
        class_3222 p = player("WbMjol3");
        hold(p, ModItems.MJOLNIR);
        use(p);
        tick(2);
        // The owner leaves two ticks into the flight; one tick later the hammer must exist as one
        // item entity within 20 blocks of where the player was.
        StandInHost.disconnect(p);
        tick(1);

        assertEquals(1, world().method_8390(class_1542.class, p.method_5829().method_1014(20),
                e -> e.method_6983().method_31574(ModItems.MJOLNIR)).size());
    }

    // W29 mjolnir (melee lightning)
    @Test
    void mjolnirMeleeHitCallsLightningForSixMore() {
        class_3222 p = player("WbMjol2");
        hold(p, ModItems.MJOLNIR);
        var mob = dummy(class_1299.field_6139, 0.5, 64, 1.5);

        StandInHost.attack(p, mob);
        // As with the flying sword, health after the melee hit is the baseline, and two ticks
        // later the bolt takes exactly 6 more and a lightning entity is within 1 block.
        float afterMelee = mob.method_6032();
        tick(2);

        assertEquals(afterMelee - 6f, mob.method_6032(), 0.01f);
        assertFalse(near(class_1538.class, mob, 1).isEmpty(), "a bolt fell on it");
    }

    // W30 golem_hammer
    @Test
    void golemHammerLeapsAndLandsWithAShockwave() {
        class_3222 p = player("WbGolem1");
        hold(p, ModItems.GOLEM_HAMMER);
        var mob = dummy(class_1299.field_6117, 4.5, 64, 0.5);

        use(p);
        // Use launches the player with an upward velocity of exactly 1.4.
        assertEquals(1.4, p.method_18798().field_1351, 0.001, "launched up");
        // The ground flag is cleared for the ten ticks of the leap, then set again and 6 fall
        // damage is dealt to check the leap cancels it.
        p.method_24830(false);
        tick(10);
        p.method_24830(true);
        p.method_5643(world().method_48963().method_48827(), 6f);
        assertEquals(p.method_6063(), p.method_6032(), "no fall damage from the leap");
        // One more tick lets the landing shockwave hit: 8 damage, the slowing effect and an upward
        // throw of at least 1.35.
        tick(1);

        assertEquals(mob.method_6063() - 8f, mob.method_6032(), 0.01f);
        assertTrue(mob.method_6059(class_1294.field_5909));
        assertTrue(mob.method_18798().field_1351 >= 1.35, "thrown up");
    }

    // W31 lumberjack_axe
    @Test
    void lumberjackAxeFellsTheWholeTreeLayerByLayer() {
        class_3222 p = player("WbLumber1");
        // The held stack is kept so its damage can be read after the felling.
        class_1799 axe = hold(p, ModItems.LUMBERJACK_AXE);
        var log = class_2246.field_10010.method_9564();
        // A six-log trunk at (3, 3) from y 64 to 69, a branch log at (4, 68) and one at (5, 69)
        // touching it only diagonally, with stone underneath: eight logs in all.
        for (int y = 64; y <= 69; y++) world().method_8501(new class_2338(3, y, 3), log);
        world().method_8501(new class_2338(4, 68, 3), log);
        world().method_8501(new class_2338(5, 69, 3), log);
        var stone = new class_2338(3, 63, 3);
        world().method_8501(stone, class_2246.field_10340.method_9564());

        assertTrue(StandInHost.breakBlock(p, new class_2338(3, 64, 3)));
        tick(40);
        // Forty ticks in, the top log still stands, so the tree falls layer by layer rather than
        // at once.
        assertFalse(world().method_8320(new class_2338(3, 69, 3)).method_26215(), "top still stands mid-felling");
        tick(40);

        for (int y = 64; y <= 69; y++) assertTrue(world().method_8320(new class_2338(3, y, 3)).method_26215(), "log at " + y);
        assertTrue(world().method_8320(new class_2338(5, 69, 3)).method_26215(), "branch");
        assertFalse(world().method_8320(stone).method_26215(), "ground kept");
        tick(20);
        // Twenty more ticks for the last updates; eight logs cost eight durability, one per log.
        assertEquals(8, axe.method_7919(), "one durability per log");
    }

    // W32 erase_time_clock
    @Test
    void eraseTimeClockPreviewsThenMovesEveryoneAlongTheLook() {
        class_3222 p = player("WbErase1");
        hold(p, ModItems.ERASE_TIME_CLOCK);
        var mob = dummy(class_1299.field_6117, 0.5, 64, 3.5);
        tick(10);

        use(p);
        assertTrue(wasTold(p, "message.weapontu.erasetimehandler.44"), () -> "told: " + told(p));
        // The first use only previews, so the mob is still at z 3.5.
        assertEquals(3.5, mob.method_23321(), 0.001, "preview only");
        tick(5);
        use(p);

        // The second use moves the mob 6 blocks along the look, from z 3.5 to z 9.5, and starts
        // the cooldown.
        assertEquals(9.5, mob.method_23321(), 0.001, "moved 6 blocks along +z");
        assertTrue(wasTold(p, "message.weapontu.erasetimehandler.45"));
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.ERASE_TIME, server.method_3780()));
    }
}
