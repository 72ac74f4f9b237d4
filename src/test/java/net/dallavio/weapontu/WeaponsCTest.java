/*
 * Runs weapon and item behaviours end to end on a live server world. Each test places a player at
 * a chosen x coordinate and gives them an item with hold or charged. It then fires the item
 * through use, a received network payload or a direct handler call, and advances the world with
 * tick. Finally it checks health, effects, blocks, entities, inventory and the translation keys
 * the player was told. Player, mob and message helpers come from HostTest. The private and static
 * helpers at the bottom read blocks, scan inventories, find tagged arrows and load crossbows.
 * Handler state is read back through static members such as TeamHandler.areAllies and
 * DeathNoteHandler.EXECUTION_QUEUE.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.SkinManager;
import net.dallavio.weapontu.entity.VortexEntity;
import net.dallavio.weapontu.handler.BeehiveBlasterHandler;
import net.dallavio.weapontu.handler.DeathNoteHandler;
import net.dallavio.weapontu.handler.DragonBreathCrossbowHandler;
import net.dallavio.weapontu.handler.PufferfishCannonHandler;
import net.dallavio.weapontu.handler.RibbitReelHandler;
import net.dallavio.weapontu.handler.SculkweaversLanternHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.network.DeathNoteApplyPayload;
import net.dallavio.weapontu.network.DeathNoteGuessPayload;
import net.dallavio.weapontu.network.RibbitJumpPayload;
import net.dallavio.weapontu.network.WeaponLeftClickPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1454;
import net.minecraft.class_1498;
import net.minecraft.class_1542;
import net.minecraft.class_1584;
import net.minecraft.class_1646;
import net.minecraft.class_1667;
import net.minecraft.class_1678;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_4466;
import net.minecraft.class_5134;
import net.minecraft.class_7924;
import net.minecraft.class_8153;
import net.minecraft.class_9069;
import net.minecraft.class_9278;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

class WeaponsCTest extends HostTest {


    /**
     * Resolves the block state at the position down to its block, so assertions compare block
     * types and ignore state properties.
     */
    private class_2248 blockAt(int x, int y, int z) {
        return world().method_8320(new class_2338(x, y, z)).method_26204();
    }

    /** A 9x9 stone floor under y 64 around (x, z). */
    private void floor(int x, int z) {
        // The dx and dz loops each run from -4 to 4, nine values, giving 81 blocks; for
        // floor(4800, 0) that covers x 4796 to 4804 and z -4 to 4.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) place(x + dx, 63, z + dz, class_2246.field_10340);
    }

    // W41 dolly_warden
    @Test
    void dollyWardenRaisesASculkDomeThatPulsesEnemiesAndIsTakenDownAfterward() {
        class_3222 p = player("WcDolly1", 3000, 0, 0f, 0f);
        hold(p, ModItems.DOLLY_WARDEN);
        var mob = dummy(class_1299.field_6117, 3005, 64, 0);

        use(p);
        // Waits 105 ticks so the dome is in place and has hit the mob at least once before the
        // checks.
        tick(105);

        assertTrue(wasTold(p, "message.weapontu.dolly_warden.activated"), () -> "told: " + told(p));
        // The two probes are each 50 blocks from the player at (3000, 64, 0): one due east at the
        // player's height, the other straight above at y 114, checking the side and the top of the
        // dome.
        assertEquals(class_2246.field_37568, blockAt(3050, 64, 0));
        assertEquals(class_2246.field_37568, blockAt(3000, 114, 0));
        assertTrue(mob.method_6032() < mob.method_6063(), "health " + mob.method_6032());

        // After 340 more ticks (445 in all) the side probe must read field_10124 again, so the
        // dome's blocks are removed and not just left behind.
        tick(340);
        assertEquals(class_2246.field_10124, blockAt(3050, 64, 0));
        assertTrue(wasTold(p, "message.weapontu.dolly_warden.ended"), () -> "told: " + told(p));
    }

    // W42 horn_of_winter
    @Test
    void hornOfWinterSummonsARiddenSnowHorseThenBlastsABlizzardWhileMounted() {
        class_3222 p = player("WcHorn1", 3200, 0, 0f, 0f);
        place(3202, 63, 0, class_2246.field_10340);
        hold(p, ModItems.HORN_OF_WINTER);
        var mob = dummy(class_1299.field_6117, 3204, 64, 0);

        use(p);

        assertTrue(p.method_5854() instanceof class_1498, "vehicle " + p.method_5854());
        class_1498 horse = (class_1498) p.method_5854();
        // The summoned mount must start with exactly 25 health and carry the weapontu_snow_horse
        // tag.
        assertEquals(25f, horse.method_6032());
        assertTrue(horse.method_5752().contains("weapontu_snow_horse"));

        // The second use happens while the player is still riding, which is the case that triggers
        // the blast instead of another summon.
        use(p);

        // The mob must lose at least 6 health and gain effect field_5909 from the blast.
        assertTrue(mob.method_6032() <= mob.method_6063() - 6f, "health " + mob.method_6032());
        assertNotNull(mob.method_6112(class_1294.field_5909));
        assertEquals(class_2246.field_27879, blockAt(3202, 63, 0));
        assertTrue(wasTold(p, "message.weapontu.hornofwinterhandler.66"), () -> "told: " + told(p));
    }

    // W43 lich_staff
    @Test
    void lichStaffIceBallHitsTheMobAheadFreezingTheGroundAndSlowingIt() {
        class_3222 p = player("WcLich1", 3400, 0, 0f, 0f);
        place(3400, 63, 8, class_2246.field_10340);
        hold(p, ModItems.LICH_STAFF);
        var mob = dummy(class_1299.field_6117, 3400, 64, 8);
        // Moves the mob to 0.5 below the height from p.method_23320(), at z 8, so the ice ball
        // fired from the player meets it; the stone placed at (3400, 63, 8) is the ground that
        // must turn into field_10295.
        mob.method_5808(3400, p.method_23320() - 0.5, 8, 0f, 0f);

        use(p);
        tick(5);

        // Exactly 8 damage, within 0.01, is expected from one ice ball.
        assertEquals(mob.method_6063() - 8f, mob.method_6032(), 0.01f);
        assertNotNull(mob.method_6112(class_1294.field_5909));
        assertEquals(class_2246.field_10295, blockAt(3400, 63, 8));
        // The key carries the message arguments 3 and 4 in brackets.
        assertTrue(wasTold(p, "message.weapontu.lich.charges[3, 4]"), () -> "told: " + told(p));
    }

    // W44 ravager_horn
    @Test
    void ravagerHornSummonsARiddenRavagerThatRamsMobsAndIsCalledBackToTheOwner() {
        class_3222 p = player("WcRav1", 3600, 0, 0f, 0f);
        hold(p, ModItems.RAVAGER_HORN);

        use(p);

        assertTrue(p.method_5854() instanceof class_1584, "vehicle " + p.method_5854());
        class_1584 ravager = (class_1584) p.method_5854();
        assertEquals(100f, ravager.method_6032());
        assertTrue(wasTold(p, "message.weapontu.ravagerhornhandler.115"), () -> "told: " + told(p));
        // The mob is spawned 1.8 blocks ahead only after the ravager is summoned, so the 10 ticks
        // that follow test the ram and not the summon.
        var mob = dummy(class_1299.field_6117, 3600, 64, 1.8);
        tick(10);
        assertTrue(mob.method_6032() < mob.method_6063(), "rammed health " + mob.method_6032());

        // The player calls method_5848 here; one tick later key 118 must have been sent.
        p.method_5848();
        tick(1);
        assertTrue(wasTold(p, "message.weapontu.ravagerhornhandler.118"), () -> "told: " + told(p));
        p.method_5808(3610, 64, 0, 0f, 0f);
        tick(1);
        // Checks the ravager was not carried along: it must stay below x 3605, halfway to the
        // player, which leaves room for some wandering.
        assertTrue(ravager.method_23317() < 3605, () -> "left behind (it may wander a little): x " + ravager.method_23317());
        use(p);

        assertTrue(wasTold(p, "message.weapontu.ravagerhornhandler.113"), () -> "told: " + told(p));
        // After the recall the ravager must sit at the player's x of 3610 within 0.01.
        assertEquals(3610, ravager.method_23317(), 0.01);
    }

    // W45 sculkweavers_lantern
    @Test
    void sculkweaversLanternLandsAndBuildsASculkDomeWithMinionsInside() {
        class_3222 p = player("WcSculk1", 3800, 0, 0f, 90f);
        // Builds a column of four blocks from y 60 to 63 under the player for the lantern to land
        // on.
        for (int y = 60; y <= 63; y++) place(3800, y, 0, class_2246.field_10340);
        hold(p, ModItems.SCULKWEAVERS_LANTERN);

        use(p);
        tick(50);

        assertTrue(wasTold(p, "message.weapontu.sculkweaverslanternhandler.125"), () -> "told: " + told(p));
        // The dome block is checked 20 blocks east of the landing column at y 63.
        assertEquals(class_2246.field_37568, blockAt(3820, 63, 0));
        assertTrue(SculkweaversLanternHandler.isInsideDomain(world(), new class_2338(3805, 64, 0)));
        // Counts living entities tagged sculkweaver_minion inside a box grown by 20 around the
        // landing block, wide enough to cover the dome.
        List<class_1309> minions = world().method_8390(class_1309.class, new class_238(new class_2338(3800, 63, 0)).method_1014(20),
                e -> e.method_5752().contains("sculkweaver_minion"));
        // The minion count may vary, so any value from 5 to 9 inclusive passes.
        assertTrue(minions.size() >= 5 && minions.size() <= 9, "minions " + minions.size());
        // After 400 more ticks (450 in all) both the dome block and the isInsideDomain check must
        // be gone.
        tick(400);
        assertEquals(class_2246.field_10124, blockAt(3820, 63, 0));
        assertFalse(SculkweaversLanternHandler.isInsideDomain(world(), new class_2338(3805, 64, 0)));
    }

    // W46 death_note
    @Test
    void deathNoteMarksAPlayerWhoseWrongGuessKillsThemAndRewardsTheWriter() {
        class_3222 owner = player("WcNote1", 4000, 0, 0f, 0f);
        class_3222 victim = player("WcNote2", 4005, 0, 0f, 0f);
        hold(owner, ModItems.DEATH_NOTE);
        double maxBefore = owner.method_6063();

        use(owner);
        // The name is sent in lower case while the victim is WcNote2, and the mark message must
        // still carry WcNote2, so name lookup must ignore case.
        ServerPlayNetworking.receive(owner, new DeathNoteApplyPayload("wcnote2", false));

        assertTrue(wasTold(owner, "message.weapontu.deathnote.mark[WcNote2]"), () -> "told: " + told(owner));
        assertTrue(wasTold(victim, "message.weapontu.deathnotehandler.29"), () -> "told: " + told(victim));
        // The marked victim must have been handed a guess book, found by the flag that
        // hasGuessBook looks for.
        assertTrue(hasGuessBook(victim));

        // A wrong guess, Steve, is sent from the victim, which must kill them and reward the
        // writer.
        ServerPlayNetworking.receive(victim, new DeathNoteGuessPayload("Steve"));

        assertTrue(victim.method_29504() || victim.method_6032() <= 0f, "victim health " + victim.method_6032());
        assertTrue(wasTold(owner, "message.weapontu.deathnote.wrong[WcNote2]"), () -> "told: " + told(owner));
        assertEquals(maxBefore + 2.0, owner.method_6063(), 0.001);
    }

    // W46 death_note
    @Test
    void deathNoteNamingThePlayerTypeDoesNotMarkItsWriter() {
        class_3222 owner = player("WcNote3", 4200, 0, 0f, 0f);
        hold(owner, ModItems.DEATH_NOTE);

        use(owner);
        // Writing player, which matches no online player name here, must report notfound and leave
        // no queue entry under the writer's UUID.
        ServerPlayNetworking.receive(owner, new DeathNoteApplyPayload("player", false));

        assertFalse(DeathNoteHandler.EXECUTION_QUEUE.containsKey(owner.method_5667()));
        assertTrue(wasTold(owner, "message.weapontu.deathnote.notfound"), () -> "told: " + told(owner));
    }

    /**
     * Scans every slot for a stack whose field_49628 component holds the flag is_death_note_guess;
     * slots without that component give null and are skipped, and an empty inventory returns
     * false.
     */
    private static boolean hasGuessBook(class_3222 p) {
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            var data = s.method_57824(class_9334.field_49628);
            if (data != null && data.method_57463().method_10577("is_death_note_guess")) return true;
        }
        return false;
    }

    // W47 pufferfish_cannon
    @Test
    void pufferfishCannonFiresFiveMiniPufferfishThatPoisonWhatTheyHitAndLandAsAllies() {
        class_3222 p = player("WcPuff1", 4200, 0, 0f, 0f);
        hold(p, ModItems.PUFFERFISH_CANNON);
        var mob = dummy(class_1299.field_6117, 4200, 64, 6);
        // The mob is put one block below the height from p.method_23320(), 6 blocks ahead, in the
        // path of the shots.
        mob.method_5808(4200, p.method_23320() - 1.0, 6, 0f, 0f);

        use(p);

        // The fish are counted within 4 blocks right after use, before any tick, so all five must
        // be spawned at once.
        List<class_1454> fish = near(class_1454.class, p, 4);
        assertEquals(5, fish.size());
        assertTrue(fish.stream().allMatch(PufferfishCannonHandler::isCannonAlly));
        assertTrue(wasTold(p, "message.weapontu.pufferfish_cannon.shot[5]"), () -> "told: " + told(p));

        // 25 ticks let the fish reach the mob, apply effect field_5899 and land as allies.
        tick(25);

        assertNotNull(mob.method_6112(class_1294.field_5899));
        assertTrue(wasTold(p, "message.weapontu.pufferfishcannonhandler.110"), () -> "told: " + told(p));
        assertTrue(PufferfishCannonHandler.isImmuneToCannonAlly(fish.get(0), p));
        var foe = dummy(class_1299.field_6117, 4203, 64, 0);
        // After the owner's hit on a fresh mob, every cannon fish must switch its target to that
        // mob.
        StandInHost.attack(p, foe);
        assertTrue(fish.stream().allMatch(f -> f.method_5968() == foe), "fish targets after the owner's hit");
    }

    // W47 pufferfish_cannon: a slain cannon fish forgets its owner and leaves no fish item; other deaths keep theirs
    @Test
    void slainCannonFishLeavesNoPufferfishItem() {
        class_3222 p = player("WcPuff2", 4300, 0, 0f, 0f);
        hold(p, ModItems.PUFFERFISH_CANNON);
        use(p);
        class_1454 fish = near(class_1454.class, p, 4).get(0);
        tick(25);
        assertNotNull(PufferfishCannonHandler.getOwnerId(fish.method_5667()), "landed as an ally");
        class_1454 wild = dummy(class_1299.field_6062, 4310, 64, 0);
        // A pufferfish item is placed at the cannon fish's position and another at the wild
        // fish's, before either dies, to show which drops the death handling clears.
        class_1542 fishLoot = new class_1542(world(), fish.method_23317(), fish.method_23318(), fish.method_23321(), new class_1799(class_1802.field_8323));
        class_1542 wildLoot = new class_1542(world(), 4310, 64, 0, new class_1799(class_1802.field_8323));
        world().method_8649(fishLoot);
        world().method_8649(wildLoot);

        // 1000 damage from the method_48830 source kills each fish outright.
        fish.method_5643(world().method_48963().method_48830(), 1000f);
        wild.method_5643(world().method_48963().method_48830(), 1000f);

        // Once dead, the cannon fish's owner entry must be cleared, its nearby item removed, and
        // the wild fish's item left alone.
        assertNull(PufferfishCannonHandler.getOwnerId(fish.method_5667()));
        assertTrue(fishLoot.method_31481(), "the cannon fish's drop is cleared");
        assertFalse(wildLoot.method_31481(), "a wild fish keeps its drop");
    }

    // W48 void_staff
    @Test
    void voidStaffFiresFiveBulletsThatHomeOnAnEnemyAndExplode() {
        class_3222 p = player("WcVoid1", 4400, 0, 0f, 0f);
        hold(p, ModItems.VOID_STAFF);
        var mob = dummy(class_1299.field_6117, 4400, 64, 6);

        use(p);
        // Five projectiles of class_1678 must exist within 3 blocks right after use; 60 ticks then
        // let them home in and explode.
        assertEquals(5, near(class_1678.class, p, 3).size());
        tick(60);

        assertTrue(mob.method_6032() < mob.method_6063(), "health " + mob.method_6032());
        assertNotNull(mob.method_6112(class_1294.field_5902));
    }

    // W48 void_staff
    @Test
    void voidStaffPortalPairTeleportsAnEntityBetweenEndsAndSurvivesARestart() {
        class_3222 p = player("WcVoid2", 4600, 0, 0f, 90f);
        place(4600, 63, 0, class_2246.field_10340);
        place(4620, 63, 0, class_2246.field_10340);
        hold(p, ModItems.VOID_STAFF);
        // A left-click payload switches the staff to portal mode before any use.
        ServerPlayNetworking.receive(p, new WeaponLeftClickPayload());
        assertTrue(wasTold(p, "message.weapontu.void_staff.portal_mode"), () -> "told: " + told(p));

        // The first use opens one end over the block at x 4600; the player then moves to x 4620
        // and the second use opens the other end there.
        use(p);
        p.method_5808(4620, 64, 0, 0f, 90f);
        use(p);
        assertTrue(wasTold(p, "message.weapontu.voidstaffhandler.146"), () -> "told: " + told(p));
        // The player is moved off both ends so that only the mob stands on a portal.
        p.method_5808(4610, 64, 10, 0f, 0f);
        var mob = dummy(class_1299.field_6117, 4600.5, 64, 0.5);
        tick(2);
        // A mob at the centre of the 4600 end must arrive at the 4620 end within 2 ticks.
        assertEquals(4620.5, mob.method_23317(), 0.01);

        // Restarts the server and rejoins the same player; the mob spawned on the 4620 end must
        // then reach 4600.5, so the pair survives a restart and works in both directions.
        StandInLauncher.stop(server);
        server = StandInLauncher.startServer();
        join("WcVoid2");
        var mob2 = dummy(class_1299.field_6117, 4620.5, 64, 0.5);
        tick(2);
        assertEquals(4600.5, mob2.method_23317(), 0.01);
    }

    // W49 legend_weapon_egg
    @Test
    void legendWeaponEggSummonsADiggingSnifferThatUnearthsALegendaryWeapon() {
        class_3222 p = player("WcEgg1", 4800, 0, 0f, 0f);
        floor(4800, 0);
        class_1799 egg = hold(p, ModItems.LEGEND_WEAPON_EGG);

        use(p);

        // The egg stack is used up by one use.
        assertTrue(egg.method_7960());
        List<class_8153> sniffers = near(class_8153.class, p, 3);
        assertEquals(1, sniffers.size());
        assertTrue(wasTold(p, "message.weapontu.legendweaponhandler.103"), () -> "told: " + told(p));

        // After 161 ticks the sniffer must be removed and exactly one item entity within 10 blocks
        // must hold an item from LEGENDARY_POOL.
        tick(161);

        assertTrue(sniffers.get(0).method_31481());
        List<class_1542> drops = near(class_1542.class, p, 10);
        assertEquals(1, drops.size());
        assertTrue(ModItems.LEGENDARY_POOL.contains(drops.get(0).method_6983().method_7909()));
        assertTrue(wasTold(p, "message.weapontu.legendweaponhandler.sniffer_dig"), () -> "told: " + told(p));
    }

    // W50 jim/kim eggs
    @Test
    void jimEggSpawnsJimWhoReturnsAGivenSwordWithOneEnchantmentRaised() {
        class_3222 p = player("WcJim1", 5000, 0, 0f, 0f);
        hold(p, ModItems.JIM_SPAWN_EGG);
        use(p);
        List<class_1646> jims = near(class_1646.class, p, 3);
        assertEquals(1, jims.size());
        assertTrue(jims.get(0).method_5752().contains("weapontu_jim"));

        class_1799 sword = hold(p, class_1802.field_8802);
        // Looks up the enchantment from the registry the server exposes through method_56673, then
        // puts it on the held sword at level 2.
        var sharpness = p.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9118).orElseThrow();
        sword.method_7978(sharpness, 2);
        StandInHost.useEntity(p, jims.get(0), class_1268.field_5808);
        // Handing the sword to Jim must empty the main hand; 41 ticks later one drop must come
        // back with the enchantment at level 3, one above what was given.
        assertTrue(p.method_6047().method_7960());
        tick(41);

        List<class_1542> drops = near(class_1542.class, p, 5);
        assertEquals(1, drops.size());
        assertEquals(3, class_1890.method_57532(drops.get(0).method_6983()).method_57536(sharpness));
        assertTrue(wasTold(p, "message.weapontu.jimhandler.72"), () -> "told: " + told(p));
    }

    // W50 jim/kim eggs
    @Test
    void aSwordGivenToJimWhoIsThenGoneComesBackToItsOwner() {
        class_3222 p = player("WcJim3", 5400, 0, 0f, 0f);
        hold(p, ModItems.JIM_SPAWN_EGG);
        use(p);
        class_1646 jim = near(class_1646.class, p, 3).get(0);
        hold(p, class_1802.field_8802).method_7978(
                p.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9118).orElseThrow(), 2);
        StandInHost.useEntity(p, jim, class_1268.field_5808);
        assertTrue(p.method_6047().method_7960());
        // Jim is removed with method_31472 while he still holds the sword; after 41 ticks the
        // sword must still end up in the owner's inventory.
        jim.method_31472();
        tick(41);

        assertTrue(inventoryHas(p, s -> s.method_31574(class_1802.field_8802)));
    }

    // W50 jim/kim eggs
    @Test
    void kimEggSpawnsKimWhoReturnsTheNextTierOfAGivenSword() {
        class_3222 p = player("WcKim1", 5200, 0, 0f, 0f);
        hold(p, ModItems.KIM_SPAWN_EGG);
        use(p);
        List<class_1646> kims = near(class_1646.class, p, 3);
        assertEquals(1, kims.size());

        // Kim is given field_8371 and, after 31 ticks, must drop exactly one field_8802 item.
        hold(p, class_1802.field_8371);
        StandInHost.useEntity(p, kims.get(0), class_1268.field_5808);
        tick(31);

        List<class_1542> drops = near(class_1542.class, p, 5);
        assertEquals(1, drops.size());
        assertEquals(class_1802.field_8802, drops.get(0).method_6983().method_7909());
        assertTrue(wasTold(p, "message.weapontu.kimhandler.74"), () -> "told: " + told(p));
    }

    // W51 random_box
    @Test
    void randomBoxGivesOneLegendaryWeaponAndIsUsedUp() {
        class_3222 p = player("WcBox1", 5400, 0, 0f, 0f);
        class_1799 box = hold(p, ModItems.RANDOM_BOX);

        use(p);

        assertTrue(box.method_7960());
        // Only the start of the argument is given, since the rolled weapon differs from run to
        // run.
        assertTrue(wasTold(p, "message.weapontu.random_box.open[item.weapontu."), () -> "told: " + told(p));
        assertTrue(inventoryHas(p, s -> ModItems.LEGENDARY_POOL.contains(s.method_7909())));
    }

    // W52 cosmetic boxes
    @Test
    void skinAndKillEffectBoxesUnlockARolledSkinAndEquipARolledKillEffect() {
        class_3222 p = player("WcCos1", 5600, 0, 0f, 0f);
        // The box is opened by a player at permission level 0.
        p.setPermissionLevelStandin(0);
        class_1799 skinBox = hold(p, ModItems.RANDOM_SKIN_BOX);

        use(p);

        assertTrue(skinBox.method_7960());
        assertTrue(wasTold(p, "message.weapontu.box.opened_skin"), () -> "told: " + told(p));
        // Passes if any skin with a cmd above 0 across all groups is now unlocked for the player,
        // as the rolled skin is not known ahead.
        assertTrue(SkinManager.getAllGroups().stream().flatMap(g -> g.getSkins().stream())
                .anyMatch(sk -> sk.cmd() > 0 && SkinManager.hasUnlocked(p, sk.skinId())));

        class_1799 effectBox = hold(p, ModItems.RANDOM_KILLEFFECT_BOX);
        use(p);

        assertTrue(effectBox.method_7960());
        // The kill effect box must both equip an effect and mark that same effect as unlocked.
        KillEffectManager.KillEffectType equipped = KillEffectManager.getEquippedEffect(p.method_5667());
        assertNotNull(equipped);
        assertTrue(KillEffectManager.hasUnlocked(p, equipped));
        assertTrue(wasTold(p, "message.weapontu.box.opened_killeffect"), () -> "told: " + told(p));
    }

    // W53 team items
    @Test
    void teamInviteAndJoinItemsMakeNearbyPlayersAlliesAndTheLeaveItemPartsThem() {
        class_3222 a = player("WcTeamA", 5800, 0, 0f, 0f);
        class_3222 b = player("WcTeamB", 5803, 0, 0f, 0f);
        hold(a, ModItems.TEAM_INVITE);
        hold(b, ModItems.TEAM_JOIN);

        // Player b stands 3 blocks from a, so a's invite must reach b before b uses the join item.
        use(a);
        assertTrue(wasTold(b, "message.weapontu.team.invite_received[WcTeamA"), () -> "told: " + told(b));
        use(b);

        assertTrue(wasTold(b, "message.weapontu.team.joined"), () -> "told: " + told(b));
        assertTrue(TeamHandler.areAllies(a.method_5667(), b.method_5667()));

        // Swapping b's held item to TEAM_LEAVE and using it must remove the alliance in both
        // directions of the areAllies check.
        hold(b, ModItems.TEAM_LEAVE);
        use(b);

        assertTrue(wasTold(b, "message.weapontu.team.left"), () -> "told: " + told(b));
        assertFalse(TeamHandler.areAllies(a.method_5667(), b.method_5667()));
    }

    static List<class_1667> arrowsTagged(class_3222 p, String tag) {
        // Collects arrows inside the player's bounding box grown by 8 that carry the given tag, so
        // other arrows nearby do not count.
        return p.method_51469().method_8390(class_1667.class, p.method_5829().method_1014(8), a -> a.method_5752().contains(tag));
    }

    // W54 sonic_crossbow
    @Test
    void sonicCrossbowFiresASonicArrowWithRecoilAndHandsBackTheArrow() {
        class_3222 p = player("WcSonic1", 6000, 0, 0f, 0f);
        class_1799 bow = charged(p, ModItems.SONIC_CROSSBOW);

        use(p);

        assertEquals(1, arrowsTagged(p, "sonic_arrow").size());
        // Mobs ahead of these players are placed at positive z, so recoil shows as a z velocity
        // below -1.0.
        assertTrue(p.method_18798().field_1350 < -1.0, "velocity " + p.method_18798());
        // After the shot the crossbow must be empty, the loaded arrow must be handed back to the
        // inventory, and the SONIC cooldown must be active at the current server tick.
        assertFalse(class_1764.method_7781(bow));
        assertTrue(inventoryHas(p, s -> s.method_31574(class_1802.field_8107)));
        assertTrue(WeaponTuState.isOnCooldown(p, WeaponKind.SONIC, server.method_3780()));
    }

    // W55 cyclone_crossbow
    @Test
    void cycloneCrossbowArrowCarriesAVortexThatPullsAndHurtsMobsWhereItLands() {
        class_3222 p = player("WcCyc1", 6200, 0, 0f, 0f);
        charged(p, ModItems.CYCLONE_CROSSBOW);
        var mob = dummy(class_1299.field_6117, 6200, 64, 10);

        use(p);

        List<class_1667> arrows = arrowsTagged(p, "cyclone_arrow");
        assertEquals(1, arrows.size());
        // The vortex must exist right after use, within 4 blocks, before the arrow lands.
        VortexEntity vortex = near(VortexEntity.class, p, 4).get(0);
        tick(10);

        assertTrue(arrows.get(0).method_31481(), "the arrow struck the mob");
        // After 10 ticks the arrow must be gone and the vortex stopped beyond z 8, near the mob at
        // z 10.
        assertTrue(vortex.isStopped() && vortex.method_23321() > 8, "the vortex stops where its arrow struck: " + vortex.method_19538());
        // Health is sampled after the arrow hit so the next check sees vortex damage alone; a
        // negative z velocity then shows the pull back toward the vortex.
        float afterArrow = mob.method_6032();
        tick(25);

        assertTrue(mob.method_6032() < afterArrow, "health " + mob.method_6032());
        assertTrue(mob.method_18798().field_1350 < 0, "pulled toward the vortex: " + mob.method_18798());
    }

    // W56 dragon_breath_crossbow
    @Test
    void dragonBreathCrossbowArrowBurstsOnImpactHurtingMobsAround() {
        class_3222 p = player("WcDrag1", 6400, 0, 0f, 0f);
        class_1799 bow = charged(p, ModItems.DRAGON_BREATH_CROSSBOW);
        var mob = dummy(class_1299.field_6117, 6403, 64, 10);

        use(p);

        assertEquals(1, arrowsTagged(p, "dragon_breath_arrow").size());
        assertFalse(class_1764.method_7781(bow));
        // The impact is called directly at the mob's position instead of waiting for the arrow,
        // which must deal exactly 6 damage.
        DragonBreathCrossbowHandler.onArrowImpact(p, new class_243(6403, 64.5, 10), world());

        assertEquals(mob.method_6063() - 6f, mob.method_6032(), 0.01f);
    }

    // W57 beehive_blaster
    @Test
    void beehiveBlasterArrowReleasesFiveAngryBeesOnTheShootersTeam() {
        class_3222 p = player("WcBee1", 6600, 0, 0f, 0f);
        charged(p, ModItems.BEEHIVE_BLASTER);
        var mob = dummy(class_1299.field_6117, 6603, 64, 10);

        use(p);

        assertEquals(1, arrowsTagged(p, "beehive_blaster_arrow").size());
        // The impact is called directly one block short of the mob; exactly five tagged bees must
        // appear within 5 blocks of it, all targeting the mob and counted by method_5722 as allied
        // with the shooter.
        BeehiveBlasterHandler.onImpact(p, world(), new class_243(6602, 64, 10));

        List<class_4466> bees = world().method_8390(class_4466.class, mob.method_5829().method_1014(5),
                b -> b.method_5752().contains("beehive_blaster_bee"));
        assertEquals(5, bees.size());
        assertTrue(bees.stream().allMatch(b -> b.method_5968() == mob));
        assertTrue(bees.stream().allMatch(b -> b.method_5722(p)));
    }

    // W58 ribbit_reel
    @Test
    void ribbitReelTongueHitsTheMobAheadAndPullsItToTheShooter() {
        class_3222 p = player("WcFrog1", 6800, 0, 0f, 0f);
        charged(p, ModItems.RIBBIT_REEL);
        var mob = dummy(class_1299.field_6117, 6800, 64, 6);

        use(p);
        // Three ticks must deal exactly 3 damage, apply field_5909 and leave the mob moving toward
        // the shooter at z below -0.5.
        tick(3);

        assertEquals(mob.method_6063() - 3f, mob.method_6032(), 0.01f);
        assertNotNull(mob.method_6112(class_1294.field_5909));
        assertTrue(mob.method_18798().field_1350 < -0.5, "velocity " + mob.method_18798());
    }

    // W58 ribbit_reel
    @Test
    void ribbitReelDropsTheLoadedArrowWhenTheInventoryIsFull() {
        class_3222 p = player("WcFrog3", 7200, 0, 0f, 0f);
        charged(p, ModItems.RIBBIT_REEL);
        // Fills slots 1 to 35 with full stacks so the arrow handed back cannot be stored; exactly
        // one arrow item entity must then appear within 3 blocks.
        for (int i = 1; i < 36; i++) p.method_31548().method_5447(i, new class_1799(class_1802.field_8620, 64));

        use(p);

        assertEquals(1, near(class_1542.class, p, 3, e -> e.method_6983().method_31574(class_1802.field_8107)).size());
    }

    // W58 ribbit_reel
    @Test
    void ribbitReelLeapLaunchesFromALilyPadAndPicksItUp() {
        class_3222 p = player("WcFrog2", 7000, 0, 0f, 0f);
        // The field_10588 block is placed at the player's own feet height, y 64.
        place(7000, 64, 0, class_2246.field_10588);
        hold(p, ModItems.RIBBIT_REEL);

        ServerPlayNetworking.receive(p, new RibbitJumpPayload());

        assertEquals(class_2246.field_10124, blockAt(7000, 64, 0));
        assertTrue(inventoryHas(p, s -> s.method_31574(class_1802.field_17524)));
        // The leap must remove that block, put field_17524 in the inventory, set the upward
        // velocity to exactly 1.2 and grant fall immunity.
        assertEquals(1.2, p.method_18798().field_1351, 0.001);
        assertTrue(RibbitReelHandler.isImmuneToFall(p.method_5667()));
    }

    // W59 shrink_ray
    @Test
    void shrinkRayBeamEnlargesTheMobItHits() {
        class_3222 p = player("WcShrink1", 7200, 0, 0f, 0f);
        charged(p, ModItems.SHRINK_RAY);
        var mob = dummy(class_1299.field_6117, 7200, 64, 8);

        use(p);

        // A hit mob's field_47760 attribute must read 2.5.
        assertEquals(2.5, mob.method_5996(class_5134.field_47760).method_6194(), 0.001);
        assertNotNull(mob.method_6112(class_1294.field_5909));
        assertTrue(wasTold(p, "message.weapontu.shrinkray.enlarge"), () -> "told: " + told(p));
    }

    // W59 shrink_ray
    @Test
    void shrinkRayLeftClickShrinksTheHolderUntilItWearsOff() {
        class_3222 p = player("WcShrink2", 7400, 0, 0f, 0f);
        hold(p, ModItems.SHRINK_RAY);

        ServerPlayNetworking.receive(p, new WeaponLeftClickPayload());

        // A left-click sets the holder's attribute to 0.5; after 301 ticks it must be back at 1.0
        // with message 131 sent.
        assertEquals(0.5, p.method_5996(class_5134.field_47760).method_6194(), 0.001);
        assertTrue(wasTold(p, "message.weapontu.shrinkrayhandler.130"), () -> "told: " + told(p));
        tick(301);
        assertEquals(1.0, p.method_5996(class_5134.field_47760).method_6194(), 0.001);
        assertTrue(wasTold(p, "message.weapontu.shrinkrayhandler.131"), () -> "told: " + told(p));
    }

    // W60 armadillo_detonator
    @Test
    void armadilloDetonatorTurnsItsShotIntoABombThatLeftClickDetonates() {
        class_3222 p = player("WcArma1", 7600, 0, 0f, 0f);
        class_1799 gun = charged(p, ModItems.ARMADILLO_DETONATOR);

        use(p);
        tick(1);

        List<class_9069> bombs = world().method_8390(class_9069.class, p.method_5829().method_1014(6),
                b -> b.method_5752().contains("armadillo_bomb"));
        assertEquals(1, bombs.size());
        // Unlike the other crossbows here, this one must still be loaded after firing.
        assertTrue(class_1764.method_7781(gun));
        class_9069 bomb = bombs.get(0);
        // The mob is spawned 0.5 blocks from the bomb on z so the detonation reaches it.
        var mob = dummy(class_1299.field_6117, bomb.method_23317(), bomb.method_23318(), bomb.method_23321() + 0.5);

        ServerPlayNetworking.receive(p, new WeaponLeftClickPayload());
        // The left-click starts the detonation; 31 ticks later the bomb must be removed and the
        // mob down at least 7 health.
        tick(31);

        assertTrue(bomb.method_31481());
        assertTrue(mob.method_6032() <= mob.method_6063() - 7f, "health " + mob.method_6032());
    }

    /**
     * Tests each of the method_5439 slots in order and returns true at the first match; if nothing
     * matches it returns false.
     */
    static boolean inventoryHas(class_3222 p, java.util.function.Predicate<class_1799> test) {
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            if (test.test(p.method_31548().method_5438(i))) return true;
        }
        return false;
    }

    /**
     * Gives the player the crossbow and writes one field_8107 stack into its field_49649
     * component, so use fires at once without loading; the returned stack lets tests check whether
     * it is still loaded.
     */
    static class_1799 charged(class_3222 p, class_1792 crossbow) {
        class_1799 stack = hold(p, crossbow);
        stack.method_57379(class_9334.field_49649, class_9278.method_57441(List.of(new class_1799(class_1802.field_8107))));
        return stack;
    }
}
