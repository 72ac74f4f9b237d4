/*
 * Checks weapons W61 to W70 by having a player aim, draw, release, click or get hurt through the
 * helpers inherited from HostTest, then advancing ticks. Shooting weapons are fired along +z from
 * the origin at mobs placed on that line, or loaded with one arrow first so a single use fires
 * them. Some handlers are read directly: HarpoonLauncherHandler.HOOKS, AquaStaffHandler data and
 * EnderBowHandler mode. Outcomes that depend on chance are retried in bounded loops until the
 * effect appears. The later tests cover team exemptions, repeat timing and interruptions.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dallavio.weapontu.handler.AquaStaffHandler;
import net.dallavio.weapontu.handler.EnderBowHandler;
import net.dallavio.weapontu.handler.HarpoonLauncherHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
import net.minecraft.class_1577;
import net.minecraft.class_1593;
import net.minecraft.class_1632;
import net.minecraft.class_1665;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_268;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9278;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** Weapons W61-W70 (bows, crossbows, cannon, staff, lotus) as a player runs them on the stand-in host. */
class WeaponsDTest extends HostTest {


    /** Draws the held bow for the ticks, then lets go. */
    private void draw(class_3222 p, int ticks) {
        // The order is use, then wait, then release; the release is what fires the bow after the
        // given number of draw ticks.
        use(p);
        tick(ticks);
        StandInHost.releaseUseItem(p);
    }


    /** Holds the crossbow-like item loaded with one arrow. */
    private static class_1799 holdLoaded(class_3222 p, class_1792 item) {
        class_1799 stack = hold(p, item);
        // Puts one arrow into the stack's charged-projectiles component, so a single use fires at
        // once without a loading phase.
        stack.method_57379(class_9334.field_49649, class_9278.method_57441(List.of(new class_1799(class_1802.field_8107))));
        return stack;
    }

    private static void giveArrows(class_3222 p) {
        // 64 arrows are enough for the retry loops below, which fire up to 60 shots.
        p.method_31548().method_7394(new class_1799(class_1802.field_8107, 64));
    }

    // W61 corrupted_crossbow
    @Test
    void corruptedCrossbowArrowLeavesAPoisonZoneThatDigsAndPoisons() {
        class_3222 p = player("WdCorrupt1", 0, 0, 0f, 0f);
        holdLoaded(p, ModItems.CORRUPTED_CROSSBOW);
        // A stone block under the target at (0,63,8) lets the test check that the zone digs
        // beneath its centre.
        place(0, 63, 8, class_2246.field_10340);
        class_1632 target = vindicator(0, 64, 8, 200f);

        use(p);
        // 15 ticks cover the arrow's flight of about 8 blocks plus the zone taking effect.
        tick(15);

        assertEquals(1, near(class_1295.class, target, 3).size(), "noxious cloud where the arrow hit");
        assertTrue(target.method_6059(class_1294.field_5899), "poisoned by the zone");
        assertTrue(world().method_8320(new class_2338(0, 63, 8)).method_26215(), "zone dug under its centre");
    }

    // W62 harpoon_launcher
    @Test
    void harpoonLauncherHookStrikesTheMobAndPullsItTowardTheShooter() {
        class_3222 p = player("WdHarpoon1", 0, 0, 0f, 0f);
        holdLoaded(p, ModItems.HARPOON_LAUNCHER);
        class_1632 target = vindicator(0, 64, 8, 50f);

        use(p);
        tick(4);

        assertTrue(wasTold(p, "message.weapontu.harpoonlauncherhandler.63"), () -> "told: " + told(p));
        // No arrow of class_1665 may remain near the shooter, because the arrow is turned into the
        // hook.
        assertTrue(near(class_1665.class, p, 16).isEmpty(), "the arrow became the hook");
        // Health 45 or below, from 50, means at least 5 damage from the hook.
        assertTrue(target.method_6032() <= 45f, "hook damage, health " + target.method_6032());
        // A z velocity below -0.5 points back toward the shooter at z 0.
        assertTrue(target.method_18798().field_1350 < -0.5, "pulled toward the shooter: " + target.method_18798());
        // Hooks are keyed by the shooter's UUID, and the hook must already be in the phase of
        // pulling an entity.
        assertEquals(HarpoonLauncherHandler.HookPhase.PULLING_ENTITY, HarpoonLauncherHandler.HOOKS.get(p.method_5667()).phase);
    }

    // W63 artemis_bow
    @Test
    void artemisBowArrowMarksItsTargetWithARedGlowThatFades() {
        class_3222 p = player("WdArtemis1", 0, 0, 0f, 0f);
        hold(p, ModItems.ARTEMIS_BOW);
        giveArrows(p);
        class_1632 target = vindicator(0, 64, 8, 200f);

        draw(p, 20);
        tick(5);

        assertTrue(target.method_6059(class_1294.field_5912), "glowing");
        // Looks up the scoreboard team by the target's scoreboard name; the glow team is named
        // "wt_artemis_glow".
        class_268 team = world().method_14170().method_1164(target.method_5820());
        assertNotNull(team, "on the glow team");
        assertEquals("wt_artemis_glow", team.method_1197());

        // 200 ticks, 10 s, after which the target must have left the team.
        tick(200);

        assertNull(world().method_14170().method_1164(target.method_5820()), "glow team left after 10 s");
    }

    // W64 ender_bow
    @Test
    void enderBowTeleportModeArrowCarriesTheShooterToWhereItLands() {
        class_3222 p = player("WdEnder1", 0, 0, 0f, 0f);
        hold(p, ModItems.ENDER_BOW);
        giveArrows(p);
        // A 5×5 stone wall at z 12, from x -2 to 2 and y 63 to 67, stops the teleport arrow.
        for (int x = -2; x <= 2; x++) for (int y = 63; y <= 67; y++) place(x, y, 12, class_2246.field_10340);

        // The left click switches the bow into teleport mode before the draw; the draw then fires
        // a tagged arrow and starts the cooldown.
        leftClick(p);
        assertTrue(wasTold(p, "message.weapontu.enderbow.teleport_mode"), () -> "told: " + told(p));
        draw(p, 20);
        class_1665 arrow = near(class_1665.class, p, 4).get(0);
        assertTrue(arrow.method_5752().contains("ender_bow_teleport"));
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.ENDER_BOW, server.method_3780()));
        tick(10);

        // PersistentProjectileEntityMixin (onCollision) hands the shooter and the hit point to the handler.
        EnderBowHandler.handleTeleportImpact(p, world(), arrow.method_19538());

        // The z must fall between 9 and 12.5, in front of or at the wall face.
        assertTrue(p.method_23321() > 9 && p.method_23321() < 12.5, "teleported to the wall, z " + p.method_23321());
        // Resistance at amplifier 4 on arrival.
        assertEquals(4, p.method_6112(class_1294.field_5907).method_5578(), "arrival resistance");
    }

    // W65 phantom_longbow
    @Test
    void phantomLongbowSneakUseRidesAPhantomForTenSeconds() {
        class_3222 p = player("WdPhantom1", 0, 0, 0f, 0f);
        hold(p, ModItems.PHANTOM_LONGBOW);
        // With the flag set, a single use mounts the phantom at once; there is no draw.
        p.method_5660(true);

        use(p);

        assertTrue(p.method_5854() instanceof class_1593, "riding " + p.method_5854());
        class_1593 phantom = (class_1593) p.method_5854();
        assertTrue(wasTold(p, "message.weapontu.phantomlongbowhandler.108"), () -> "told: " + told(p));

        // 205 ticks leave a small margin past the 10 s (200 ticks) ride.
        tick(205);

        assertNull(p.method_5854(), "dismounted");
        assertTrue(phantom.method_31481(), "phantom removed");
        assertTrue(wasTold(p, "message.weapontu.phantomlongbowhandler.109"), () -> "told: " + told(p));
    }

    // W66 tempest_bow
    @Test
    void tempestBowBarrageHoversTheArcherAndItsArrowsAfflictTheTarget() {
        class_3222 p = player("WdTempest1", 0, 0, 0f, 0f);
        hold(p, ModItems.TEMPEST_BOW);
        giveArrows(p);
        class_1632 target = vindicator(0, 64, 6, 500f);
        // The flag is set before the draw so that the release starts the barrage instead of a
        // plain shot.
        p.method_5660(true);

        draw(p, 20);
        tick(12);

        assertTrue(p.method_5740(), "held in the air");
        // Either of the two effects passes, since the assertion accepts whichever one the barrage
        // applied.
        assertTrue(target.method_6059(class_1294.field_5920) || target.method_6059(class_1294.field_5899), "withered or poisoned");
        assertTrue(target.method_6032() < 500f, "hit by the barrage");

        // After another 100 ticks the barrage must be over, with gravity back and the cooldown
        // message sent.
        tick(100);

        assertFalse(p.method_5740(), "gravity back");
        assertTrue(wasTold(p, "message.weapontu.tempest_bow.cooldown"), () -> "told: " + told(p));
    }

    // W67 eagle_bow
    @Test
    void eagleBowGivesJumpBoostUntilLeftClickTurnsJumpModeOff() {
        class_3222 p = player("WdEagle1", 0, 0, 0f, 0f);
        hold(p, ModItems.EAGLE_BOW);

        // One tick while the bow is held applies the effect; amplifier 3 is level IV.
        tick(1);
        assertEquals(3, p.method_6112(class_1294.field_5913).method_5578(), "jump boost IV while held");

        leftClick(p);
        // Six ticks after the left click, the effect must be gone and the mode-off message sent.
        tick(6);

        assertTrue(wasTold(p, "message.weapontu.eaglebow.jump_mode_off"), () -> "told: " + told(p));
        assertFalse(p.method_6059(class_1294.field_5913), "jump boost gone");
    }

    // W68 guardian_cannon
    @Test
    void guardianCannonLaserDamagesTheMobAheadAfterTwoSecondsOfCharge() {
        class_3222 p = player("WdGuardian1", 0, 0, 0f, 0f);
        hold(p, ModItems.GUARDIAN_CANNON);
        class_1632 target = vindicator(0, 64, 6, 100f);

        use(p);
        // After 40 ticks, 2 s, health must still be 100. On tick 41 the first beam must hit for 4,
        // leaving 96.
        tick(40);
        assertEquals(100f, target.method_6032(), "still charging");
        tick(1);

        assertEquals(96f, target.method_6032(), 0.01f, "first beam hit");
        assertEquals(1, near(class_1577.class, p, 2).size(), "beam guardian shown");

        // Releasing the item removes the beam guardian at once and starts the cooldown.
        StandInHost.releaseUseItem(p);

        assertTrue(near(class_1577.class, p, 2).isEmpty(), "beam guardian removed on release");
        assertTrue(WeaponTuState.isOnCooldown(p.method_5667(), WeaponKind.GUARDIAN_CANNON, server.method_3780()));
    }

    // W68 guardian_cannon
    @Test
    void guardianCannonUnderwaterUseSummonsGuardiansAndPushesBackward() {
        class_3222 p = player("WdGuardian2", 0, 0, 0f, 0f);
        hold(p, ModItems.GUARDIAN_CANNON);
        // Fills x 0, y 63 to 66, z -3 to 3 with the block placed here, around the player, so the
        // use takes the underwater branch.
        for (int y = 63; y <= 66; y++) for (int z = -3; z <= 3; z++) place(0, y, z, class_2246.field_10382);

        use(p);
        tick(1);

        assertTrue(wasTold(p, "message.weapontu.guardiancannonhandler.61"), () -> "told: " + told(p));
        assertEquals(2, world().method_8390(class_1577.class, p.method_5829().method_1014(5),
                g -> g.method_5752().contains("guardian_cannon_ally")).size(), "two allied guardians");
        // -1.6 along the look axis: the push goes opposite the +z look.
        assertEquals(-1.6, p.method_18798().field_1350, 0.01, "pushed opposite the look");
    }

    // W69 aqua_staff
    @Test
    void aquaStaffChargedByDamageActivatesItsBuffThenCastsTheSlam() {
        class_3222 p = player("WdAqua1", 0, 0, 0f, 0f);
        hold(p, ModItems.AQUA_STAFF);
        // Max health and health are set to 1000, so the 300-point hit below leaves the player
        // alive and fills the charge one point per point of damage.
        p.method_5996(class_5134.field_23716).method_6192(1000);
        p.method_6033(1000);
        class_1632 attacker = vindicator(0, 64, 2, 20f);

        p.method_5643(world().method_48963().method_48812(attacker), 300f);
        assertEquals(300, AquaStaffHandler.getOrCreateData(p.method_5667()).charge);
        // Using with the flag set activates the buff; using without it, after the skill unlocks,
        // casts the slam.
        p.method_5660(true);
        use(p);

        assertTrue(wasTold(p, "message.weapontu.aqua_staff.activated"), () -> "told: " + told(p));
        // 140 ticks, 7 s, must pass before skill 1 reports ready.
        tick(140);
        assertTrue(wasTold(p, "message.weapontu.aqua_staff.skill1_ready"), () -> "told: " + told(p));
        p.method_5660(false);
        use(p);

        // The slam moves the player from y 64 to 71 and from z 0 to 5.
        assertEquals(71.0, p.method_23318(), 0.01, "lifted 7 blocks for the slam");
        assertEquals(5.0, p.method_23321(), 0.01, "and 5 forward");
    }

    // W70 compassion_lotus
    @Test
    void compassionLotusBlessesAndPacifiesAroundAndStopsPlayerHits() {
        class_3222 p = player("WdLotus1", 0, 0, 0f, 0f);
        class_3222 other = player("WdLotus2", 4, 0, 0f, 0f);
        hold(p, ModItems.COMPASSION_LOTUS);
        class_1632 hostile = vindicator(0, 64, 6, 24f);
        // The hostile is given the user as its target first, so clearing that target shows the
        // pacifying worked.
        hostile.method_5980(p);

        use(p);

        assertTrue(told(p).contains("message.weapontu.compassion_lotus.activated[1, 2]"), () -> "told: " + told(p));
        assertTrue(hostile.method_6059(class_1294.field_5924) && other.method_6059(class_1294.field_5924), "regeneration around");
        assertNull(hostile.method_5968(), "mob pacified");

        hold(other, class_1802.field_8802);
        float before = p.method_6032();
        // A hit from the other player inside the sanctuary must leave the user's health exactly
        // where it was.
        StandInHost.attack(other, p);

        assertEquals(before, p.method_6032(), "no damage between players in the sanctuary");
        assertTrue(wasTold(other, "message.weapontu.compassion_lotus.peace_sanctuary"), () -> "told: " + told(other));
    }

    // ---- rules shared by these weapons ----

    /** Makes the two players one party (leader invites, member accepts). */
    private static void team(class_3222 leader, class_3222 member, String name) {
        TeamHandler.createTeam(leader, name);
        TeamHandler.inviteCommand(leader, member);
        TeamHandler.acceptCommand(member, leader);
    }

    // W61 corrupted_crossbow, W62 harpoon_launcher
    @Test
    void poisonZoneAndHarpoonHookSpareTheShootersTeammate() {
        class_3222 p = player("WdAlly1", 0, 0, 0f, 0f);
        // The teammate stands at (1,8), beside the enemy at (0,8), so both are inside the poison
        // zone.
        class_3222 mate = player("WdAlly2", 1, 8, 0f, 0f);
        team(p, mate, "WdAllyTeam");
        holdLoaded(p, ModItems.CORRUPTED_CROSSBOW);
        class_1632 enemy = vindicator(0, 64, 8, 200f);

        use(p);
        tick(15);

        assertTrue(enemy.method_6059(class_1294.field_5899), "enemy in the zone poisoned");
        assertFalse(mate.method_6059(class_1294.field_5899), "teammate in the zone spared");

        class_3222 q = player("WdAlly3", 100, 0, 0f, 0f);
        // This teammate at z 4 lies between the shooter and the mob at z 8, so the hook must fly
        // past it to strike the mob.
        class_3222 mate2 = player("WdAlly4", 100, 4, 0f, 0f);
        team(q, mate2, "WdAllyTeam2");
        holdLoaded(q, ModItems.HARPOON_LAUNCHER);
        class_1632 behind = vindicator(100, 64, 8, 50f);

        use(q);
        tick(4);

        assertEquals(mate2.method_6063(), mate2.method_6032(), "the hook flew past the teammate");
        assertTrue(behind.method_6032() <= 45f, "and struck the mob behind, health " + behind.method_6032());
    }

    // W63 artemis_bow
    @Test
    void artemisArrowThatLocksOnTurnsTowardItsTargetEvenWhenShotAway() {
        // Pitch -90 aims each shot straight up, so only a locking arrow can reach the target.
        class_3222 p = player("WdArtemis2", 0, 0, 0f, -90f);
        hold(p, ModItems.ARTEMIS_BOW);
        giveArrows(p);
        class_1632 target = vindicator(0, 64, 8, 500f);

        // A quarter of the arrows lock on; each shot goes straight up, away from the target.
        for (int shot = 0; shot < 40 && !target.method_6059(class_1294.field_5912); shot++) {
            draw(p, 20);
            tick(8);
        }

        assertTrue(target.method_6059(class_1294.field_5912), "a homing arrow reached the target and marked it");
        assertTrue(target.method_6032() < 500f, "and hit it");
    }

    // W64 ender_bow
    @Test
    void enderBowModeSwitchIgnoresARepeatWithinHalfASecond() {
        class_3222 p = player("WdEnder2", 0, 0, 0f, 0f);
        hold(p, ModItems.ENDER_BOW);

        // Both clicks fall in the same tick, within the half-second window, so the second is
        // ignored and only one enderbow message is sent.
        leftClick(p);
        leftClick(p);

        assertTrue(EnderBowHandler.isTeleportMode(p), "the quick repeat did not switch back");
        assertEquals(1, told(p).stream().filter(m -> m.startsWith("message.weapontu.enderbow.")).count());
        // 10 ticks is half a second, after which the third click must switch back to arrow mode.
        tick(10);
        leftClick(p);
        assertFalse(EnderBowHandler.isTeleportMode(p));
        assertTrue(wasTold(p, "message.weapontu.enderbow.arrow_mode"), () -> "told: " + told(p));
    }

    // W66 tempest_bow
    @Test
    void tempestBarrageStopsWhenTheBowLeavesTheHand() {
        class_3222 p = player("WdTempest2", 0, 0, 0f, 0f);
        hold(p, ModItems.TEMPEST_BOW);
        giveArrows(p);
        p.method_5660(true);
        draw(p, 20);
        tick(5);
        assertTrue(p.method_5740());

        // Swapping the held stack for plain arrows takes the bow out of the hand; the next tick
        // must end the barrage.
        hold(p, class_1802.field_8107);
        tick(1);

        assertFalse(p.method_5740(), "gravity restored");
        assertFalse(p.method_6059(class_1294.field_5909), "hover slowness removed");
        assertTrue(wasTold(p, "message.weapontu.tempest_bow.cooldown"), () -> "told: " + told(p));
        // Counts the arrows now and again after 8 ticks; the same count shows no new barrage
        // arrows were fired.
        int arrows = near(class_1665.class, p, 40).size();
        tick(8);
        assertEquals(arrows, near(class_1665.class, p, 40).size(), "no more barrage arrows");
    }

    // W67 eagle_bow
    @Test
    void eagleBowArrowsHitHarderAndOnlyAirborneShotsAreMarked() {
        class_3222 p = player("WdEagle2", 0, 0, 0f, 0f);
        hold(p, ModItems.EAGLE_BOW);
        giveArrows(p);
        // Marks the player as on the ground for the first shot, so that arrow must lack the
        // airborne tag.
        p.method_24830(true);

        draw(p, 20);
        class_1665 grounded = near(class_1665.class, p, 4).get(0);

        // 2.75 is the default arrow damage of 2.0 plus the bow's 0.75.
        assertEquals(2.75, grounded.method_7448(), 1e-9, "+0.75 damage");
        assertFalse(grounded.method_5752().contains("eagle_in_air_shot"));

        p.method_24830(false);
        // Clearing the ground flag and setting field_6017 to 2.0 makes the second shot count as
        // airborne.
        p.field_6017 = 2.0f;
        draw(p, 20);
        // Picks the new arrow by excluding the first one.
        class_1665 airborne = near(class_1665.class, p, 4).stream().filter(a -> a != grounded).findFirst().orElseThrow();
        assertTrue(airborne.method_5752().contains("eagle_in_air_shot"));
    }

    // W68 guardian_cannon
    @Test
    void guardianCannonChargeIsInterruptedByDamageButTheBeamIsNot() {
        class_3222 p = player("WdGuardian3", 0, 0, 0f, 0f);
        hold(p, ModItems.GUARDIAN_CANNON);
        class_1632 attacker = vindicator(0, 64, -3, 20f);

        use(p);
        tick(10);
        // A 1-point hit 10 ticks into the 40-tick charge must stop the item use.
        p.method_5643(world().method_48963().method_48812(attacker), 1f);

        assertFalse(p.method_6115(), "charge broken");
        assertTrue(wasTold(p, "message.weapontu.guardian_cannon.interrupted"), () -> "told: " + told(p));

        use(p);
        // 45 ticks is past the 40-tick charge, so the beam is firing and the same hit must not
        // stop it.
        tick(45);
        p.method_5643(world().method_48963().method_48812(attacker), 1f);
        assertTrue(p.method_6115(), "the beam keeps firing");
    }

    // W69 aqua_staff
    @Test
    void aquaStaffNeedsAFullMeterAndCastsOnlyUnlockedSkills() {
        class_3222 p = player("WdAqua2", 0, 0, 0f, 0f);
        hold(p, ModItems.AQUA_STAFF);
        p.method_5996(class_5134.field_23716).method_6192(1000);
        p.method_6033(1000);
        class_1632 attacker = vindicator(0, 64, 2, 20f);
        p.method_5660(true);

        // 150 points is not a full meter, so this use is refused and the buff stays off.
        p.method_5643(world().method_48963().method_48812(attacker), 150f);
        use(p);
        assertTrue(wasTold(p, "message.weapontu.aqua_staff.not_enough_charge"), () -> "told: " + told(p));
        assertFalse(AquaStaffHandler.getOrCreateData(p.method_5667()).buffActive);

        // 20 ticks pass before the second hit so it is not absorbed by the short immunity after
        // the first; 150 plus 200 fills the meter.
        tick(20);
        p.method_5643(world().method_48963().method_48812(attacker), 200f);
        use(p);
        assertTrue(AquaStaffHandler.getOrCreateData(p.method_5667()).buffActive, "full meter activates");
        p.method_5660(false);
        tick(5);
        // Only 5 ticks after activation, far short of the 140 that unlock skill 1, so no slam
        // happens and y stays 64.
        use(p);

        assertTrue(wasTold(p, "message.weapontu.aqua_staff.no_skill_ready"), () -> "told: " + told(p));
        assertEquals(64.0, p.method_23318(), 0.01, "no slam before skill 1 unlocks");
    }

    // W65 phantom_longbow
    @Test
    void phantomLongbowArrowsSometimesBlindTheirTarget() {
        class_3222 p = player("WdPhantom2", 0, 0, 0f, 0f);
        hold(p, ModItems.PHANTOM_LONGBOW);
        giveArrows(p);
        class_1632 target = vindicator(0, 64, 8, 1000f);

        // One hit in five blinds.
        for (int shot = 0; shot < 60 && !target.method_6059(class_1294.field_5919); shot++) {
            draw(p, 20);
            tick(5);
        }

        assertTrue(target.method_6059(class_1294.field_5919), "blinded by a phantom arrow");
        // 100 ticks, 5 s, with a tolerance of 10 ticks for the time spent flying and ticking after
        // the hit.
        assertEquals(100, target.method_6112(class_1294.field_5919).method_5584(), 10, "for about 5 s");
    }
}

