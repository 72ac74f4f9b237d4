/*
 * Checks the rules the W41 to W60 weapons depend on: charge counts and shot delays, burst limits,
 * once-per-player items, sparing allies and state that must survive a server stop and restart.
 * Each test places its players at its own x coordinate, from 8000 to 11400, so areas and entities
 * of different tests do not meet. Restart tests call StandInLauncher.stop, assign a new server
 * from startServer to the inherited field and join the same player name again. Packets are fed in
 * through ServerPlayNetworking.receive for the death note and void staff, and the arrowsTagged and
 * charged helpers come from WeaponsCTest.
 */
package net.dallavio.weapontu;

import static net.dallavio.weapontu.WeaponsCTest.arrowsTagged;
import static net.dallavio.weapontu.WeaponsCTest.charged;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.SkinManager;
import net.dallavio.weapontu.handler.DragonBreathCrossbowHandler;
import net.dallavio.weapontu.handler.PufferfishCannonHandler;
import net.dallavio.weapontu.handler.SculkweaversLanternHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.network.DeathNoteApplyPayload;
import net.dallavio.weapontu.network.DeathNoteGuessPayload;
import net.dallavio.weapontu.network.WeaponLeftClickPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1454;
import net.minecraft.class_1498;
import net.minecraft.class_1646;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.class_9069;
import org.junit.jupiter.api.Test;

/** The rules and error paths that the W41-W60 jobs (WeaponsCTest) rest on: charges, limits, once-per-player, allies, persistence. */
class WeaponsC2Test extends HostTest {


    /**
     * Lays a 9 by 9 stone floor at y 63 centred on (x, z).
     */
    private void floor(int x, int z) {
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) place(x + dx, 63, z + dz, class_2246.field_10340);
    }

    // W43 lich_staff charges
    @Test
    void lichStaffSpendsFourChargesWithAShotDelayThenGoesOnCooldownWithAnEmptyStaff() {
        class_3222 p = player("WcLich2", 8000, 0, 0f, -30f);
        class_1799 staff = hold(p, ModItems.LICH_STAFF);

        use(p);
        use(p);
        // A second use straight after the first falls inside the shot delay, so the two-left
        // message must not appear.
        assertFalse(wasTold(p, "message.weapontu.lich.charges[2, 4]"), "a second shot inside the 7-tick delay");
        // Three more shots, each eight ticks apart to clear the delay, make four in all: shot one
        // reports 3 of 4 left, shot three 1 of 4, and shot four the empty staff message.
        for (int shot = 2; shot <= 4; shot++) {
            tick(8);
            use(p);
        }

        assertTrue(wasTold(p, "message.weapontu.lich.charges[3, 4]"), () -> "told: " + told(p));
        assertTrue(wasTold(p, "message.weapontu.lich.charges[1, 4]"), () -> "told: " + told(p));
        assertTrue(wasTold(p, "message.weapontu.lichstaffhandler.104"), () -> "told: " + told(p));
        // The staff stack holds no charges after the fourth shot and the cooldown has started.
        assertEquals(0, WeaponTuBasicItem.getStackCharges(p.method_6047()));
        assertTrue(WeaponTuState.isOnCooldown(p, WeaponKind.LICH_STAFF, server.method_3780()));
    }

    // W43 lich_staff: a ball still flying when the server stops is discarded before the world saves it
    @Test
    void lichBallStillFlyingAtAStopIsDiscarded() {
        class_3222 p = player("WcLich3", 8100, 0, 0f, -30f);
        hold(p, ModItems.LICH_STAFF);
        use(p);
        // The flying balls are gathered before the stop so their removed flag can be checked
        // afterwards.
        List<class_8113.class_8122> balls = near(class_8113.class_8122.class, p, 4);

        StandInLauncher.stop(server);

        assertFalse(balls.isEmpty());
        assertTrue(balls.stream().allMatch(class_1297::method_31481));
    }

    // W60 armadillo_detonator burst
    @Test
    void armadilloDetonatorRechargesWithinABurstOfThreeThenStartsItsCooldown() {
        class_3222 p = player("WcArma2", 8200, 0, 0f, 0f);
        // charged hands the player a crossbow stack that is already loaded.
        class_1799 gun = charged(p, ModItems.ARMADILLO_DETONATOR);

        // Each of the first two shots is followed by one tick, after which the crossbow must be
        // loaded again and no cooldown running.
        for (int shot = 1; shot <= 2; shot++) {
            use(p);
            tick(1);
            assertTrue(class_1764.method_7781(gun), "recharged after shot " + shot);
        }
        assertFalse(WeaponTuState.isOnCooldown(p, WeaponKind.ARMADILLO_DETONATOR, server.method_3780()));
        use(p);
        tick(1);

        // The third shot ends the burst: the crossbow stays empty, the cooldown starts, and three
        // entities tagged armadillo_bomb lie within 8 blocks.
        assertFalse(class_1764.method_7781(gun));
        assertTrue(WeaponTuState.isOnCooldown(p, WeaponKind.ARMADILLO_DETONATOR, server.method_3780()));
        assertEquals(3, world().method_8390(class_9069.class, p.method_5829().method_1014(8), b -> b.method_5752().contains("armadillo_bomb")).size());
    }

    // W54 sonic_crossbow (Multishot fan shared by the crossbows)
    @Test
    void multishotOnASonicCrossbowFansThreeSonicArrows() {
        class_3222 p = player("WcSonic2", 8400, 0, 0f, 0f);
        class_1799 bow = charged(p, ModItems.SONIC_CROSSBOW);
        // Adds the Multishot enchantment at level 1 from the registry, which must fan the shot
        // into three tagged arrows.
        bow.method_7978(p.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9108).orElseThrow(), 1);

        use(p);

        assertEquals(3, arrowsTagged(p, "sonic_arrow").size());
    }

    // W41 dolly_warden
    @Test
    void dollyWardenDomeIsTakenDownWhenTheOwnerStopsHoldingIt() {
        class_3222 p = player("WcDolly2", 11000, 0, 0f, 0f);
        hold(p, ModItems.DOLLY_WARDEN);
        use(p);
        tick(40);
        // Forty ticks after use the block 50 blocks east at y 64 is the dome's block.
        assertEquals(class_2246.field_37568, world().method_8320(new class_2338(11050, 64, 0)).method_26204());

        // Switching to another item cancels the dome within 22 ticks; forty further ticks take the
        // block away and send the end message.
        hold(p, class_1802.field_8107);
        tick(22);
        assertTrue(wasTold(p, "message.weapontu.dolly_warden.canceled_not_holding"), () -> "told: " + told(p));
        tick(40);

        assertEquals(class_2246.field_10124, world().method_8320(new class_2338(11050, 64, 0)).method_26204());
        assertTrue(wasTold(p, "message.weapontu.dolly_warden.ended"), () -> "told: " + told(p));
    }

    // W51 random_box once per player
    @Test
    void randomBoxOpensOncePerPlayerEvenAfterARestart() {
        class_3222 p = player("WcBox2", 8600, 0, 0f, 0f);
        hold(p, ModItems.RANDOM_BOX);
        use(p);
        class_1799 second = hold(p, ModItems.RANDOM_BOX);

        // The second box is refused and not used up, so its count stays 1.
        use(p);

        assertEquals(1, second.method_7947());
        assertTrue(wasTold(p, "message.weapontu.randomboxhandler.111"), () -> "told: " + told(p));

        // After a restart the refusal still holds for the same player name.
        StandInLauncher.stop(server);
        server = StandInLauncher.startServer();
        class_3222 again = join("WcBox2");
        class_1799 third = hold(again, ModItems.RANDOM_BOX);
        use(again);
        assertEquals(1, third.method_7947());
        assertTrue(wasTold(again, "message.weapontu.randomboxhandler.111"), () -> "told: " + told(again));

        class_3222 other = join("WcBox3");
        class_1799 theirs = hold(other, ModItems.RANDOM_BOX);
        use(other);
        // A different player's box is used up, so the limit is per player, not per server.
        assertTrue(theirs.method_7960());
    }

    // W52 cosmetic boxes
    @Test
    void skinsAndKillEffectsFromBoxesStayUnlockedAndEquippedAfterARestart() {
        class_3222 p = player("WcCos2", 11200, 0, 0f, 0f);
        p.setPermissionLevelStandin(0);
        hold(p, ModItems.RANDOM_SKIN_BOX);
        use(p);
        hold(p, ModItems.RANDOM_KILLEFFECT_BOX);
        use(p);
        // Collects the skins with a positive cmd that the player has unlocked; opening one box
        // must unlock exactly one.
        List<String> skins = SkinManager.getAllGroups().stream().flatMap(g -> g.getSkins().stream())
                .filter(sk -> sk.cmd() > 0 && SkinManager.hasUnlocked(p, sk.skinId())).map(sk -> sk.skinId()).toList();
        KillEffectManager.KillEffectType equipped = KillEffectManager.getEquippedEffect(p.method_5667());
        assertEquals(1, skins.size());

        StandInLauncher.stop(server);
        server = StandInLauncher.startServer();
        class_3222 again = join("WcCos2");
        again.setPermissionLevelStandin(0);

        assertTrue(SkinManager.hasUnlocked(again, skins.get(0)));
        // After the restart the same skin is unlocked and the same kill effect is equipped and
        // unlocked.
        assertEquals(equipped, KillEffectManager.getEquippedEffect(again.method_5667()));
        assertTrue(KillEffectManager.hasUnlocked(again, equipped));
    }

    // W53 team items
    @Test
    void teamItemsRefuseWithoutAnInviteANearbyPlayerOrLeadershipAndInvitingATeammate() {
        class_3222 lone = player("WcTeamL", 9000, 0, 0f, 0f);
        hold(lone, ModItems.TEAM_INVITE);
        // The lone player gets a refusal for each item: an invite with no one nearby, a join with
        // no invite, and a leave outside any team.
        use(lone);
        assertTrue(wasTold(lone, "message.weapontu.teamhandler.132"), () -> "told: " + told(lone));
        hold(lone, ModItems.TEAM_JOIN);
        use(lone);
        assertTrue(wasTold(lone, "message.weapontu.teamhandler.134"), () -> "told: " + told(lone));
        hold(lone, ModItems.TEAM_LEAVE);
        use(lone);
        assertTrue(wasTold(lone, "message.weapontu.team.not_in_team"), () -> "told: " + told(lone));

        class_3222 a = player("WcTeamC", 9200, 0, 0f, 0f);
        // b stands 3 blocks from a and e 5 blocks; a invites, b joins, and b as a non-leader is
        // refused when inviting, so e is never invited.
        class_3222 b = player("WcTeamD", 9203, 0, 0f, 0f);
        class_3222 e = player("WcTeamE", 9205, 0, 0f, 0f);
        hold(a, ModItems.TEAM_INVITE);
        use(a);
        hold(b, ModItems.TEAM_JOIN);
        use(b);
        hold(b, ModItems.TEAM_INVITE);
        use(b);
        assertTrue(wasTold(b, "message.weapontu.team.invite_not_leader"), () -> "told: " + told(b));
        assertFalse(wasTold(e, "message.weapontu.team.invite_received"), () -> "told: " + told(e));
        tick(41);
        // a's invite again picks b, who is now already in a team.
        use(a);
        assertTrue(wasTold(a, "message.weapontu.team.target_has_team"), () -> "told: " + told(a));
    }

    // W53 team items
    @Test
    void aTeamFormedWithTheItemsIsStillTogetherAfterARestart() {
        class_3222 a = player("WcTeamF", 11400, 0, 0f, 0f);
        class_3222 b = player("WcTeamG", 11403, 0, 0f, 0f);
        hold(a, ModItems.TEAM_INVITE);
        use(a);
        hold(b, ModItems.TEAM_JOIN);
        use(b);

        StandInLauncher.stop(server);
        server = StandInLauncher.startServer();

        // After the restart the two are still allies in a team of two members.
        assertTrue(TeamHandler.areAllies(a.method_5667(), b.method_5667()));
        assertEquals(2, TeamHandler.getTeamMembers(a.method_5667()).size());
    }

    // W56/W47 ally checks
    @Test
    void areaHitsAndCannonFishSpareTheShootersTeammate() {
        class_3222 a = player("WcAllyA", 9400, 0, 0f, 0f);
        class_3222 b = player("WcAllyB", 9403, 0, 0f, 10f);
        // The team is formed through the command methods rather than the items.
        TeamHandler.inviteCommand(a, b);
        TeamHandler.acceptCommand(b, a);
        var mob = dummy(class_1299.field_6117, 9403, 64, 1);
        float teammateHealth = b.method_6032();

        // The impact lands beside both b and the mob: the teammate keeps its health while the mob
        // loses exactly 6.
        DragonBreathCrossbowHandler.onArrowImpact(a, new class_243(9403, 64.5, 0.5), world());

        assertEquals(teammateHealth, b.method_6032());
        assertEquals(mob.method_6063() - 6f, mob.method_6032(), 0.01f);

        hold(a, ModItems.PUFFERFISH_CANNON);
        use(a);
        // Takes the first pufferfish within 4 blocks after the cannon fires and checks it spares b
        // but not the mob.
        class_1454 fish = near(class_1454.class, a, 4).get(0);
        assertTrue(PufferfishCannonHandler.isImmuneToCannonAlly(fish, b));
        assertFalse(PufferfishCannonHandler.isImmuneToCannonAlly(fish, mob));
    }

    // W45 sculkweavers_lantern
    @Test
    void sculkweaversDomeIsStillStandingAfterARestart() {
        class_3222 p = player("WcSculk2", 10600, 0, 0f, 90f);
        // Places a stone column under the player from y 60 to 63 before the lantern is used.
        for (int y = 60; y <= 63; y++) place(10600, y, 0, class_2246.field_10340);
        hold(p, ModItems.SCULKWEAVERS_LANTERN);
        use(p);
        tick(50);
        // After 50 ticks a point 5 blocks east is inside the domain.
        assertTrue(SculkweaversLanternHandler.isInsideDomain(world(), new class_2338(10605, 64, 0)));

        StandInLauncher.stop(server);
        server = StandInLauncher.startServer();
        join("WcSculk2");

        assertTrue(SculkweaversLanternHandler.isInsideDomain(world(), new class_2338(10605, 64, 0)));
        // After the restart the domain still holds and a position 20 blocks east at y 63 is
        // protected.
        assertTrue(SculkweaversLanternHandler.isProtectedPos(new class_2338(10620, 63, 0)));
        // Four hundred ticks later the domain has ended.
        tick(400);
        assertFalse(SculkweaversLanternHandler.isInsideDomain(world(), new class_2338(10605, 64, 0)));
    }

    // W46 death_note
    @Test
    void deathNoteRefusesTheWritersOwnOrAnUnknownNameAndACorrectGuessSparesTheMarked() {
        class_3222 owner = player("WcNote3", 9600, 0, 0f, 0f);
        class_3222 victim = player("WcNote4", 9605, 0, 0f, 0f);

        // Writing one's own name and writing an unknown name are each refused, and neither starts
        // the cooldown.
        ServerPlayNetworking.receive(owner, new DeathNoteApplyPayload("WcNote3", false));
        assertTrue(wasTold(owner, "message.weapontu.deathnotehandler.28"), () -> "told: " + told(owner));
        ServerPlayNetworking.receive(owner, new DeathNoteApplyPayload("no such thing", false));
        assertTrue(wasTold(owner, "message.weapontu.deathnotehandler.30"), () -> "told: " + told(owner));
        assertFalse(WeaponTuState.isOnCooldown(owner, WeaponKind.DEATH_NOTE, server.method_3780()));
        // A guess from a player who is not marked is refused.
        ServerPlayNetworking.receive(victim, new DeathNoteGuessPayload("WcNote3"));
        assertTrue(wasTold(victim, "message.weapontu.deathnotehandler.31"), () -> "told: " + told(victim));

        ServerPlayNetworking.receive(owner, new DeathNoteApplyPayload("WcNote4", false));
        // The guess has spaces around it and differs in case from WcNote3, yet counts as correct,
        // so the match ignores both.
        ServerPlayNetworking.receive(victim, new DeathNoteGuessPayload(" wcnote3 "));

        assertTrue(wasTold(victim, "message.weapontu.deathnotehandler.34"), () -> "told: " + told(victim));
        assertTrue(wasTold(owner, "message.weapontu.deathnote.correct[WcNote4]"), () -> "told: " + told(owner));
        // A full 2400-tick countdown passes and the spared victim is still alive.
        tick(2400);
        assertTrue(victim.method_5805());
    }

    // W46 death_note
    @Test
    void deathNoteMarksTheClosestMobOfTheWrittenTypeWhichDiesWhenTheCountdownEnds() {
        class_3222 owner = player("WcNote5", 9800, 0, 0f, 0f);
        // Two mobs of the same type, 4 and 30 blocks from the owner; only the closer one is
        // marked.
        var near = dummy(class_1299.field_6117, 9804, 64, 0);
        var far = dummy(class_1299.field_6117, 9830, 64, 0);

        ServerPlayNetworking.receive(owner, new DeathNoteApplyPayload("Vindicator", false));

        assertTrue(wasTold(owner, "message.weapontu.deathnote.closest"), () -> "told: " + told(owner));
        assertTrue(WeaponTuState.isOnCooldown(owner, WeaponKind.DEATH_NOTE, server.method_3780()));
        // The mob is alive after 2399 ticks and dead at tick 2400, while the far one lives.
        tick(2399);
        assertTrue(near.method_5805());
        tick(1);
        assertFalse(near.method_5805());
        assertTrue(far.method_5805());
    }

    // W42 horn_of_winter
    @Test
    void dismountingTheSnowHorseSetsACooldownGrownByTheHealthItLost() {
        class_3222 p = player("WcHorn2", 10000, 0, 0f, 0f);
        hold(p, ModItems.HORN_OF_WINTER);
        use(p);
        class_1498 horse = (class_1498) p.method_5854();
        // The horse's health is set to 10 before the dismount.
        horse.method_6033(10f);

        p.method_5848();
        tick(1);

        assertTrue(horse.method_31481());
        // The dismount message carries 48.0, and the remaining cooldown is 959 ticks within 1.
        assertTrue(wasTold(p, "message.weapontu.horn.dismount[48.0]"), () -> "told: " + told(p));
        assertEquals(959, WeaponTuState.getRemainingCooldown(p, WeaponKind.HORN_OF_WINTER, server.method_3780()), 1);
    }

    // W48 void_staff portals
    @Test
    void voidStaffPortalsRefuseAMissThenExpireAndVanish() {
        class_3222 p = player("WcVoid3", 10200, 0, 0f, -90f);
        place(10200, 63, 0, class_2246.field_10340);
        place(10210, 63, 0, class_2246.field_10340);
        hold(p, ModItems.VOID_STAFF);
        ServerPlayNetworking.receive(p, new WeaponLeftClickPayload());

        // A use before any portal is placed is refused with the first message.
        use(p);
        assertTrue(wasTold(p, "message.weapontu.voidstaffhandler.144"), () -> "told: " + told(p));
        // The player stands on each of the two stone blocks in turn and uses the staff there,
        // leaving two portal displays.
        p.method_5808(10200, 64, 0, 0f, 90f);
        use(p);
        p.method_5808(10210, 64, 0, 0f, 90f);
        use(p);
        assertEquals(2, portalDisplays(p).size());

        // After 801 ticks the portals expire: the expiry message is sent and no portal display is
        // left.
        tick(801);

        assertTrue(wasTold(p, "message.weapontu.voidstaffhandler.147"), () -> "told: " + told(p));
        assertEquals(0, portalDisplays(p).size());
    }

    /**
     * Any entity within 30 blocks of the player that carries the void_staff_portal tag.
     */
    private List<class_1297> portalDisplays(class_3222 p) {
        return world().method_8390(class_1297.class, p.method_5829().method_1014(30), e -> e.method_5752().contains("void_staff_portal"));
    }

    // W50 jim/kim villager upgrades
    @Test
    void jimAndKimRefuseWhatTheyCannotUpgradeAndKimIsGoneAfterThreeUpgrades() {
        class_3222 p = player("WcJim2", 10400, 0, 0f, 0f);
        floor(10400, 0);
        hold(p, ModItems.JIM_SPAWN_EGG);
        use(p);
        class_1646 jim = near(class_1646.class, p, 3).get(0);
        // Jim refuses the first item with one message and the second as invalid; Jim is then
        // discarded so the later search finds only Kim.
        hold(p, class_1802.field_8802);
        StandInHost.useEntity(p, jim, class_1268.field_5808);
        assertTrue(wasTold(p, "message.weapontu.jimhandler.71"), () -> "told: " + told(p));
        hold(p, class_1802.field_8107);
        StandInHost.useEntity(p, jim, class_1268.field_5808);
        assertTrue(wasTold(p, "message.weapontu.jim.invalid_item"), () -> "told: " + told(p));
        jim.method_31472();

        hold(p, ModItems.KIM_SPAWN_EGG);
        use(p);
        class_1646 kim = near(class_1646.class, p, 3).get(0);
        // Kim refuses this item as already at max level.
        hold(p, class_1802.field_22022);
        StandInHost.useEntity(p, kim, class_1268.field_5808);
        assertTrue(wasTold(p, "message.weapontu.kim.max_level"), () -> "told: " + told(p));
        // Three upgrades with the same item, 31 ticks apart; in the first round a second use
        // straight away is refused, and after the third Kim is removed.
        for (int i = 0; i < 3; i++) {
            hold(p, class_1802.field_8091);
            StandInHost.useEntity(p, kim, class_1268.field_5808);
            if (i == 0) {
                hold(p, class_1802.field_8091);
                StandInHost.useEntity(p, kim, class_1268.field_5808);
                assertTrue(wasTold(p, "message.weapontu.kimhandler.73"), () -> "told: " + told(p));
            }
            tick(31);
        }

        assertTrue(kim.method_31481());
    }
}
