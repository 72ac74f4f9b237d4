/*
 * Plays weapons W33 to W40, and the rules that W21 to W40 share, through the host that HostTest
 * provides. Each test creates players and gives them a weapon. It then drives uses, left-clicks,
 * attacks, a slot click or the swing hook, advances ticks, and checks the resulting entities,
 * health, effects, charges, cooldowns and message keys. Two private helpers build a gauntlet
 * already loaded with heads and put two players on one team through TeamHandler's create, invite
 * and accept calls in that order. The test that changes the server-wide clone limit restores it in
 * a finally block. Three tests stop the server or fire the entity-load event to check that
 * leftover entities are discarded.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.GhastlyMountEntity;
import net.dallavio.weapontu.entity.KillerMountEntity;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.mixin.ServerPlayNetworkHandlerMixin;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1511;
import net.minecraft.class_1589;
import net.minecraft.class_1669;
import net.minecraft.class_1674;
import net.minecraft.class_1680;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2879;
import net.minecraft.class_3222;
import net.minecraft.class_8113;
import net.minecraft.class_9288;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Weapons W33-W40 and the rules W21-W40 share (charges, limits, allies), used as a player uses them on the stand-in host. */
class WeaponsB2Test extends HostTest {


    private static class_1799 gauntletWith(net.minecraft.class_1792 gauntlet, net.minecraft.class_1792... heads) {
        // Each head becomes its own stack and is stored, in argument order, in a data component on
        // the gauntlet stack; passing no heads gives an empty list.
        class_1799 stack = new class_1799(gauntlet);
        List<class_1799> contents = new ArrayList<>();
        for (net.minecraft.class_1792 head : heads) contents.add(new class_1799(head));
        stack.method_57379(class_9334.field_49622, class_9288.method_57493(contents));
        return stack;
    }

    private static void allies(class_3222 leader, class_3222 member, String teamName) {
        // The calls run in team order: the leader creates the team, invites the member, and the
        // member accepts the leader's invite, after which both count as allies.
        TeamHandler.createTeam(leader, teamName);
        TeamHandler.inviteCommand(leader, member);
        TeamHandler.acceptCommand(member, leader);
    }

    // W33 necro_gauntlet
    @Test
    void necroGauntletSneakUseRaisesTwoMinionsPlusOnePerHead() {
        class_3222 p = player("WbNecro1");
        hold(p, ModItems.NECRO_GAUNTLET);
        // The head goes into inventory slot 9, the first main slot past the hotbar, ready to be
        // moved into the gauntlet.
        p.method_31548().method_5447(9, new class_1799(class_1802.field_8470));
        // A plain use opens the gauntlet's screen. Screen slot 27 is the slot the check below
        // reads as inventory slot 9, so clicking it moves the head into the gauntlet before the
        // screen is closed.
        use(p);
        StandInHost.clickSlot(p, 27, 0, class_1713.field_7794);
        p.method_7346();
        assertTrue(p.method_31548().method_5438(9).method_7960(), "head moved into the gauntlet");
        p.method_5660(true);

        use(p);
        // The summon is delayed, so nothing is there straight after the sneak-use; 41 ticks carry
        // it past the delay.
        assertTrue(near(CompanionEntity.class, p, 5).isEmpty(), "summon is delayed");
        tick(41);

        List<CompanionEntity> minions = near(CompanionEntity.class, p, 5, m -> m.method_5752().contains("necro_minion"));
        // Three minions are two base minions plus one for the single head moved in.
        assertEquals(3, minions.size());
        assertTrue(wasTold(p, "message.weapontu.necro.summon[3]"), () -> "told: " + told(p));
        assertTrue(p.method_7357().method_7904(ModItems.NECRO_GAUNTLET), "gauntlet cooling down");
    }

    // W34 soul_gauntlet
    @Test
    void soulGauntletSneakUseRaisesSoulMinionsThatExpire() {
        class_3222 p = player("WbSoul1");
        // With two heads preloaded, four minions are expected: two base plus one per head.
        p.method_6122(class_1268.field_5808, gauntletWith(ModItems.SOUL_GAUNTLET, class_1802.field_8398, class_1802.field_8681));
        p.method_5660(true);

        use(p);
        tick(41);
        List<CompanionEntity> minions = near(CompanionEntity.class, p, 5, m -> m.method_5752().contains("soul_minion"));
        assertEquals(4, minions.size());
        assertTrue(minions.get(0).method_5722(p), "on the owner's team");

        // 300 more ticks, 341 since the use, pass the 15 second (300 tick) life.
        tick(300);
        assertTrue(minions.stream().allMatch(class_1297::method_31481), "gone after 15 s");
    }

    // W36 magma_cannon (shot)
    @Test
    void magmaCannonShotBurnsTheFirstEnemyOnItsArc() {
        class_3222 p = player("WbMagma1");
        hold(p, ModItems.MAGMA_CANNON);
        var mob = dummy(class_1299.field_6117, 0.5, 64, 3.5);

        use(p);
        tick(3);

        // The loss is measured from maximum health, so the dummy must start at full health.
        assertEquals(mob.method_6063() - 7f, mob.method_6032(), 0.01f, "2 magic + 5 physical");
        assertTrue(mob.method_5809(), "on fire");
    }

    // W36 magma_cannon (modes)
    @Test
    void magmaCannonLeftClickSwitchesToSuperWhichSpendsEveryCharge() {
        class_3222 p = player("WbMagma2");
        hold(p, ModItems.MAGMA_CANNON);

        leftClick(p);
        assertTrue(wasTold(p, "message.weapontu.magma_cannon.mode_super"), () -> "told: " + told(p));
        use(p);

        assertTrue(wasTold(p, "message.weapontu.magma_cannon.fired_super"));
        // The super shot spends every charge, leaving 0 on the held stack.
        assertEquals(0, WeaponTuSwordItem.getStackCharges(p.method_6047()));
        // A second left-click switches back to normal mode.
        leftClick(p);
        assertTrue(wasTold(p, "message.weapontu.magma_cannon.mode_normal"));
    }

    // W37 evoker_wand (fangs)
    @Test
    void evokerWandLeftClickSendsThreeLinesOfFangs() {
        class_3222 p = player("WbEvoker1");
        hold(p, ModItems.EVOKER_WAND);
        var mob = dummy(class_1299.field_6117, 0.5, 64, 3.5);

        leftClick(p);
        // The fangs are counted right after the click, before any tick: 30 in all, ten for each of
        // the three lines.
        assertEquals(30, near(class_1669.class, p, 16).size());
        tick(5);

        assertEquals(mob.method_6063() - 6f, mob.method_6032(), 0.01f, "bitten");
        // The caster's own health stays full, so the fangs do not hurt their caster.
        assertEquals(p.method_6063(), p.method_6032());
    }

    // W37 evoker_wand (shield)
    @Test
    void evokerWandShieldTurnsProjectilesBackOnTheirShooter() {
        class_3222 p = player("WbEvoker2");
        hold(p, ModItems.EVOKER_WAND);
        // The projectile is owned by a shooter ten blocks out on z and is placed between it and
        // the player, moving one block per tick toward negative z.
        var shooter = dummy(class_1299.field_6105, 0.5, 64, 10.5);
        class_1680 ball = new class_1680(class_1299.field_6068, world());
        ball.method_7432(shooter);
        ball.method_5808(0.5, 65, 2.5, 0f, 0f);
        ball.method_18800(0, 0, -1);
        world().method_8649(ball);

        use(p);
        tick(1);

        // Reflection makes the player the owner and turns the z velocity positive, back toward the
        // shooter.
        assertSame(p, ball.method_24921(), "reflected");
        assertTrue(ball.method_18798().field_1350 > 0, "heading back to the shooter");
    }

    // W38 fountain_of_youth
    @Test
    void fountainOfYouthPlacedAtTheFeetRegeneratesItsOwner() {
        class_3222 p = player("WbFountain1");
        // The player stands at 0.5, 64, 0.5 looking straight down (pitch 90), with a block set
        // right under the feet where the fountain can be placed.
        p.method_5808(0.5, 64, 0.5, 0f, 90f);
        world().method_8501(new class_2338(0, 63, 0), class_2246.field_10340.method_9564());
        hold(p, ModItems.FOUNTAIN_OF_YOUTH);

        use(p);
        assertTrue(wasTold(p, "message.weapontu.fountain.placed"), () -> "told: " + told(p));
        tick(20);

        assertTrue(p.method_6059(class_1294.field_5924), "regeneration");
        // A successful placement starts the fountain cooldown, unlike the refused one in
        // refusedUsesStartNoCooldown.
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.FOUNTAIN_OF_YOUTH, server.method_3780()));
    }

    // W38 fountain_of_youth: a fountain unloaded with its chunk is discarded when it loads again, and one left at a stop before the save
    @Test
    void fountainUnloadedWithItsChunkOrLeftAtAStopIsDiscarded() {
        class_3222 p = player("WbFountain5");
        class_3222 other = player("WbFountain6");
        p.method_5808(0.5, 64, 0.5, 0f, 90f);
        // The second owner stands ten blocks away so each fountain can be found near its own
        // owner.
        other.method_5808(10.5, 64, 0.5, 0f, 90f);
        for (class_3222 owner : List.of(p, other)) {
            // Each owner gets a block under the feet and places a fountain.
            world().method_8501(owner.method_24515().method_10074(), class_2246.field_10340.method_9564());
            hold(owner, ModItems.FOUNTAIN_OF_YOUTH);
            use(owner);
        }
        class_8113.class_8122 fountain = near(class_8113.class_8122.class, p, 3).get(0);
        class_8113.class_8122 left = near(class_8113.class_8122.class, other, 3).get(0);

        fountain.method_5650(class_1297.class_5529.field_27000); // its chunk unloads
        tick(1);
        // A new entity given the unloaded fountain's UUID is spawned, and the load event is fired
        // for it the way a chunk reload would fire it.
        class_8113.class_8122 reloaded = new class_8113.class_8122(class_1299.field_42456, world());
        reloaded.method_5826(fountain.method_5667());
        world().method_8649(reloaded);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(reloaded, world()); // and loads again
        assertTrue(reloaded.method_31481(), "the reloaded fountain is discarded");

        // Stopping the server must discard the other owner's fountain, which was never unloaded.
        StandInLauncher.stop(server);
        assertTrue(left.method_31481(), "discarded before the world saves it");
    }

    // W39 ghastly_whistle
    @Test
    void ghastlyWhistleSummonsARideableGhastThatShootsAndLeavesWhenDismounted() {
        class_3222 p = player("WbGhast1");
        hold(p, ModItems.GHASTLY_WHISTLE);

        use(p);
        // The whistle mounts the player on the summoned ghast at once, and the ghast records the
        // player as its owner.
        GhastlyMountEntity ghast = assertInstanceOf(GhastlyMountEntity.class, p.method_5854());
        assertEquals(p.method_5667(), ghast.getOwnerUuid());
        // A second use while riding shoots exactly one tagged fireball near the ghast.
        use(p);
        assertEquals(1, near(class_1674.class, ghast, 8, f -> f.method_5752().contains("ghastly_fireball")).size());

        tick(21);
        p.method_5848();
        // One tick after dismounting, the ghast is gone and the whistle's cooldown is running.
        tick(1);
        assertTrue(ghast.method_31481(), "dismissed");
        assertTrue(wasTold(p, "message.weapontu.ghastly.dismount[30]"), () -> "told: " + told(p));
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.GHASTLY_WHISTLE, server.method_3780()));
    }

    // W40 slasher_mask
    @Test
    void slasherMaskSummonsAKillerMountThenTogglesRiding() {
        class_3222 p = player("WbSlasher1");
        hold(p, ModItems.SLASHER_MASK);

        use(p);
        KillerMountEntity killer = assertInstanceOf(KillerMountEntity.class, p.method_5854());
        assertTrue(wasTold(p, "message.weapontu.slasher.summon"));
        // A use while mounted dismounts; the next use remounts the same mount, and only one exists
        // within 8 blocks.
        use(p);
        assertNull(p.method_5854());
        assertTrue(wasTold(p, "message.weapontu.slasher.dismount"));
        use(p);

        assertSame(killer, p.method_5854(), "same mount, no second summon");
        assertEquals(1, near(KillerMountEntity.class, p, 8).size());
    }

    // ---- rules shared by these weapons ----

    // W25 dragonbreath: crystal charges
    @Test
    void dragonbreathCrystalsSpendFourChargesThenRefuseUntilOneRecharges() {
        class_3222 p = player("WbDragon3");
        hold(p, ModItems.DRAGONBREATH);
        p.method_5660(true);
        // Four sneak-uses spend the four charges, one crystal each, and the last reports 0 left.
        for (int i = 0; i < 4; i++) use(p);
        assertTrue(wasTold(p, "message.weapontu.dragonflame.summon[0]"), () -> "told: " + told(p));
        assertEquals(0, WeaponTuSwordItem.getStackCharges(p.method_6047()));

        use(p);
        assertTrue(wasTold(p, "message.weapontu.dragonflame.no_charges"));
        // Still four crystals within 4 blocks, so the refused use placed none.
        assertEquals(4, near(class_1511.class, p, 4).size(), "no fifth crystal");

        // 400 ticks (20 seconds) restore one charge, reported as 1 of 4.
        tick(400);
        assertTrue(wasTold(p, "message.weapontu.dragonflame.charged[1, 4]"), () -> "told: " + told(p));
        assertEquals(1, WeaponTuSwordItem.getStackCharges(p.method_6047()));
    }

    // W36 magma_cannon: charges and reload
    @Test
    void magmaCannonFiresFourShotsThenReloadsForTwentyFourSeconds() {
        class_3222 p = player("WbMagma3");
        // Negative pitch aims the cannon 60 degrees upward.
        p.method_5808(0.5, 64, 0.5, 0f, -60f);
        hold(p, ModItems.MAGMA_CANNON);
        // Four shots, three ticks apart, empty the cannon and start the reload.
        for (int i = 0; i < 4; i++) {
            use(p);
            tick(3);
        }
        assertTrue(wasTold(p, "message.weapontu.magma_cannon.reloading"));
        // The count of this entity class within 60 blocks is the baseline for checking that the
        // refused use adds none.
        int cubes = near(class_1589.class, p, 60).size();

        use(p);
        assertEquals(cubes, near(class_1589.class, p, 60).size(), "empty cannon does not fire");

        // 480 ticks is the 24 second reload, after which all four charges are back.
        tick(480);
        assertTrue(wasTold(p, "message.weapontu.magma_cannon.reloaded"), () -> "told: " + told(p));
        assertEquals(4, WeaponTuSwordItem.getStackCharges(p.method_6047()));
    }

    // W33 necro_gauntlet / W34 soul_gauntlet: server clone limit
    @Test
    void gauntletCloneLimitFromTheNerfCommandCapsBothGauntlets() {
        class_3222 p = player("WbNecro2");
        class_3222 q = player("WbSoul2");
        try {
            // Sets the server-wide clone cap to 2; the finally block sets it back to 0.
            run(p, "/weapontu nerf gautlent_clone 2");
            assertTrue(wasTold(p, "command.weapontu.nerf.gauntlet_clone.set[2]"), () -> "told: " + told(p));
            p.method_6122(class_1268.field_5808, gauntletWith(ModItems.NECRO_GAUNTLET, class_1802.field_8470, class_1802.field_8398, class_1802.field_8681));
            // q stands 40 blocks away so each player's 5-block search finds only that player's own
            // minions.
            q.method_5808(40.5, 64, 0.5, 0f, 0f);
            q.method_6122(class_1268.field_5808, gauntletWith(ModItems.SOUL_GAUNTLET, class_1802.field_8470, class_1802.field_8398, class_1802.field_8681));
            p.method_5660(true);
            q.method_5660(true);

            use(p);
            use(q);
            tick(41);

            // Three heads would give five minions, but the cap holds each gauntlet to 2.
            assertEquals(2, near(CompanionEntity.class, p, 5, m -> m.method_5752().contains("necro_minion")).size());
            assertEquals(2, near(CompanionEntity.class, q, 5, m -> m.method_5752().contains("soul_minion")).size());
        } finally {
            run(p, "/weapontu nerf gautlent_clone 0");
        }
    }

    // W22 flying_sword: five-block reach and fifteen-second life
    @Test
    void flyingSwordsIgnoreFarTargetsAndVanishAfterFifteenSeconds() {
        class_3222 p = player("WbFly2");
        hold(p, ModItems.FLYING_SWORD);
        p.method_5660(true);
        use(p);
        // The ring's swords are collected now, filtered by the item they carry, so the same
        // entities can be checked at the end.
        List<class_8113.class_8122> swords = near(class_8113.class_8122.class, p, 3, d -> d.getItemStack().method_31574(ModItems.FLYING_SWORD));
        var far = dummy(class_1299.field_6139, 0.5, 64, 7.5);

        StandInHost.attack(p, far);
        // Health right after the melee hit is the baseline, so any later drop would come from the
        // swords.
        float afterMelee = far.method_6032();
        tick(40);
        assertEquals(afterMelee, far.method_6032(), 0.01f, "7 blocks is out of reach");

        // 40 plus 260 makes 300 ticks, the fifteen-second life.
        tick(260);
        assertTrue(swords.stream().allMatch(class_1297::method_31481), "ring gone at 300 ticks");
    }

    // W22 flying_sword: a ring still up when the server stops is discarded before the world saves it
    @Test
    void flyingSwordsStillUpAtAStopAreDiscarded() {
        class_3222 p = player("WbFly3");
        hold(p, ModItems.FLYING_SWORD);
        p.method_5660(true);
        use(p);
        List<class_8113.class_8122> swords = near(class_8113.class_8122.class, p, 3, d -> d.getItemStack().method_31574(ModItems.FLYING_SWORD));

        StandInLauncher.stop(server);

        // The non-empty check stops allMatch from passing trivially on an empty list.
        assertFalse(swords.isEmpty());
        assertTrue(swords.stream().allMatch(class_1297::method_31481));
    }

    // W21 blood_sword, W30 golem_hammer, W37 evoker_wand: teammates are spared
    @Test
    void areaWeaponsSpareTheCastersTeammates() {
        class_3222 p = player("WbAlly1");
        class_3222 mate = player("WbAlly2");
        allies(p, mate, "wbally");
        // The teammate stands 3 blocks out on both x and z, within reach of each area weapon.
        mate.method_5808(3.5, 64, 3.5, 0f, 0f);

        hold(p, ModItems.BLOOD_SWORD);
        p.method_5660(true);
        // The sneak-use starts the blood rain, and 41 ticks let it fall.
        use(p);
        tick(41);
        assertEquals(mate.method_6063(), mate.method_6032(), "blood rain");
        // Sneaking is released so the hammer's use is a plain use.
        p.method_5660(false);

        hold(p, ModItems.GOLEM_HAMMER);
        use(p);
        // The ground flag is cleared for 10 ticks and then set again, so the hammer sees a landing
        // and releases its shockwave.
        p.method_24830(false);
        tick(10);
        p.method_24830(true);
        tick(1);
        assertEquals(mate.method_6063(), mate.method_6032(), "shockwave");
        assertEquals(0.0, mate.method_18798().field_1351, 0.001, "not thrown");

        // The teammate is moved three blocks straight ahead on z, into the line of the fangs.
        mate.method_5808(0.5, 64, 3.5, 0f, 0f);
        hold(p, ModItems.EVOKER_WAND);
        leftClick(p);
        tick(5);
        assertEquals(mate.method_6063(), mate.method_6032(), "fangs");
    }

    // W38 fountain_of_youth: only the owner's team is blessed
    @Test
    void fountainOfYouthBlessesTheOwnersTeamButNotStrangers() {
        class_3222 p = player("WbFountain2");
        class_3222 mate = player("WbFountain3");
        class_3222 stranger = player("WbFountain4");
        allies(p, mate, "wbfountain");
        p.method_5808(0.5, 64, 0.5, 0f, 90f);
        world().method_8501(new class_2338(0, 63, 0), class_2246.field_10340.method_9564());
        hold(p, ModItems.FOUNTAIN_OF_YOUTH);

        use(p);
        tick(20);

        assertTrue(mate.method_6059(class_1294.field_5924), "teammate blessed");
        // The stranger is on no team with the owner and gets no regeneration.
        assertFalse(stranger.method_6059(class_1294.field_5924), "stranger left out");
    }

    // W40 slasher_mask: the rider's swing (the hand-swing packet's mixin) sweeps in front of the mount
    @Test
    void ridersSwingMakesTheKillerMountStrikeInFront() throws Exception {
        class_3222 p = player("WbSlasher3");
        hold(p, ModItems.SLASHER_MASK);
        use(p);
        var mob = vindicator(0.5, 64, 2.5, 40f);

        // The mixin is created directly and its player field is set to p, so the swing handler can
        // run without a network connection.
        ServerPlayNetworkHandlerMixin hook = new ServerPlayNetworkHandlerMixin();
        hook.field_14140 = p;
        // The handler is private, so it is reached by reflection and called with a new swing
        // packet and a callback created as not cancellable.
        var swing = ServerPlayNetworkHandlerMixin.class.getDeclaredMethod("onClientHandSwing", class_2879.class, CallbackInfo.class);
        swing.setAccessible(true);
        swing.invoke(hook, new class_2879(), new CallbackInfo("onHandSwing", false));

        assertTrue(mob.method_6032() < 40f, "the mob in front was struck");
    }

    // W40 slasher_mask: a slain mount keeps the mask quiet for a minute
    @Test
    void slainKillerMountCannotBeResummonedForAMinute() {
        class_3222 p = player("WbSlasher2");
        hold(p, ModItems.SLASHER_MASK);
        use(p);
        KillerMountEntity killer = (KillerMountEntity) p.method_5854();

        // 10000 damage kills the mount outright.
        killer.method_5643(world().method_48963().method_48830(), 10000f);
        assertTrue(wasTold(p, "message.weapontu.slasher.died"), () -> "told: " + told(p));
        tick(20);
        assertTrue(killer.method_31481());
        // A use within the minute summons nothing, so the player is left without a mount.
        use(p);
        assertNull(p.method_5854(), "no new mount while the mask cools down");

        // 1200 ticks make up the minute, after which the mask summons again.
        tick(1200);
        use(p);
        assertInstanceOf(KillerMountEntity.class, p.method_5854());
    }

    // W38 fountain_of_youth / W24 vampire_sabre / W27 sakura_tessen: refused uses cost nothing
    @Test
    void refusedUsesStartNoCooldown() {
        class_3222 p = player("WbRefuse1");
        hold(p, ModItems.FOUNTAIN_OF_YOUTH);
        // No block was set under this player, so the placement is refused as an invalid position
        // and no cooldown starts.
        use(p);
        assertTrue(wasTold(p, "message.weapontu.fountain.invalid_pos"), () -> "told: " + told(p));
        assertFalse(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.FOUNTAIN_OF_YOUTH, server.method_3780()));

        hold(p, ModItems.VAMPIRE_SABRE);
        use(p);
        // The second use finds the sabre already armed; the empower cooldown waits for a hit, so
        // it has not started.
        use(p);
        assertTrue(wasTold(p, "message.weapontu.vampirehandler.139"), "already armed");
        assertFalse(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.VAMPIRE_EMPOWER, server.method_3780()),
                "empower cooldown waits for the hit");

        hold(p, ModItems.SAKURA_TESSEN);
        // Without a full charge the left-click spawns no blade within 20 blocks.
        leftClick(p);
        tick(2);
        assertTrue(near(class_8113.class_8122.class, p, 20).isEmpty(), "no blade without a full charge");
    }
}
