/*
 * Covers weapons W13 to W20 and the shared cooldown, charge and ally rules, with helpers from
 * HostTest and from WeaponsATest. Each test places players and mobs, uses or attacks, runs ticks,
 * then reads health, effects, blocks, stack components, cooldowns or message keys. Health checks
 * expect exact sums, so starter effects are removed from players whose health is measured. The
 * ally tests form a party with /wteam invite and accept before any weapon is used.
 */
package net.dallavio.weapontu;

import static net.dallavio.weapontu.WeaponsATest.around;
import static net.dallavio.weapontu.WeaponsATest.count;
import static net.dallavio.weapontu.WeaponsATest.find;
import static net.dallavio.weapontu.WeaponsATest.mob;
import static net.dallavio.weapontu.WeaponsATest.use;
import static net.dallavio.weapontu.WeaponsATest.withoutStarterEffects;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1294;
import net.minecraft.class_1542;
import net.minecraft.class_1632;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** Weapons W13-W20 and the rules they share (cooldown refusal, charges, allies), on the stand-in host; helpers in WeaponsATest. */
class WeaponsA2Test extends HostTest {

    // W13 wither_sickles
    @Test
    void witherSicklesDualWieldPauseAfterEveryOtherHitAndSometimesWither() {
        class_3222 wielder = join("WaSickle1");
        hold(wielder, ModItems.WITHER_SICKLES);
        class_1632 target = mob(wielder, 0, 0, 2);

        // One tick lets the handler place the copy in the off hand.
        tick(1);
        assertTrue(WitherSicklesHandler.isFakeSickle(wielder.method_6079()), "a copy in the off hand");

        assertEquals(class_1269.field_5811, StandInHost.attack(wielder, target));
        assertEquals(class_1269.field_5811, StandInHost.attack(wielder, target));
        // After two quick hits, the third is refused until the melee cooldown passes.
        assertEquals(class_1269.field_5814, StandInHost.attack(wielder, target), "third hit waits for the melee cooldown");
        // Up to 200 tries, 14 ticks apart, with health refilled so the target lives; at 20% a hit,
        // 200 misses have a chance of about 4e-20.
        for (int i = 0; i < 200 && !target.method_6059(class_1294.field_5920); i++) {
            tick(14);
            target.method_6033(target.method_6063());
            StandInHost.attack(wielder, target);
        }
        assertTrue(target.method_6059(class_1294.field_5920), "withered (20% per hit)");

        // Changing weapon, then one tick, removes the copy.
        hold(wielder, ModItems.EXCALIBUR);
        tick(1);
        assertFalse(WitherSicklesHandler.isFakeSickle(wielder.method_6079()), "copy removed when the sickles leave the hand");
    }

    // W14 cloud_sword
    @Test
    void cloudSwordBuildsACloudUnderfootForTenSeconds() {
        class_3222 walker = join("WaCloud1");
        hold(walker, ModItems.CLOUD_SWORD);
        class_3218 world = walker.method_51469();
        // The block under the feet, where the cloud should form.
        class_2338 below = walker.method_24515().method_10074();

        use(walker);
        // One tick builds the 3x3 cloud.
        tick(1);

        assertTrue(wasTold(walker, "message.weapontu.cloudswordhandler.23"));
        assertTrue(world.method_8320(below).method_27852(class_2246.field_27879), "cloud under the feet");
        assertTrue(world.method_8320(below.method_10069(1, 0, 1)).method_27852(class_2246.field_27879), "3x3");
        // After 40 ticks (2 seconds) the cloud block is gone.
        tick(40);
        assertTrue(world.method_8320(below).method_26215(), "the cloud fades after 2 seconds");
        // 160 more ticks make 201 in all, past the 10-second mode, and the cooldown starts then.
        tick(160);
        assertTrue(wasTold(walker, "message.weapontu.cloudswordhandler.24"), "mode over after 10 seconds");
        assertTrue(WeaponTuState.isOnCooldown(walker, WeaponKind.CLOUD_SWORD, server.method_3780()));
    }

    // W15 crimson_chainsword
    @Test
    void crimsonChainswordEmpoweredHitBleedsTheTargetAndHealsTheWielder() {
        class_3222 butcher = join("WaCrimson1");
        class_1799 sword = hold(butcher, ModItems.CRIMSON_CHAINSWORD);
        // The starter effects would heal and spoil the exact health sums.
        withoutStarterEffects(butcher);
        // Health 10, so the 6 healed reads as 16.
        butcher.method_6033(10.0f);
        class_1632 target = mob(butcher, 0, 0, 2);

        use(butcher);
        assertTrue(wasTold(butcher, "message.weapontu.crimsonchainswordhandler.25"));
        // Model data 2 marks the empowered look.
        assertEquals(2, sword.method_57824(class_9334.field_49637).comp_2382(), "empowered look");
        StandInHost.attack(butcher, target);
        float afterHit = target.method_6032();
        // 40 ticks cover the bleed: 4 pulses of 1.5 take 6 from the target and give 6 to the
        // wielder.
        tick(40);

        assertEquals(afterHit - 6.0f, target.method_6032(), 0.001f, "four bleed pulses of 1.5");
        assertEquals(16.0f, butcher.method_6032(), 0.001f, "each pulse heals 1.5");
        // The model-data component is removed once the empowerment ends.
        assertFalse(sword.method_57826(class_9334.field_49637), "look restored");
    }

    // W16 dragon_katana
    @Test
    void dragonKatanaTeleportsFifteenBlocksAlongTheLook() {
        class_3222 ninja = join("WaKatana1");
        hold(ninja, ModItems.DRAGON_KATANA);
        double z = ninja.method_23321();

        // Only z is checked: 15 blocks past the starting z.
        use(ninja);

        assertEquals(z + 15.0, ninja.method_23321(), 0.01);
        assertTrue(wasTold(ninja, "message.weapontu.dragonkatanahandler.43"));
    }

    // W17 midas_sword
    @Test
    void midasSwordDropsGoldForMobKillsAndSharpensOnPlayerKills() {
        class_3222 king = join("WaMidas1");
        class_3222 victim = join("WaMidas2");
        // Given by command, so the sword starts at Sharpness 1.
        run(king, "/weapontu give midas_sword");
        class_1799 sword = find(king, ModItems.MIDAS_SWORD);
        king.method_6122(class_1268.field_5808, sword);
        // The Sharpness entry is taken from the registry to read its level on the sword.
        class_6880<class_1887> sharpness = king.method_56673().method_46762(class_7924.field_41265).method_46747(class_1893.field_9118);
        assertEquals(1, sword.method_57824(class_9334.field_49633).method_57536(sharpness));
        class_1632 mob = mob(king, 0, 0, 2);
        // At 1 health, one hit kills the mob.
        mob.method_6033(1.0f);

        StandInHost.attack(king, mob);

        // Sums the gold dropped within 4 blocks, which is random from 3 to 5.
        int gold = around(king, class_1542.class, 4).stream().filter(e -> e.method_6983().method_31574(class_1802.field_8397))
                .mapToInt(e -> e.method_6983().method_7947()).sum();
        assertTrue(gold >= 3 && gold <= 5, "3 to 5 gold dropped, got " + gold);
        // The kill is counted in the sword's custom data under midas_mob_kills.
        assertEquals(1, sword.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461().method_10550("midas_mob_kills"));

        // The second player is moved one block further along z, at 1 health and with no starter
        // effects, so the hit kills.
        victim.method_5814(king.method_23317(), king.method_23318(), king.method_23321() + 1);
        withoutStarterEffects(victim);
        victim.method_6033(1.0f);
        StandInHost.attack(king, victim);

        // A player kill raises Sharpness from 1 to 2, and the message carries the new level.
        assertEquals(2, sword.method_57824(class_9334.field_49633).method_57536(sharpness), "a player kill adds Sharpness");
        assertTrue(told(king).contains("message.weapontu.midas.upgrade_success[2]"), () -> "told: " + told(king));
    }

    // W18 shadow_blade
    @Test
    void shadowBladeHidesTheWielderUntilTheFirstHitWhichBlinds() {
        class_3222 rogue = join("WaShade1");
        hold(rogue, ModItems.SHADOW_BLADE);
        class_1632 target = mob(rogue, 0, 0, 2);

        use(rogue);
        // One tick for the effects to apply.
        tick(1);
        assertTrue(rogue.method_6059(class_1294.field_5905), "invisible");
        assertTrue(rogue.method_6059(class_1294.field_5904), "fast");

        StandInHost.attack(rogue, target);

        // The first hit ends invisibility and blinds the target.
        assertFalse(rogue.method_6059(class_1294.field_5905), "revealed by the hit");
        assertTrue(target.method_6059(class_1294.field_5919), "target blinded");
    }

    // W19 aiglos
    @Test
    void aiglosSpearFliesHitsBlastsAndComesBack() {
        class_3222 hoplite = join("WaAiglos1");
        hold(hoplite, ModItems.AIGLOS);
        // The target is 7 blocks out, within the spear's flight.
        class_1632 target = mob(hoplite, 0, 0, 7);
        float before = target.method_6032();

        use(hoplite);
        assertTrue(hoplite.method_6047().method_7960(), "spear left the hand");
        // Three ticks cover the flight, impact, blast and return.
        tick(3);

        assertTrue(target.method_6032() <= before - 6.0f, "6 blast damage");
        assertEquals(1, count(hoplite, ModItems.AIGLOS), "spear back in the inventory");
        // The cooldown starts at the impact.
        assertTrue(WeaponTuState.isOnCooldown(hoplite, WeaponKind.AIGLOS, server.method_3780()), "cooldown from the impact");
    }

    // W20 freezing_chakram
    @Test
    void freezingChakramThrowSpendsAChargeAndFreezesWhatItHits() {
        class_3222 thrower = join("WaChakram1");
        class_1799 chakram = hold(thrower, ModItems.FREEZING_CHAKRAM);
        class_1632 target = mob(thrower, 0, 0, 5);
        float before = target.method_6032();

        use(thrower);
        // Four ticks let the throw reach the target 5 blocks out.
        tick(4);

        assertEquals(3, WeaponTuSwordItem.getStackCharges(thrower.method_6047()), "one of four charges spent");
        // 2 plus 3.5 is 5.5 in all.
        assertEquals(before - 5.5f, target.method_6032(), 0.001f, "2 + 3.5 damage");
        assertTrue(target.method_6059(class_1294.field_5909), "slowed");
        assertTrue(target.method_32312() > 0, "frozen");
        assertTrue(FreezingChakramHandler.isFakeChakram(thrower.method_6079()), "a second chakram shown in the off hand");
    }

    // ---- rules shared by the weapons ----

    @Test
    void aUseWhileTheWeaponIsOnCooldownIsRefusedUntilTheCooldownEnds() {
        class_3222 mage = join("WaCooldown1");
        hold(mage, ModItems.BLIZZARD_SWORD);

        use(mage);
        // The second use comes straight after the first, while the cooldown runs.
        class_1271<class_1799> refused = use(mage);

        assertFalse(refused.method_5467().method_23665(), "second use refused");
        assertEquals(1, told(mage).stream().filter(m -> m.equals("message.weapontu.blizzardhandler.18")).count(), "only one cast");
        // Running the full cooldown length in ticks ends it and sends the ready message.
        tick((int) WeaponCooldownManager.getCooldownTicks(WeaponKind.BLIZZARD));
        assertTrue(wasTold(mage, "message.weapontu.weapontustate.161"), "told the weapon is ready");
        // The use after the cooldown casts again, which makes two casts.
        use(mage);
        assertEquals(2, told(mage).stream().filter(m -> m.equals("message.weapontu.blizzardhandler.18")).count(), "usable again");
    }

    @Test
    void freezingChakramHoldsFourChargesAndRegainsOneEveryThirtySeconds() {
        class_3222 thrower = join("WaChakram2");
        hold(thrower, ModItems.FREEZING_CHAKRAM);

        // Four throws, 10 ticks apart, spend all four charges.
        for (int i = 0; i < 4; i++) {
            use(thrower);
            tick(10);
        }
        assertEquals(0, WeaponTuSwordItem.getStackCharges(thrower.method_6047()));
        // A fifth throw with no charges is refused with the no-ammo message.
        use(thrower);
        assertTrue(wasTold(thrower, "message.weapontu.chakram.no_ammo"), () -> "told: " + told(thrower));

        // 600 ticks at 20 a second is 30 seconds, which brings one charge back.
        tick(600);
        assertEquals(1, WeaponTuSwordItem.getStackCharges(thrower.method_6047()), "one charge back");
    }

    @Test
    void partyAlliesAreSparedByTheDomainPulseAndTheBlizzardBlast() {
        class_3222 caster = join("WaAlly1");
        class_3222 friend = join("WaAlly2");
        // The invite and accept make the two players allies, checked below before any weapon is
        // used.
        run(caster, "/wteam invite WaAlly2");
        run(friend, "/wteam accept WaAlly1");
        assertTrue(TeamHandler.areAllies(caster.method_5667(), friend.method_5667()), () -> "told: " + told(friend));
        // The friend is 3 blocks one way on x and the enemy 3 blocks the other way, so both are
        // inside the pulse.
        friend.method_5814(caster.method_23317() + 3, caster.method_23318(), caster.method_23321());
        class_1632 enemy = mob(caster, -3, 0, 0);

        hold(caster, ModItems.DOMAIN_SWORD);
        use(caster);
        tick(20);
        assertTrue(enemy.method_6059(class_1294.field_5909), "enemy slowed");
        assertFalse(friend.method_6059(class_1294.field_5909), "ally not slowed");

        // A second enemy 8 blocks ahead, with the friend 2 blocks beside it, so both are in the
        // blast.
        class_1632 wall = mob(caster, 0, 0, 8);
        friend.method_5814(wall.method_23317() + 2, wall.method_23318(), wall.method_23321());
        float friendHealth = friend.method_6032();
        hold(caster, ModItems.BLIZZARD_SWORD);
        use(caster);
        // Six ticks for the blast to land.
        tick(6);
        assertTrue(wall.method_6059(class_1294.field_5911), "enemy caught in the blast");
        assertFalse(friend.method_6059(class_1294.field_5911), "ally spared");
        // Unchanged health shows the ally took no blast damage.
        assertEquals(friendHealth, friend.method_6032());
    }

    @Test
    void kurumiDamagingShotPassesOverAnAllyToTheEnemyBehind() {
        class_3222 gunner = join("WaAlly3");
        class_3222 friend = join("WaAlly4");
        run(gunner, "/wteam invite WaAlly4");
        run(friend, "/wteam accept WaAlly3");
        hold(gunner, ModItems.KURUMI_GUN);
        // The friend is 3 blocks ahead on z and the enemy 8, so the friend is on the line of the
        // shot.
        friend.method_5814(gunner.method_23317(), gunner.method_23318(), gunner.method_23321() + 3);
        class_1632 enemy = mob(gunner, 0, 0, 8);
        float friendHealth = friend.method_6032();
        float enemyHealth = enemy.method_6032();
        // A sneaking use and a 350-tick wait come before the plain use whose shot is checked.
        gunner.method_5660(true);
        use(gunner);
        gunner.method_5660(false);
        tick(350);

        use(gunner);

        assertEquals(friendHealth, friend.method_6032(), "ally not shot");
        // The enemy loses exactly 10, while the ally keeps its health.
        assertEquals(enemyHealth - 10.0f, enemy.method_6032(), 0.001f, "enemy behind is");
    }
}
