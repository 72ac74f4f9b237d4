/*
 * Checks items W71 to W80 by driving a player, mobs and blocks through the helpers inherited from
 * HostTest, such as player, hold, use, tick, told and near. Each test places its actors at fixed
 * coordinates and either uses the held item or calls a handler directly. It then advances ticks
 * and asserts on effects, entity presence, position, inventory counts and the message keys sent to
 * players, whose arguments follow in brackets. Tests that change global switches in WeaponTuState
 * or WeaponTuSavedData save the old value and put it back in a finally block, so later tests still
 * see the defaults.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.handler.IceCastleDomainHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1268;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1428;
import net.minecraft.class_1493;
import net.minecraft.class_1498;
import net.minecraft.class_1632;
import net.minecraft.class_1714;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1893;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2595;
import net.minecraft.class_2609;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4174;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5762;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** Items W71-W80 (domain, wolves, picks, golden head, armour, elder eye, elytra, crafting rules) on the stand-in host. */
class WeaponsD2Test extends HostTest {


    /**
     * Builds a new one-item stack on every call, so no two players or slots share one stack
     * object.
     */
    private static void wear(class_3222 p, class_1304 slot, class_1792 item) {
        p.method_5673(slot, new class_1799(item));
    }

    /**
     * The cast means `by` must be a class_1632 at run time, or this throws ClassCastException;
     * every caller here passes a mob from vindicator, which is typed that way.
     */
    private void hurt(class_3222 p, class_1297 by, float amount) {
        p.method_5643(world().method_48963().method_48812((class_1632) by), amount);
    }

    /**
     * Walks every inventory slot and adds up the sizes of all matching stacks, so an item split
     * across slots still totals correctly (3 in one slot and 5 in another give 8); it returns 0
     * when the item is absent.
     */
    private static int count(class_3222 p, class_1792 item) {
        int n = 0;
        for (int i = 0; i < p.method_31548().method_5439(); i++) {
            class_1799 s = p.method_31548().method_5438(i);
            if (s.method_31574(item)) n += s.method_7947();
        }
        return n;
    }

    /**
     * Resolves the enchantment key to its registry entry and reads the stack's enchantment
     * component; a stack with no component counts as level 0 rather than failing.
     */
    private int level(class_1799 stack, class_5321<class_1887> key) {
        class_6880<class_1887> entry = world().method_30349().method_46762(class_7924.field_41265).method_46747(key);
        class_9304 enchants = stack.method_57824(class_9334.field_49633);
        return enchants == null ? 0 : enchants.method_57536(entry);
    }

    /** Makes the two players one party (leader invites, member accepts). */
    private static void team(class_3222 leader, class_3222 member, String name) {
        // The order matters: the party must exist before the invite, and the member accepts by
        // naming the leader who invited it.
        TeamHandler.createTeam(leader, name);
        TeamHandler.inviteCommand(leader, member);
        TeamHandler.acceptCommand(member, leader);
    }

    // W71 ice_castle_domain
    @Test
    void iceCastleDomainFreezesAndSlowsEnemiesInsideThenFalls() {
        class_3222 p = player("WdIce1", 0, 0, 0f, 0f);
        hold(p, ModItems.ICE_CASTLE_DOMAIN);
        class_1632 enemy = vindicator(0, 64, 10, 40f);

        // The second use comes in the same tick as the first, so it must be refused; the assertion
        // below counts only one activation message.
        use(p);
        use(p);
        tick(1);

        // Matches on the key prefix because sent messages carry bracketed arguments after the key.
        assertEquals(1, told(p).stream().filter(m -> m.startsWith("message.weapontu.ice_castle_domain.activated")).count(),
                () -> "the second use is refused on cooldown; told: " + told(p));
        assertTrue(enemy.method_32312() > 0, "frozen");
        // The amplifier counts from zero, so the expected 1 is the level II named in the message.
        assertEquals(1, enemy.method_6112(class_1294.field_5909).method_5578(), "slowness II");
        // Looks in the user's box grown by 40 for class_8113 entities carrying the handler's tag;
        // they make up the visible castle.
        assertFalse(world().method_8390(class_8113.class, p.method_5829().method_1014(40),
                d -> d.method_5752().contains(IceCastleDomainHandler.TAG)).isEmpty(), "castle shown");

        // 400 ticks at 20 ticks per second is the 20 s after which the domain must have ended and
        // its entities gone.
        tick(400);

        assertFalse(IceCastleDomainHandler.hasActiveDomain(p.method_5667()), "domain over after 20 s");
        assertTrue(world().method_8390(class_8113.class, p.method_5829().method_1014(40),
                d -> d.method_5752().contains(IceCastleDomainHandler.TAG)).isEmpty(), "castle taken down");
    }

    // W72 tracker_pack
    @Test
    void trackerPackSendsFiveWolvesAfterTheNearestEnemyPlayer() {
        class_3222 p = player("WdTracker1", 0, 0, 0f, 0f);
        // This second player, 30 blocks away, is the only other player and not a teammate, so the
        // pack must pick it; its name is the message argument.
        player("WdTracker2", 30, 0, 0f, 0f);
        hold(p, ModItems.TRACKER_PACK);

        use(p);

        // Wolves are told apart by the "tracker_pack_wolf" tag, so other wolves nearby would not
        // change the count of 5.
        List<class_1493> wolves = world().method_8390(class_1493.class, p.method_5829().method_1014(4),
                w -> w.method_5752().contains("tracker_pack_wolf"));
        assertEquals(5, wolves.size());
        assertTrue(wolves.stream().allMatch(w -> p.method_5667().equals(w.method_6139())), "tamed by the user");
        assertTrue(told(p).contains("message.weapontu.tracker_pack.tracking[WdTracker2]"), () -> "told: " + told(p));
        // The pack is used up on a successful use, in contrast to the no-enemy case in the last
        // test, where it is kept.
        assertEquals(0, count(p, ModItems.TRACKER_PACK), "pack spent");

        // Spawns a second wolf here to check the entity-use path, which the assertion message says
        // seats the wolf instead of releasing a pack.
        class_1493 wild = spawn(class_1299.field_6055, 3, 64, 0);
        hold(p, ModItems.TRACKER_PACK);
        StandInHost.useEntity(p, wild, class_1268.field_5808);
        assertTrue(wild.method_24345(), "a pack used on a wolf seats it");
    }

    // W73 warpick
    @Test
    void warpickBreaksTheWholeCubeAroundTheMinedBlock() {
        class_3222 p = player("WdWarpick1", 0, 0, 0f, 0f);
        hold(p, ModItems.WARPICK);
        // Fills the 3×3×3 cube from (4,64,4) to (6,66,6), 27 stone blocks centred on (5,65,5).
        for (int x = 4; x <= 6; x++) for (int y = 64; y <= 66; y++) for (int z = 4; z <= 6; z++) place(x, y, z, class_2246.field_10340);

        // Only the centre block is broken directly; every one of the 27 must then be air.
        StandInHost.breakBlock(p, new class_2338(5, 65, 5));

        for (int x = 4; x <= 6; x++) for (int y = 64; y <= 66; y++) for (int z = 4; z <= 6; z++)
            assertTrue(world().method_8320(new class_2338(x, y, z)).method_26215(), "broken at " + x + "," + y + "," + z);
        assertTrue(p.method_7357().method_7904(ModItems.WARPICK), "on cooldown");
        // 100 ticks, 5 s, go by before the test expects the ready message.
        tick(100);
        assertTrue(wasTold(p, "message.weapontu.warpick.ready"), () -> "told: " + told(p));
    }

    // W74 smelters_pickaxe
    @Test
    void smeltersPickaxeSmeltsTheFurnaceInputWhenTheFurnaceIsBroken() {
        class_3222 p = player("WdSmelt1", 0, 0, 0f, 0f);
        hold(p, ModItems.SMELTERS_PICKAXE);
        class_2338 at = new class_2338(2, 64, 2);
        place(2, 64, 2, class_2246.field_10181);
        class_2609 furnace = (class_2609) world().method_8321(at);
        // Slot 0 gets 5 of the input item. After the break the same block entity object is read
        // again, and it must hold 5 of the output item, one output for each input.
        furnace.method_5447(0, new class_1799(class_1802.field_33400, 5));

        StandInHost.breakBlock(p, at);

        assertTrue(furnace.method_5438(0).method_31574(class_1802.field_8620), "raw iron became iron ingots");
        assertEquals(5, furnace.method_5438(0).method_7947());
    }

    // W76 golden head
    @Test
    void goldenHeadFeedsTheEaterAndSharesItsEffectsWithTeammates() {
        class_3222 p = player("WdHead1", 0, 0, 0f, 0f);
        class_3222 mate = player("WdHead2", 20, 0, 0f, 0f);
        team(p, mate, "WdHeadTeam");
        class_1799 head = hold(p, class_1802.field_8575);
        // Attaches a food component whose two effects both have chance 1.0: the first lasts 100
        // ticks at amplifier 1, the second 200 ticks at amplifier 0. The eater must get both,
        // while the teammate, 20 blocks away, must get only the first.
        head.method_57379(class_9334.field_50075, new class_4174.class_4175().method_19238(4).method_19237(1.2f).method_19240()
                .method_19239(new class_1293(class_1294.field_5924, 100, 1), 1.0f)
                .method_19239(new class_1293(class_1294.field_5904, 200, 0), 1.0f).method_19242());

        // Eating completes inside this single use call; the stack is expected to be empty right
        // afterwards, without ticking.
        use(p);

        assertTrue(head.method_7960(), "eaten");
        assertTrue(p.method_6059(class_1294.field_5924) && p.method_6059(class_1294.field_5904), "eater gets every effect");
        assertTrue(mate.method_6059(class_1294.field_5924), "teammate regenerates too");
        assertFalse(mate.method_6059(class_1294.field_5904), "but does not get the speed");
        assertTrue(told(mate).contains("message.weapontu.teammate_ate_head[WdHead1]"), () -> "told: " + told(mate));
    }

    // W77 armour (wrath/headhunters berserk)
    @Test
    void wrathChestplateRageTopsOutIntoBerserk() {
        class_3222 p = player("WdWrath1", 0, 0, 0f, 0f);
        wear(p, class_1304.field_6174, ModItems.WRATH_CHESTPLATE);
        class_1632 attacker = vindicator(0, 64, 2, 20f);
        // Rage is preset high so that the single 2-point hit below triggers berserk; the map entry
        // must read 0 afterwards.
        WeaponTuState.WRATH_RAGE.put(p.method_5667(), 25700);

        hurt(p, attacker, 2f);

        // Amplifier 2 is level III, since the amplifier counts from zero.
        assertEquals(2, p.method_6112(class_1294.field_5910).method_5578(), "strength III");
        assertTrue(p.method_6059(class_1294.field_5904) && p.method_6059(class_1294.field_5907), "speed and resistance");
        assertTrue(wasTold(p, "message.weapontu.wrathhandler.149"), () -> "told: " + told(p));
        assertEquals(0, WeaponTuState.WRATH_RAGE.get(p.method_5667()), "rage spent");
    }

    // W77 armour: amethyst phases
    @Test
    void amethystLeggingsResistanceGrowsAsHealthFalls() {
        class_3222 hurtSome = player("WdAmethyst1", 0, 0, 0f, 0f);
        class_3222 hurtMuch = player("WdAmethyst2", 10, 0, 0f, 0f);
        class_1632 attacker = vindicator(5, 64, 2, 20f);
        for (class_3222 p : List.of(hurtSome, hurtMuch)) wear(p, class_1304.field_6172, ModItems.AMETHYST_LEGGINGS);
        // Sets health to 45% of maximum plus 0.5, so after the 0.5-point hit it sits near 45%,
        // under the 49% boundary. With a maximum of 20, that is 9.5 before and 9.0 after. The
        // second player gets 15% plus 0.5: 3.5, then 3.0, under 19%.
        hurtSome.method_6033(hurtSome.method_6063() * 0.45f + 0.5f);
        hurtMuch.method_6033(hurtMuch.method_6063() * 0.15f + 0.5f);

        hurt(hurtSome, attacker, 0.5f);
        hurt(hurtMuch, attacker, 0.5f);

        // Each phase gives resistance at an amplifier equal to its phase number: 1 for phase 1, 3
        // for phase 3.
        assertEquals(1, hurtSome.method_6112(class_1294.field_5907).method_5578(), "phase 1 below 49%");
        // The expected text stops after the phase number, so whatever else the message carries is
        // not checked.
        assertTrue(wasTold(hurtSome, "message.weapontu.amethyst.activate[Phase 1"), () -> "told: " + told(hurtSome));
        assertEquals(3, hurtMuch.method_6112(class_1294.field_5907).method_5578(), "phase 3 below 19%");
        assertTrue(wasTold(hurtMuch, "message.weapontu.amethyst.activate[Phase 3"), () -> "told: " + told(hurtMuch));
    }

    // W77 armour: axolotl boots, axolot helm
    @Test
    void axolotlBootsCheatDeathAndTheHelmCallsAGuardAtLowHealth() {
        class_3222 p = player("WdAxolotl1", 0, 0, 0f, 0f);
        wear(p, class_1304.field_6166, ModItems.AXOLOTL_BOOTS);
        class_1632 attacker = vindicator(0, 64, 2, 20f);

        // 100 damage is far more than a player's health, so only the boots can keep the wearer
        // alive.
        hurt(p, attacker, 100f);

        assertTrue(p.method_5805(), "death cancelled");
        // Health is compared with half of the maximum, within 0.01.
        assertEquals(p.method_6063() * 0.5f, p.method_6032(), 0.01f, "back at half health");
        assertTrue(wasTold(p, "message.weapontu.axolotlhandler.15"), () -> "told: " + told(p));
        assertEquals(1, near(class_5762.class, p, 2).size(), "an axolotl appears");

        class_3222 q = player("WdAxolot2", 50, 0, 0f, 0f);
        wear(q, class_1304.field_6169, ModItems.AXOLOT_HELM);
        class_1632 enemy = vindicator(52, 64, 0, 20f);
        // Health is dropped straight to half, with no hit; the one tick that follows lets the
        // helm's per-tick check see it and call the guard.
        q.method_6033(q.method_6063() * 0.5f);
        tick(1);

        assertTrue(q.method_5685().stream().anyMatch(e -> e instanceof class_5762), "axolotl rides on the helm");
        assertTrue(wasTold(q, "message.weapontu.axolothelmhandler.12"), () -> "told: " + told(q));
        // 40 more ticks pass before the enemy at (52,64,0), two blocks from the wearer, is
        // expected to carry the pulsed effect.
        tick(40);
        assertTrue(enemy.method_6059(class_1294.field_5911), "pulses weakness at enemies");
    }

    // W77 armour: bandit leggings, cowboy boots
    @Test
    void banditLeggingsPayGoldForPlayerKillsAndCowboyBootsSpeedUpTheHorse() {
        class_3222 bandit = player("WdBandit1", 0, 0, 0f, 0f);
        class_3222 victim = player("WdBandit2", 0, 2, 0f, 0f);
        wear(bandit, class_1304.field_6172, ModItems.BANDIT_LEGGINGS);

        // The victim takes 1000 damage from a source tied to the bandit, so the kill is credited
        // to the bandit.
        victim.method_5643(world().method_48963().method_48802(bandit), 1000f);

        int gold = count(bandit, class_1802.field_8695);
        // The payout varies within 8 to 16 inclusive, so the test reads the actual count and then
        // requires that exact number as the message argument.
        assertTrue(gold >= 8 && gold <= 16, "gold " + gold);
        assertTrue(told(bandit).contains("message.weapontu.bandit_leggings.kill[" + gold + "]"), () -> "told: " + told(bandit));

        class_3222 rider = player("WdCowboy1", 50, 0, 0f, 0f);
        wear(rider, class_1304.field_6166, ModItems.COWBOY_BOOTS);
        // The horse is created, positioned, spawned into the world and mounted with the force
        // flag, in that order, before any tick runs.
        class_1498 horse = class_1299.field_6139.method_5883(world());
        horse.method_5808(50, 64, 0, 0f, 0f);
        world().method_8649(horse);
        rider.method_5873(horse, true);
        // The modifier is found by this identifier, weapontu:cowboy_boots_speed, both when it is
        // present and when it is gone.
        class_2960 modifier = class_2960.method_60655("weapontu", "cowboy_boots_speed");

        // A tick must pass before the modifier appears. After the boots slot is emptied with the
        // empty stack, another tick must remove it again.
        tick(1);
        assertNotNull(horse.method_5996(class_5134.field_23719).method_6199(modifier), "boots speed the horse up");
        rider.method_5673(class_1304.field_6166, class_1799.field_8037);
        tick(1);
        assertNull(horse.method_5996(class_5134.field_23719).method_6199(modifier), "gone with the boots");
    }

    // W77 armour: cactus, explosion chestplate
    @Test
    void cactusChestplateGetsItsEnchantsAndExplosionChestplateBlastsAt200Damage() {
        class_3222 p = player("WdCactus1", 0, 0, 0f, 0f);
        // The test keeps its own reference and reads levels from this stack after a tick, so it
        // expects the enchantments to be written onto that same object.
        class_1799 cactus = new class_1799(ModItems.CACTUS_CHESTPLATE);
        p.method_5673(class_1304.field_6174, cactus);
        tick(1);
        assertEquals(2, level(cactus, class_1893.field_9097), "thorns II");
        assertEquals(2, level(cactus, class_1893.field_9111), "protection II");
        // Level 10 is checked exactly, so a cap at a lower level would fail here.
        assertEquals(10, level(cactus, class_1893.field_9119), "unbreaking X");

        class_3222 q = player("WdExplode1", 50, 0, 0f, 0f);
        wear(q, class_1304.field_6174, ModItems.EXPLOSION_CHESTPLATE);
        class_1632 near = vindicator(51, 64, 0, 100f);
        // Presets 195 stored damage; the 10-point hit below brings it to 205, past the 200 in the
        // test's name, which sets off the blast.
        WeaponTuState.EXPLOSION_CHEST_DAMAGE.put(q.method_5667(), 195f);

        hurt(q, near, 10f);

        // The attacker, one block away at 100 health, must end at 70, so the blast does exactly 30
        // to it. The stored charge then returns to 0, and the cooldown is checked against the
        // server's current tick count.
        assertEquals(70f, near.method_6032(), 0.01f, "30 blast damage to the attacker next to the wearer");
        assertEquals(0f, WeaponTuState.EXPLOSION_CHEST_DAMAGE.get(q.method_5667()), "charge spent");
        assertTrue(WeaponTuState.isOnCooldown(q.method_5667(), WeaponKind.EXPLOSION_CHESTPLATE, server.method_3780()));
    }

    // W78 elder_eye_of_possession
    @Test
    void elderEyeStareTakesOverTheMobAndReturnsAfterTenSeconds() {
        class_3222 p = player("WdElder1", 0, 0, 0f, 0f);
        wear(p, class_1304.field_6169, ModItems.ELDER_EYE_OF_POSSESSION);
        class_1632 target = vindicator(0, 64, 6, 24f);
        // The flag set by method_5660(true) is what starts the stare; 55 ticks are then allowed
        // for the possession to complete.
        p.method_5660(true);

        tick(55);

        assertTrue(wasTold(p, "message.weapontu.elder_eye.possessed_success"), () -> "told: " + told(p));
        assertTrue(target.method_31481(), "the mob's body is taken");
        // The caster's z must now be 6, the mob's spawn spot, and back at 0 after the return.
        assertEquals(6.0, p.method_23321(), 0.01, "the caster stands where the mob stood");
        // Searches a small box around the caster's starting spot (-2..2, 62..67, -2..2) for the
        // tagged decoy that holds the body.
        List<CompanionEntity> decoys = world().method_8390(CompanionEntity.class, new class_238(-2, 62, -2, 2, 67, 2),
                c -> c.method_5752().contains("elder_eye_decoy"));
        assertEquals(1, decoys.size(), "a decoy keeps the caster's body");

        // 200 ticks are the 10 s after which the caster must return and the decoy be removed.
        tick(200);

        assertTrue(wasTold(p, "message.weapontu.elder_eye.returned"), () -> "told: " + told(p));
        assertEquals(0.0, p.method_23321(), 0.01, "back in the own body");
        assertTrue(decoys.get(0).method_31481(), "decoy gone");
    }

    // W79 reinforced_elytra
    @Test
    void reinforcedElytraSneakBoostsAGlideOnceThenCoolsDown() {
        class_3222 p = player("WdElytra1", 0, 0, 0f, 0f);
        wear(p, class_1304.field_6174, ModItems.REINFORCED_ELYTRA);
        // Puts the player into the gliding state and sets the same flag the other sneak-triggered
        // tests use, so the boost fires on the next tick.
        p.setFallFlyingStandin(true);
        p.method_5660(true);

        tick(1);

        // With yaw 0 and pitch 0, the whole 1.5 boost must show in field_1350.
        assertEquals(1.5, p.method_18798().field_1350, 0.01, "boosted along the look");
        assertTrue(p.method_7357().method_7904(ModItems.REINFORCED_ELYTRA), "15 s cooldown");
        tick(1);
        // Still 1.5 after another tick means no second boost was added; a repeat would have given
        // a different value.
        assertEquals(1.5, p.method_18798().field_1350, 0.01, "no second boost");
    }

    // W80 crafting: one craft per weapon (CraftingResultSlotMixin.onTakeItem calls tryAllowCraft with the taken stack)
    @Test
    void aWeaponIsCraftedOnceOnTheServerAndTheCraftIsAnnounced() {
        // Saves the global multiple-craft switch and turns it off so the one-craft rule applies;
        // the finally block restores it.
        boolean multiple = WeaponTuState.multipleCraftsEnabled;
        WeaponTuState.multipleCraftsEnabled = false;
        try {
            class_3222 crafter = player("WdCraft1", 0, 0, 0f, 0f);
            class_3222 watcher = player("WdCraft2", 5, 0, 0f, 0f);
            // The watcher's permission level is set to 0 before the craft; it must then receive
            // the broadcast, while the crafter receives the admin_info text.
            watcher.setPermissionLevelStandin(0);
            class_1799 whistle = new class_1799(ModItems.GHASTLY_WHISTLE);
            // The display name is read from a stack of the same item, so the expected message
            // arguments match what the handler sends.
            String name = whistle.method_7964().getString();

            assertTrue(CraftEventHandler.tryAllowCraft(crafter, whistle));

            assertTrue(told(crafter).contains("message.weapontu.admin_info.crafted[WdCraft1, " + name + "]"), () -> "told: " + told(crafter));
            assertTrue(told(watcher).contains("message.weapontu.craft.broadcast[" + name + "]"), () -> "told: " + told(watcher));
            // The craft is recorded server-wide by item id, which is why a different player is
            // refused below.
            assertTrue(WeaponTuSavedData.getServerState(server).isWeaponCrafted("weapontu:ghastly_whistle"), "recorded");

            // Another player is refused too, because the record is not per player.
            assertFalse(CraftEventHandler.tryAllowCraft(watcher, new class_1799(ModItems.GHASTLY_WHISTLE)));
            assertTrue(told(watcher).contains("message.weapontu.craft.already_crafted[" + name + "]"), () -> "told: " + told(watcher));
        } finally {
            WeaponTuState.multipleCraftsEnabled = multiple;
        }
    }

    // W80 crafting: per-player caps
    @Test
    void craftCapsCountPerPlayer() {
        class_3222 a = player("WdCap1", 0, 0, 0f, 0f);
        class_3222 b = player("WdCap2", 5, 0, 0f, 0f);

        // The totem cap is one per player: a's second totem is refused, but b's first is still
        // allowed.
        assertTrue(CraftEventHandler.tryAllowCraft(a, new class_1799(class_1802.field_8288)));
        assertFalse(CraftEventHandler.tryAllowCraft(a, new class_1799(class_1802.field_8288)), "second totem refused");
        assertTrue(wasTold(a, "message.weapontu.craft.limit_totem"), () -> "told: " + told(a));
        assertTrue(CraftEventHandler.tryAllowCraft(b, new class_1799(class_1802.field_8288)), "another player's first totem");

        // Golden apples allow two per player; the third is refused with its own limit message.
        assertTrue(CraftEventHandler.tryAllowCraft(a, new class_1799(class_1802.field_8463)));
        assertTrue(CraftEventHandler.tryAllowCraft(a, new class_1799(class_1802.field_8463)), "two golden apples allowed");
        assertFalse(CraftEventHandler.tryAllowCraft(a, new class_1799(class_1802.field_8463)));
        assertTrue(wasTold(a, "message.weapontu.craft.limit_golden_apple"), () -> "told: " + told(a));
    }

    // W80 crafting: dragon-egg rule, disabled list
    @Test
    void dragonEggAndAdminDisableRefuseWithoutRecordingTheCraft() {
        class_3222 p = player("WdEgg1", 0, 0, 0f, 0f);
        WeaponTuSavedData data = WeaponTuSavedData.getServerState(server);
        // Saves the saved-data flag and sets it to false for this case; the finally block restores
        // it, even when an assertion fails.
        boolean eggToCrystal = data.isDragonEggToCrystal();
        data.setDragonEggToCrystal(false);
        try {
            // Opens a crafting table handler with sync id 1 as the player's current screen and
            // puts the item the rule inspects into slot 5, so tryAllowCraft finds it there.
            class_1714 table = new class_1714(1, p.method_31548());
            p.field_7512 = table;
            table.method_7611(5).method_7673(new class_1799(class_1802.field_8301));

            assertFalse(CraftEventHandler.tryAllowCraft(p, new class_1799(ModItems.REINFORCED_ELYTRA)));
            assertTrue(wasTold(p, "message.weapontu.craft.requires_dragon_egg"), () -> "told: " + told(p));
            // A refused craft must leave no record, or the item could never be crafted later.
            assertFalse(data.isWeaponCrafted("weapontu:reinforced_elytra"), "a refused craft is not recorded");
        } finally {
            data.setDragonEggToCrystal(eggToCrystal);
        }

        // The removal sits in a finally block, so the global disabled set does not leak into other
        // tests.
        WeaponTuState.DISABLED_CRAFT_WEAPONS.add(ModItems.SLASHER_MASK);
        try {
            assertFalse(CraftEventHandler.tryAllowCraft(p, new class_1799(ModItems.SLASHER_MASK)));
            assertTrue(wasTold(p, "message.weapontu.craft.admin_disabled"), () -> "told: " + told(p));
            assertFalse(data.isWeaponCrafted("weapontu:slasher_mask"));
        } finally {
            WeaponTuState.DISABLED_CRAFT_WEAPONS.remove(ModItems.SLASHER_MASK);
        }
    }

    // W80 crafting: ARIES airdrop
    @Test
    void ariesCraftCallsAnAirdropAndTakesTheItemBack() {
        class_3222 p = player("WdAries1", 0, 0, 0f, 0f);
        class_1799 aries = new class_1799(ModItems.ARIES);
        // A copy goes into the inventory for the handler to take back, while the original stack is
        // passed to tryAllowCraft.
        p.method_31548().method_7394(aries.method_7972());

        assertTrue(CraftEventHandler.tryAllowCraft(p, aries));
        // One tick lets the airdrop start: the message, the removed item and the single chicken
        // are all checked after it.
        tick(1);

        assertTrue(wasTold(p, "message.weapontu.aries.airdrop"), () -> "told: " + told(p));
        assertEquals(0, count(p, ModItems.ARIES), "the ARIES item is taken back");
        List<class_1428> chickens = near(class_1428.class, p, 6);
        assertEquals(1, chickens.size(), "the airdrop's chicken");

        class_1428 chicken = chickens.get(0);
        chicken.method_24830(true); // the stand-in has no mob falling: the chicken lands here
        // The next tick lets the landed chicken be turned into a chest at its own block position.
        tick(1);

        class_2338 landed = chicken.method_24515();
        assertTrue(world().method_8320(landed).method_27852(class_2246.field_10034), "a chest where it landed");
        class_2595 chest = (class_2595) world().method_8321(landed);
        boolean filled = false;
        // ORs over every slot, so the chest counts as filled if any slot is non-empty.
        for (int i = 0; i < chest.method_5439(); i++) filled |= !chest.method_5438(i).method_7960();
        assertTrue(filled, "with loot");
    }

    // W71 ice_castle_domain, W72 tracker_pack
    @Test
    void domainAndTrackerPackLeaveTeammatesAlone() {
        class_3222 p = player("WdMates1", 0, 0, 0f, 0f);
        // The only other player is a teammate, so the pack has no enemy to track and must be kept
        // with no wolves spawned.
        class_3222 mate = player("WdMates2", 0, 10, 0f, 0f);
        team(p, mate, "WdMatesTeam");

        hold(p, ModItems.TRACKER_PACK);
        use(p);

        assertTrue(wasTold(p, "message.weapontu.tracker_pack.no_enemy"), () -> "told: " + told(p));
        assertEquals(1, count(p, ModItems.TRACKER_PACK), "pack kept");
        assertTrue(near(class_1493.class, p, 4).isEmpty(), "no wolves");

        hold(p, ModItems.ICE_CASTLE_DOMAIN);
        use(p);
        tick(1);

        // The domain is used while the teammate stands 10 blocks away; the teammate must be
        // neither frozen nor slowed.
        assertEquals(0, mate.method_32312(), "teammate not frozen");
        assertFalse(mate.method_6059(class_1294.field_5909), "nor slowed");
    }
}

