/*
 * Plays weapons W2 to W12 the way a player would, through the host that HostTest provides. Each
 * test joins a player, puts a weapon in hand and then uses it, left-clicks with it or attacks with
 * it. It then advances server ticks and checks placed blocks, health, effects, inventory and the
 * message keys the player was told. The static helpers place fixed dummy mobs at an offset from a
 * player, clear starter effects, and count, find or gather what is around the player. Some tests
 * read static handler state directly. The one that changes a cooldown setting restores it in a
 * finally block, so other tests see the server as it was.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.handler.ExcaliburHandler;
import net.dallavio.weapontu.handler.ExcaliburMorganHandler;
import net.dallavio.weapontu.handler.FlorentinHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1632;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** Weapons W2-W12 (use, left-click, hit) as a player runs them on the stand-in host; W13-W20 and the shared rules in WeaponsA2Test. */
class WeaponsATest extends HostTest {

    /** A vindicator (a hostile mob) placed relative to the player. */
    static class_1632 mob(class_3222 near, double dx, double dy, double dz) {
        class_3218 world = near.method_51469();
        class_1632 mob = class_1299.field_6117.method_5883(world);
        mob.method_5977(true); // a training dummy: stays where it is put
        // The offsets are added to the player's current coordinates, and the mob gets zero yaw and
        // pitch. Tests that want a target in the weapon's path use a positive dz, such as 0, 0, 10
        // for a mob ten blocks along z.
        mob.method_5808(near.method_23317() + dx, near.method_23318() + dy, near.method_23321() + dz, 0.0f, 0.0f);
        // Until the mob is added to the world, later ticks, attacks and the box searches in around
        // would not reach it.
        world.method_8649(mob);
        return mob;
    }

    /** Drops the Stone Age starter's regeneration and absorption, which would blur health checks. */
    static void withoutStarterEffects(class_3222 player) {
        player.method_6012();
        // Absorption is held apart from the effect list, so it is set to zero separately; leftover
        // absorption would soak up the damage a health check expects to see.
        player.method_6073(0.0f);
    }


    /** How many of the item the player's inventory holds. */
    static int count(class_3222 player, class_1792 item) {
        // Adds up stack sizes over every slot, so stacks of 3 and 5 give 8. A result of 0 means
        // the item is absent, which the domain test uses to check that the crossbow was taken
        // back.
        int n = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) n += stack.method_7947();
        }
        return n;
    }

    /** The first stack of the item in the player's inventory. */
    static class_1799 find(class_3222 player, class_1792 item) {
        // Slots are scanned in index order and the first match wins, even if a later slot holds a
        // larger stack.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(item)) return stack;
        }
        // Throwing AssertionError instead of returning null fails the test at this point, and the
        // message names the missing item.
        throw new AssertionError("no " + item + " in the inventory");
    }

    /**
     * Grows the player's bounding box by radius in every direction and returns all entities of the
     * class that intersect it, with no further filter; radius 3 reaches three blocks past the
     * player's own box.
     */
    static <T extends class_1297> List<T> around(class_3222 player, Class<T> type, double radius) {
        return player.method_51469().method_8390(type, player.method_5829().method_1014(radius), e -> true);
    }

    // W2 domain_sword
    @Test
    void domainSwordBuildsTheArenaArmsTheCasterSlowsEnemiesAndClearsUp() {
        class_3222 caster = join("WaDomain1");
        hold(caster, ModItems.DOMAIN_SWORD);
        class_1632 enemy = mob(caster, 3, 0, 0);
        // The arena is centred on this block position, so every later block check is an offset
        // from it.
        class_2338 center = caster.method_24515();
        class_3218 world = caster.method_51469();
        // A block is set inside the arena before casting; the end of the test expects it to
        // survive cleanup, which shows that the domain removes only blocks it placed itself.
        world.method_8501(center.method_10069(3, 5, 3), class_2246.field_10384.method_9564());

        use(caster);
        // Twenty ticks give the arena time to build before the rim, floor, crossbow and slow are
        // checked.
        tick(20);

        assertTrue(world.method_8320(center.method_10069(20, 5, 0)).method_27852(class_2246.field_10225), "ice wall at the rim");
        assertTrue(world.method_8320(center.method_10069(5, -1, 5)).method_27852(class_2246.field_10174), "lantern floor");
        assertTrue(count(caster, class_1802.field_8399) > 0, "domain crossbow given");
        assertTrue(enemy.method_6059(class_1294.field_5909), "enemy inside is slowed");
        assertTrue(wasTold(caster, "message.weapontu.domainhandler.38"), () -> "told: " + told(caster));

        // 340 more ticks, 360 since the cast, carry the domain to its end so the removal of walls
        // and crossbow can be checked.
        tick(340);

        assertTrue(world.method_8320(center.method_10069(20, 5, 0)).method_26215(), "walls removed at the end");
        assertTrue(world.method_8320(center.method_10069(3, 5, 3)).method_27852(class_2246.field_10384), "blue ice it did not place stays");
        assertFalse(count(caster, class_1802.field_8399) > 0, "domain crossbow taken back");
        assertTrue(wasTold(caster, "message.weapontu.domainhandler.39"));
    }

    // W3 shadow_clone
    @Test
    void shadowCloneSpawnsADecoyThatEndsWhenEnergyRunsOutAndThenRefuses() {
        class_3222 caster = join("WaShadow1");
        hold(caster, ModItems.SHADOW_CLONE);

        use(caster);

        // A radius of 3 finds only a decoy spawned beside the caster, and exactly one is expected.
        List<CompanionEntity> decoys = around(caster, CompanionEntity.class, 3);
        assertEquals(1, decoys.size(), "one decoy");
        assertTrue(decoys.get(0).method_5752().contains("shadow_clone_decoy"));
        assertTrue(caster.method_6059(class_1294.field_5905), "caster turned invisible");

        // 200 ticks drain the clone's energy. The list from before is reused, so the removal check
        // is made on the same entity.
        tick(200);

        assertTrue(decoys.get(0).method_31481(), "decoy gone when energy ran out");
        assertFalse(caster.method_6059(class_1294.field_5905));
        // A use straight after the energy ran out must spawn nothing and send the refusal message
        // instead.
        use(caster);
        assertTrue(around(caster, CompanionEntity.class, 3).isEmpty(), "no new decoy without energy");
        assertTrue(wasTold(caster, "message.weapontu.weapontustate.165"), () -> "told: " + told(caster));
    }

    // W4 excalibur
    @Test
    void excaliburArmsThreeBlocksThatTheDamageHookSpends() {
        class_3222 knight = join("WaExcal1");
        hold(knight, ModItems.EXCALIBUR);

        // The use only arms the blocks; the test then calls the damage hook directly instead of
        // really hurting the knight.
        use(knight);

        assertTrue(wasTold(knight, "message.weapontu.excaliburhandler.48"), () -> "told: " + told(knight));
        // LivingEntityMixin.onDamage cancels the hit when ExcaliburHandler.onHit returns true.
        assertTrue(ExcaliburHandler.onHit(knight));
        // The first block reports 2 left, so the count runs 3, 2, 1, 0 over the three calls, and
        // the last one sends blocked_last.
        assertTrue(told(knight).contains("message.weapontu.excalibur.blocked[2]"), () -> "told: " + told(knight));
        assertTrue(ExcaliburHandler.onHit(knight));
        assertTrue(ExcaliburHandler.onHit(knight));
        assertTrue(wasTold(knight, "message.weapontu.excalibur.blocked_last"));
        // With no blocks left the hook returns false, so the damage would not be cancelled.
        assertFalse(ExcaliburHandler.onHit(knight), "a fourth hit goes through");
    }
    // W5 excalibur_morgan
    @Test
    void excaliburMorganChargesThreeSecondsThenFiresABeamThatHurtsWhatIsAhead() {
        class_3222 knight = join("WaMorgan1");
        hold(knight, ModItems.EXCALIBUR_MORGAN);
        // The target is ten blocks along positive z, in the path the beam must cover.
        class_1632 target = mob(knight, 0, 0, 10);
        float before = target.method_6032();

        use(knight);
        // 59 ticks stop one tick short of the 60-tick (three second) charge, so health must be
        // unchanged; the single tick after it fires the beam.
        tick(59);
        assertEquals(before, target.method_6032(), "still charging");
        tick(1);

        // Death is accepted as well as a loss of at least 20, because 20 may be more health than
        // the mob has left.
        assertTrue(target.method_29504() || target.method_6032() <= before - 20.0f, "20 beam damage");
        assertTrue(target.method_6059(class_1294.field_5920), "withered");
        // Three entities of this display class within 3 blocks of the knight stand for the three
        // beam layers.
        assertEquals(3, around(knight, class_8113.class_8115.class, 3).size(), "three beam layers shown");
        assertTrue(wasTold(knight, "message.weapontu.excaliburmorganhandler.55"), () -> "told: " + told(knight));
    }

    // W5 excalibur_morgan
    @Test
    void excaliburMorganSneakUseCleansesThenWaitsForItsOwnCooldown() {
        class_3222 knight = join("WaMorgan2");
        hold(knight, ModItems.EXCALIBUR_MORGAN);
        // Two effects are applied for 200 ticks so the cleanse has something to remove; sneaking
        // picks the cleanse instead of the beam.
        knight.method_6092(new class_1293(class_1294.field_5920, 200, 0));
        knight.method_6092(new class_1293(class_1294.field_5899, 200, 0));
        knight.method_5660(true);

        use(knight);

        assertFalse(knight.method_6059(class_1294.field_5920), "wither removed");
        assertFalse(knight.method_6059(class_1294.field_5899), "poison removed");
        assertTrue(wasTold(knight, "message.weapontu.excaliburmorganhandler.52"), () -> "told: " + told(knight));
        // The cleanse must not also start a beam charge, so the knight's UUID must be absent from
        // the static charging map.
        assertFalse(ExcaliburMorganHandler.CHARGING_PLAYERS.containsKey(knight.method_5667()), "no beam charge");
        // An immediate second use falls within the cleanse's own cooldown and gets the cooldown
        // message instead of a second cleanse.
        use(knight);
        assertTrue(wasTold(knight, "message.weapontu.excalibur_morgan.cleanse_cooldown["), () -> "told: " + told(knight));
    }

    // W5 excalibur_morgan
    @Test
    void excaliburMorganHitsSometimesShootAMiniBeam() {
        class_3222 knight = join("WaMorgan3");
        hold(knight, ModItems.EXCALIBUR_MORGAN);
        class_1632 target = mob(knight, 0, 0, 2);

        // The mob is hit until beam entities appear or 300 tries pass. At the 12.5% chance per hit
        // named below, missing 300 times in a row has probability 0.875^300, about 4 in 10^18.
        for (int i = 0; i < 300 && around(knight, class_8113.class_8115.class, 3).isEmpty(); i++) {
            // Health is reset to maximum before each hit so the mob survives the loop.
            target.method_6033(target.method_6063());
            StandInHost.attack(knight, target);
        }

        // The mini beam uses the same three-layer display as the full beam.
        assertEquals(3, around(knight, class_8113.class_8115.class, 3).size(), "mini beam shown (12.5% per hit)");
        assertTrue(target.method_6059(class_1294.field_5920), "mini beam withers");
    }

    // W5 excalibur_morgan
    @Test
    void excaliburMorganCleanseCooldownFollowsItsCooldownSetting() {
        class_3222 knight = join("WaMorgan4");
        hold(knight, ModItems.EXCALIBUR_MORGAN);
        knight.method_5660(true);
        // Sets the sneak-use cooldown to 1 second. The finally block resets it even if a use
        // throws, so the setting cannot carry over into other tests.
        run(knight, "/weapontu cd set excalibur_morgan_sneakrightclick 1");
        try {
            use(knight);
            // 20 ticks match the 1 second that was set, so the second use must cleanse again if
            // the setting took effect.
            tick(20);
            use(knight);
        } finally {
            run(knight, "/weapontu cd reset excalibur_morgan_sneakrightclick");
        }

        // Counting exact matches of the cleanse message shows that both uses cleansed, not just
        // one.
        assertEquals(2, told(knight).stream().filter(m -> m.equals("message.weapontu.excaliburmorganhandler.52")).count(),
                () -> "cleansed again after the 1 s set: " + told(knight));
    }

    // W6 blizzard_sword
    @Test
    void blizzardSwordSnowballBurstsOnTheFirstThingItHits() {
        class_3222 mage = join("WaBlizz1");
        hold(mage, ModItems.BLIZZARD_SWORD);
        class_1632 target = mob(mage, 0, 0, 8);
        // A second mob stands two blocks to the side of the target. The snowball meets the target
        // first, so any loss on this mob comes from the burst's area.
        class_1632 beside = mob(mage, 2, 0, 8);
        float before = beside.method_6032();

        use(mage);
        // Six ticks let the snowball cover the eight blocks and burst.
        tick(6);

        // Effect levels are zero-based, so an amplifier of 1 is level II.
        assertEquals(1, mage.method_6112(class_1294.field_5907).method_5578(), "caster gets resistance II");
        assertTrue(target.method_6059(class_1294.field_5909) && beside.method_6059(class_1294.field_5909), "both frozen");
        // Only the side mob is checked against exactly 12, because the target takes the snowball's
        // hit on top of the blast.
        assertEquals(before - 12.0f, beside.method_6032(), 0.001f, "12 blast damage");
        assertTrue(wasTold(mage, "message.weapontu.blizzardhandler.18"));
    }

    // W7 explosion_sword
    @Test
    void explosionSwordDetonatesTheMarksItsHitsLeft() {
        class_3222 bomber = join("WaBoom1");
        hold(bomber, ModItems.EXPLOSION_SWORD);
        class_1632 target = mob(bomber, 0, 0, 2);

        use(bomber);
        // A use before any hit has nothing to detonate and only reports that.
        assertTrue(wasTold(bomber, "message.weapontu.explosionhandler.58"), "nothing marked yet");
        // The hit leaves the mark that the later use detonates.
        StandInHost.attack(bomber, target);
        assertTrue(wasTold(bomber, "message.weapontu.explosionhandler.56"), () -> "told: " + told(bomber));
        tick(1);
        use(bomber);

        assertTrue(target.method_29504(), "50 detonation damage kills the mob");
        assertTrue(wasTold(bomber, "message.weapontu.explosionhandler.57"), () -> "told: " + told(bomber));
        // The cooldown is read at the server's current tick count, just after the detonating use.
        assertTrue(WeaponTuState.isOnCooldown(bomber, WeaponKind.EXPLOSION, server.method_3780()), "cooldown only after a detonation");
    }

    // W8 florentilo
    @Test
    void florentiloFlowerHitsDropsFlowersAndAPickedFlowerEmpowersTheNextHit() {
        class_3222 florist = join("WaFlora1");
        hold(florist, ModItems.FLORENTILO);
        class_1632 target = mob(florist, 0, 0, 6);
        float before = target.method_6032();

        use(florist);
        // Eight ticks let the flower attack cross the six blocks and land both hits.
        tick(8);

        // Two hits of 3.0 give exactly 6 less health.
        assertEquals(before - 6.0f, target.method_6032(), 0.001f, "two 3.0 hits on arrival");
        assertTrue(target.method_6059(class_1294.field_5909));
        assertTrue(wasTold(florist, "message.weapontu.florentinhandler.59"), () -> "told: " + told(florist));
        // FLOWERS is a static collection shared across players, so filtering by owner id keeps
        // other players' flowers out of the count.
        assertEquals(3, FlorentinHandler.FLOWERS.stream().filter(f -> f.ownerId.equals(florist.method_5667())).count(), "three flowers");

        FlorentinHandler.FlowerState flower = FlorentinHandler.FLOWERS.stream().filter(f -> f.ownerId.equals(florist.method_5667())).findFirst().get();
        // The florist is moved onto one flower's position, and a tick lets the pickup happen.
        florist.method_5814(flower.pos.field_1352, flower.pos.field_1351, flower.pos.field_1350);
        tick(1);
        assertTrue(wasTold(florist, "message.weapontu.florentinhandler.60"), "flower picked up");

        // The florist is put 1.5 blocks before the target on z so the attack is within reach.
        florist.method_5814(target.method_23317(), target.method_23318(), target.method_23321() - 1.5);
        float beforeHit = target.method_6032();
        StandInHost.attack(florist, target);

        assertTrue(florist.method_6059(class_1294.field_5910), "empowered hit buffs the wielder");
        // A velocity length above 1.7 right after the hit shows the dash.
        assertTrue(florist.method_18798().method_1033() > 1.7, "and dashes forward");
        // The target must lose at least 3.5, which is 3 plus 0.5 extra; a larger loss also passes.
        assertTrue(target.method_6032() <= beforeHit - 3.5f, "3 + 0.5 extra damage");
    }

    // W9 wind_blade
    @Test
    void windBladeDashesForwardAndHurtsWhatItPassesThrough() {
        class_3222 dasher = join("WaWind1");
        hold(dasher, ModItems.WIND_BLADE);
        // The mob is one block ahead, so the dash passes through it on the next tick.
        class_1632 near = mob(dasher, 0, 0, 1);
        float before = near.method_6032();

        use(dasher);

        // The velocity is read straight after the use, before any tick can change it.
        class_243 v = dasher.method_18798();
        assertEquals(3.0, v.field_1350, 0.01, "3 blocks per tick along the look");
        assertEquals(0.5, v.field_1351, 0.01, "plus a 0.5 lift");
        assertTrue(wasTold(dasher, "message.weapontu.windbladehandler.148"));
        tick(1);
        // The damage lands on the tick after the use, not at the use itself.
        assertEquals(before - 10.0f, near.method_6032(), 0.001f, "10 dash damage");
    }

    // W10 kurumi_gun
    @Test
    void kurumiGunSneakUseCyclesModesAndFiresTheChosenOne() {
        class_3222 gunner = join("WaKurumi1");
        hold(gunner, ModItems.KURUMI_GUN);
        class_1632 target = mob(gunner, 0, 0, 6);
        float before = target.method_6032();

        // Sneak-use cycles the mode instead of firing; sneaking is released before the shot.
        gunner.method_5660(true);
        use(gunner);
        assertTrue(wasTold(gunner, "message.weapontu.kurumihandler.76"), () -> "told: " + told(gunner));
        gunner.method_5660(false);
        tick(350); // every mode's first shot waits for its own cooldown from tick 0
        use(gunner);

        // After the cycle the shot uses mode 1, which deals exactly 10 and slows.
        assertEquals(before - 10.0f, target.method_6032(), 0.001f, "mode 1: 10 damage");
        assertTrue(target.method_6059(class_1294.field_5909), "mode 1: slowed");
        assertTrue(wasTold(gunner, "message.weapontu.kurumihandler.89"), () -> "told: " + told(gunner));

        tick(20);
        // Health is restored so the next check can compare against the starting value.
        target.method_6033(before);
        use(gunner);
        // Only 20 ticks have passed since the shot, far short of mode 1's 350, so the use is
        // refused and health stays the same.
        assertEquals(before, target.method_6032(), "mode 1 waits 350 ticks before firing again");
    }

    // W11 magma_club
    @Test
    void magmaClubComesWithFireAspectTwoAndKeepsItsHolderFireProof() {
        class_3222 smith = join("WaMagma1");

        // The club is given through the command rather than the hold helper, so the enchantment
        // added on that path can be checked.
        run(smith, "/weapontu give magma_club");
        class_1799 club = find(smith, ModItems.MAGMA_CLUB);
        // Resolves the enchantment's registry entry through the server's registry lookup; the
        // stack's enchantment component is then queried for that entry's level.
        class_6880<class_1887> fireAspect = smith.method_56673().method_46762(class_7924.field_41265).method_46747(class_1893.field_9124);

        assertEquals(2, club.method_57824(class_9334.field_49633).method_57536(fireAspect));
        // Placing the club in the main hand and ticking once lets the held-item effect apply.
        smith.method_6122(class_1268.field_5808, club);
        tick(1);
        assertTrue(smith.method_6059(class_1294.field_5918), "fire resistance while held");
    }

    // W12 reaper_scythe
    @Test
    void reaperScytheDrainsAQuarterOfTheTargetsHealthAndStealsItsBuffs() {
        class_3222 reaper = join("WaReaper1");
        hold(reaper, ModItems.REAPER_SCYTHE);
        // With starter effects gone and health set to 10, any heal from the drain shows up as
        // health above 10.
        withoutStarterEffects(reaper);
        reaper.method_6033(10.0f);
        class_1632 target = mob(reaper, 0, 0, 2);
        // The target gets a 200-tick effect at amplifier 1 for the scythe to steal.
        target.method_6092(new class_1293(class_1294.field_5904, 200, 1));

        StandInHost.attack(reaper, target);

        assertFalse(target.method_6059(class_1294.field_5904), "buff taken from the target");
        assertTrue(reaper.method_6059(class_1294.field_5904), "and given to the reaper");
        assertTrue(reaper.method_6032() > 10.0f, "healed by the drain");
        assertTrue(wasTold(reaper, "message.weapontu.reaper_scythe.drain_buffs["), () -> "told: " + told(reaper));

        tick(11); // past the target's hurt time
        // The baseline is taken after the first hit and the wait, so only the second hit is
        // measured.
        float before = target.method_6032();
        StandInHost.attack(reaper, target);
        // The second hit comes while the drain is on cooldown and must deal exactly 1.
        assertEquals(before - 1.0f, target.method_6032(), 0.001f, "on cooldown a hit only deals 1");
        assertTrue(wasTold(reaper, "message.weapontu.reaperscythehandler.119"));
    }
}
