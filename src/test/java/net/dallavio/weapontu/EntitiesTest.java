/*
 * Tests run the mod against a live server through HostTest helpers (join, run, tick, spawn, hold,
 * wasTold) and check its bots, mounts, bosses and kill cosmetics. Each test issues commands, item
 * uses or damage, then scans the world's entity list for tags, health, riders and targets, and
 * checks the translation keys a player was told. The generic all helper returns a fresh filtered
 * snapshot on each call, so tests call it again after ticking. BotSpawnHandler and
 * JuggernautEventManager are reset, and the Buddha convert toggle is flipped back in a finally
 * block, because that static state outlives one test in the same JVM.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect;
import net.dallavio.weapontu.cosmetics.HatManager;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.CycloneBeastEntity;
import net.dallavio.weapontu.entity.GhastlyMountEntity;
import net.dallavio.weapontu.entity.KillerMountEntity;
import net.dallavio.weapontu.entity.SlasherBossEntity;
import net.dallavio.weapontu.entity.SlasherHoundEntity;
import net.dallavio.weapontu.entity.VortexEntity;
import net.dallavio.weapontu.handler.BotSpawnHandler;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.fabricmc.loader.impl.StandInHost;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_8113;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** The mod's entities: bots, mounts, bosses (E1-E5) and the cosmetics that play on kills (E12-E15). */
class EntitiesTest extends HostTest {

    /**
     * Walks world().method_27909() once and keeps entries of the given runtime class that pass the
     * predicate. The result is a new list taken at call time, so anything spawned afterwards is
     * missing until all is called again. An empty result makes a caller's get(0) throw.
     */
    private <T extends class_1297> List<T> all(Class<T> type, Predicate<T> test) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : world().method_27909()) {
            // isInstance runs first and && short-circuits, so the cast cannot throw and the
            // predicate only ever sees objects of the requested type.
            if (type.isInstance(e) && test.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /**
     * Same scan with a predicate that accepts everything, for tests that want every entity of one
     * class.
     */
    private <T extends class_1297> List<T> all(Class<T> type) {
        return all(type, e -> true);
    }

    /**
     * The two trailing zeros fix the facing that the steering test relies on, looking toward +z.
     */
    private class_3222 joinAt(String name, double x, double y, double z) {
        class_3222 p = join(name);
        p.method_5808(x, y, z, 0f, 0f);
        return p;
    }

    // ---------------------------------------------------------------- E1 companion bots

    // E1 companion_bots
    @Test
    void adminBotCommandSpawnsAnAllyBotWithTheChosenGearOnThePlayersTeam() {
        // Each test places its players at its own coordinates so entities from different tests in
        // the shared world stay apart.
        class_3222 p = joinAt("EntBot1", 100, 64, 100);

        // run returns the command's integer result; 1 marks success here and 0 marks a refusal
        // elsewhere in the file.
        int result = run(p, "/weapontu bot ally gear diamond mjolnir");

        assertEquals(1, result);
        // Filtering on the bot_admin tag counts only bots made by this admin command, not bots
        // from the daily spawner or other commands.
        List<CompanionEntity> bots = all(CompanionEntity.class, b -> b.method_5752().contains("bot_admin"));
        assertEquals(1, bots.size());
        CompanionEntity bot = bots.get(0);
        assertTrue(bot.method_5752().containsAll(List.of("weapontu_bot", "bot_ally")), () -> "tags " + bot.method_5752());
        assertTrue(bot.method_6118(class_1304.field_6169).method_31574(class_1802.field_8805));
        assertTrue(bot.method_6047().method_31574(ModItems.MJOLNIR));
        // A freshly summoned ally bot is expected at exactly 40 health.
        assertEquals(40f, bot.method_6032());
        assertTrue(bot.method_5722(p), "the ally bot is on the player's team");
        // The expected text is the key followed by its arguments in brackets, copied exactly,
        // including the two spaces before (mjolnir).
        assertTrue(wasTold(p, "message.weapontu.bot.summon_admin.success[weapontu.bot.type.ally, diamond,  (mjolnir), EntBot1]"),
                () -> "told: " + told(p));
    }

    // E1 companion_bots: one bot a day (plus one per five players) appears 20 to 50 blocks from a player
    @Test
    void aDayOfTicksSpawnsTheDailyEnemyOrAllyBotNearAPlayer() {
        class_3222 p = joinAt("EntBot2", 0, 64, 0);
        // Clears the spawner's static state so the loop below measures from a known start.
        BotSpawnHandler.reset();

        List<CompanionEntity> bots = List.of();
        // Ticks one at a time and stops at the first tagged bot; the 23_600 cap ends a run where
        // nothing spawns instead of looping forever.
        for (int t = 0; t < 23_600 && bots.isEmpty(); t++) {
            tick(1);
            bots = all(CompanionEntity.class, b -> b.method_5752().contains("weapontu_bot"));
        }

        assertEquals(1, bots.size());
        CompanionEntity bot = bots.get(0);
        // Distance uses only the two horizontal coordinates, so the bot's height does not matter.
        // For example, a bot at x 30, z 40 from a player at the origin is exactly 50 away.
        double dist = Math.hypot(bot.method_23317() - p.method_23317(), bot.method_23321() - p.method_23321());
        // The 19 to 51 window gives one block of slack around the 20 to 50 spawn ring.
        assertTrue(dist >= 19 && dist <= 51, "distance " + dist);
        assertTrue(bot.method_5752().contains("bot_enemy") || bot.method_5752().contains("bot_ally"), () -> "tags " + bot.method_5752());
    }

    // E1 companion_bots: plain bots are enemies by default and refused while a juggernaut event runs
    @Test
    void plainBotIsAnEnemyAndBotsAreRefusedDuringAJuggernautEvent() {
        JuggernautEventManager.reset(); // no roster left over from another test of this JVM
        class_3222 p = joinAt("EntBot3", 200, 64, 200);
        tick(1); // the game has ticked before anyone types a command

        // With no arguments the command must produce an enemy bot, checked through its tag and
        // team.
        run(p, "/weapontu bot");
        CompanionEntity enemy = all(CompanionEntity.class).get(0);
        assertTrue(enemy.method_5752().contains("bot_enemy"), () -> "tags " + enemy.method_5752());
        assertFalse(enemy.method_5722(p));
        // Adding one bot and starting the event puts the server into the state where ordinary bot
        // commands are refused.
        run(p, "/weapontu juggernaut addbot 1");
        run(p, "/weapontu juggernaut start");
        int refused = run(p, "/weapontu bot ally");

        assertEquals(0, refused);
        assertTrue(wasTold(p, "message.weapontu.juggernaut.cannot_spawn_normal"), () -> "told: " + told(p));
        // The count of weapontu_bot-tagged companions is still one, so the refused ally command
        // spawned nothing.
        assertEquals(1, all(CompanionEntity.class, b -> b.method_5752().contains("weapontu_bot")).size());
        // the match must not carry into the next server through the saved event state
        JuggernautEventManager.reset();
        // Both the static manager and the persisted running flag are cleared, since either one
        // left set could mark an event as running for a later test.
        WeaponTuSavedData.getServerState(server).setJuggRunning(false);
    }

    // E1 companion_bots: an enemy bot next to a player picks the player as its target and hits them
    @Test
    void enemyBotAttacksANearbyPlayer() {
        class_3222 p = joinAt("EntBot4", 300, 64, 300);
        p.method_6012(); // the Stone Age starter's regeneration and absorption
        p.method_6073(0.0f);
        run(p, "/weapontu bot enemy");
        CompanionEntity bot = all(CompanionEntity.class).get(0);
        // Health is read after the resets above, so any drop over the next ticks comes from the
        // bot's attacks.
        float before = p.method_6032();

        // Sixty ticks, three seconds at the game's 20 ticks per second, give the bot time to pick
        // a target and land a hit.
        tick(60);

        assertSame(p, bot.method_5968());
        assertTrue(p.method_6032() < before, "health " + p.method_6032());
    }

    // E1 companion_bots: necro minions are companions on their owner's side that go after what the owner hits and fade
    @Test
    void necroMinionsJoinTheOwnersTeamChaseTheOwnersTargetAndFade() {
        class_3222 p = joinAt("EntBot5", 350, 64, 350);
        hold(p, ModItems.NECRO_GAUNTLET);
        p.method_5660(true);
        var mob = spawn(class_1299.field_6132, 360, 64, 350);

        StandInHost.useItem(p, class_1268.field_5808);
        // Waits 41 ticks after one gauntlet use, after which exactly two minions must exist.
        tick(41);
        List<CompanionEntity> minions = all(CompanionEntity.class, c -> c.method_5752().contains("necro_minion"));
        assertEquals(2, minions.size());
        assertTrue(minions.stream().allMatch(m -> m.method_5722(p)));
        p.method_5660(false);
        // No tick separates the attack from the next check, so the minions must take over the
        // owner's target during the attack call itself.
        StandInHost.attack(p, mob);

        assertTrue(minions.stream().allMatch(m -> m.method_5968() == mob));
        // Within 300 ticks every minion must be gone.
        tick(300);
        assertTrue(all(CompanionEntity.class, c -> c.method_5752().contains("necro_minion")).isEmpty());
    }

    // ---------------------------------------------------------------- E2 ghastly mount

    // E2 ghastly_mount
    @Test
    void whistleSummonsARiddenGhastThatIsDismissedWithACooldownWhenTheOwnerGetsOff() {
        class_3222 p = joinAt("EntGhast1", 400, 64, 400);
        hold(p, ModItems.GHASTLY_WHISTLE);

        StandInHost.useItem(p, class_1268.field_5808);
        // A wrong vehicle type would throw here, but a missing vehicle casts to null, hence the
        // explicit not-null check.
        GhastlyMountEntity ghast = (GhastlyMountEntity) p.method_5854();
        assertNotNull(ghast, "the player rides the mount");
        assertEquals(p.method_5667(), ghast.getOwnerUuid());

        tick(25);
        // After 25 ticks of riding, the player leaves the mount; one more tick lets the mount
        // react before removal is checked.
        p.method_5848();
        tick(1);

        assertTrue(ghast.method_31481(), "mount dismissed");
        // The dismount message carries 30 as its argument, which the test does not otherwise
        // check.
        assertTrue(wasTold(p, "message.weapontu.ghastly.dismount[30]"), () -> "told: " + told(p));
        // Using the whistle straight after the dismissal must not seat the player again.
        StandInHost.useItem(p, class_1268.field_5808);
        assertNull(p.method_5854(), "the whistle is on cooldown");
    }

    // E2 ghastly_mount: boarding is for the owner and allies; a killed mount tells the owner and blocks the whistle
    @Test
    void ghastBoardsAlliesOnlyAndItsDeathStartsTheLongCooldown() {
        class_3222 owner = joinAt("EntGhast2", 500, 64, 500);
        class_3222 stranger = joinAt("EntGhast3", 502, 64, 500);
        hold(owner, ModItems.GHASTLY_WHISTLE);
        StandInHost.useItem(owner, class_1268.field_5808);
        GhastlyMountEntity ghast = (GhastlyMountEntity) owner.method_5854();

        // Interacting with someone else's mount must leave the stranger unmounted.
        StandInHost.useEntity(stranger, ghast, class_1268.field_5808);
        assertNull(stranger.method_5854(), "a non-ally cannot board");

        // A 100-point hit sourced from the stranger is enough to kill the ghast.
        ghast.method_5643(world().method_48963().method_48802(stranger), 100f);
        assertFalse(ghast.method_5805());
        assertTrue(wasTold(owner, "message.weapontu.ghastly.died"), () -> "told: " + told(owner));
        long now = server.method_3780();
        // The cooldown is checked 5000 ticks ahead, 250 seconds at 20 per second, so a killed
        // mount's cooldown must outlast that, unlike the 30 reported on a plain dismount.
        assertTrue(WeaponTuState.isOnCooldown(owner, WeaponKind.GHASTLY_WHISTLE, now + 5000));
    }

    // E2 ghastly_mount: the rider steers it: forward input flies it along the look, jump lifts it, no input slows it
    @Test
    void riderSteersTheGhastForwardAndUp() {
        class_3222 p = joinAt("EntGhast4", 450, 64, 450);
        hold(p, ModItems.GHASTLY_WHISTLE);
        StandInHost.useItem(p, class_1268.field_5808);
        GhastlyMountEntity ghast = (GhastlyMountEntity) p.method_5854();
        double z0 = ghast.method_23321(), y0 = ghast.method_23318();

        // Full forward input on the rider, with no other input set.
        p.field_6250 = 1f; // forward, looking south (+z)
        tick(10);
        // Ten ticks of forward input move the ghast exactly 5.0 blocks along +z, 0.5 per tick,
        // with no change in height.
        assertEquals(z0 + 5.0, ghast.method_23321(), 0.001);
        assertEquals(y0, ghast.method_23318(), 0.001);
        p.field_6250 = 0f;
        // Jump held for 4 ticks must raise it exactly 2.0 blocks, again 0.5 per tick.
        p.method_6100(true);
        tick(4);
        p.method_6100(false);
        assertEquals(y0 + 2.0, ghast.method_23318(), 0.001);
        // One tick after jump is released, the vertical speed is expected to be 0.25, half the 0.5
        // of held input, showing the slowdown with no input.
        tick(1);

        assertEquals(0.25, ghast.method_18798().field_1351, 0.001);
        // The rider must stay within 1.5 blocks of the ghast's z after all the movement.
        assertEquals(ghast.method_23321(), p.method_23321(), 1.5, "the rider is carried along");
    }

    // ---------------------------------------------------------------- E3 killer mount

    // E3 killer_mount
    @Test
    void slasherMaskSummonsAKillerMountThatStrikesForItsRider() {
        class_3222 p = joinAt("EntKiller1", 600, 64, 600);
        hold(p, ModItems.SLASHER_MASK);
        var target = spawn(class_1299.field_6117, 602, 64, 600);

        StandInHost.useItem(p, class_1268.field_5808);
        assertInstanceOf(KillerMountEntity.class, p.method_5854());
        assertTrue(wasTold(p, "message.weapontu.slasher.summon"), () -> "told: " + told(p));
        float before = target.method_6032();
        // The strike is checked against the health just before it; with 20 health the expected
        // loss is 1 + 0.2 and then 5, leaving 13.8.
        StandInHost.attack(p, target);

        // 1 + 1% of current health, then 5
        assertEquals(before - (1f + before * 0.01f) - 5f, target.method_6032(), 0.01f);
        // A second use while mounted takes the player off, so the mask works as a toggle.
        StandInHost.useItem(p, class_1268.field_5808);
        assertNull(p.method_5854());
        assertTrue(wasTold(p, "message.weapontu.slasher.dismount"), () -> "told: " + told(p));
    }

    // E3 killer_mount: one mount per owner; its death unlinks it and puts the mask on a minute's cooldown
    @Test
    void killerMountIsKeptOnePerOwnerAndItsDeathStartsTheMaskCooldown() {
        class_3222 p = joinAt("EntKiller2", 700, 64, 700);
        hold(p, ModItems.SLASHER_MASK);
        StandInHost.useItem(p, class_1268.field_5808);
        KillerMountEntity mount = (KillerMountEntity) p.method_5854();
        StandInHost.useItem(p, class_1268.field_5808); // get off
        StandInHost.useItem(p, class_1268.field_5808); // back on the same mount
        assertSame(mount, p.method_5854());
        // Getting off and back on reuses the one mount instead of adding another.
        assertEquals(1, all(KillerMountEntity.class).size());

        // A 1000-point hit kills the mount outright.
        mount.method_5643(world().method_48963().method_48830(), 1000f);

        assertTrue(wasTold(p, "message.weapontu.slasher.died"), () -> "told: " + told(p));
        StandInHost.useItem(p, class_1268.field_5808);
        // Only mounts that pass method_5805 are counted, so the dead one does not hide whether a
        // new mount appeared while the mask is on cooldown.
        assertTrue(all(KillerMountEntity.class, KillerMountEntity::method_5805).isEmpty(), "no new mount while on cooldown");
    }

    // ---------------------------------------------------------------- E4 slasher boss and hounds

    // E4 slasher_boss
    @Test
    void slasherBossSummonedByCommandCallsFiveHoundsAtHalfHealthThatHuntItsTarget() {
        class_3222 p = joinAt("EntSlash1", 800, 64, 800);

        run(p, "/weapontu boss slasher");
        SlasherBossEntity boss = all(SlasherBossEntity.class).get(0);
        // The command-summoned boss starts at 350 health.
        assertEquals(350f, boss.method_6032());
        // 180 damage leaves 170, below 175, which is half of 350, and that crossing calls the
        // hounds.
        boss.method_5643(world().method_48963().method_48802(p), 180f);

        List<SlasherHoundEntity> hounds = all(SlasherHoundEntity.class);
        assertEquals(5, hounds.size());
        // Each hound records the boss's UUID as its parent.
        assertTrue(hounds.stream().allMatch(h -> boss.method_5667().equals(h.getParentSlasherUuid())));
        // Eight ticks let the boss pick its attacker and pass that target to the hounds.
        tick(8);
        assertSame(p, boss.method_5968());
        assertTrue(hounds.stream().allMatch(h -> h.method_5968() == p), "the hounds hunt the boss's target");
    }

    // E4 slasher_boss: hounds come once per fall below half; the boss drops a mask fragment or its blood
    @Test
    void slasherHoundsComeOnceAndTheBossDropsAFragmentOrBlood() {
        class_3222 p = joinAt("EntSlash2", 900, 64, 900);
        run(p, "/weapontu summon slasher");
        SlasherBossEntity boss = all(SlasherBossEntity.class).get(0);
        // The first hit takes the boss from 350 to 170, below half, and calls five hounds.
        boss.method_5643(world().method_48963().method_48802(p), 180f);
        // field_6008 is zeroed before each later hit in this test, as it is before repeated damage
        // elsewhere in this file.
        boss.field_6008 = 0;
        // This hit keeps the boss below half, 170 to 150, and the hound count stays at five, so a
        // second pack does not come.
        boss.method_5643(world().method_48963().method_48802(p), 20f);
        assertEquals(5, all(SlasherHoundEntity.class).size());

        boss.field_6008 = 0;
        // The killing hit; its drops appear as class_1542 entities whose stacks are checked below.
        boss.method_5643(world().method_48963().method_48802(p), 1000f);

        List<class_1542> drops = all(class_1542.class);
        assertTrue(drops.stream().anyMatch(i -> i.method_6983().method_31574(ModItems.SLASHER_MASK_FRAGMENT)
                || i.method_6983().method_31574(ModItems.SLASHER_BLOOD)), "drops " + drops);
    }

    // ---------------------------------------------------------------- E5 cyclone beast, wind ball, vortex

    // E5 cyclone_beast
    @Test
    void cycloneBeastShootsAWindBallThenCastsAVortexThatPullsAndHurtsItsTarget() {
        class_3222 p = joinAt("EntCyc1", 1000, 64, 1000);
        run(p, "/weapontu boss cyclone_beast");
        CycloneBeastEntity beast = all(CycloneBeastEntity.class).get(0);
        // The beast is expected with its feet at y 65 while the caller stands at 64.
        assertEquals(65.0, beast.method_23318(), 0.001);
        p.method_5808(1000, 64, 1200, 0f, 0f); // out of the beast's sight
        var target = spawn(class_1299.field_6132, 1010, 64, 1000); // a chicken: it does not fight back
        // Base value and current health are both set to 100 so the target lives through the wind
        // ball and vortex long enough to measure damage.
        target.method_5996(net.minecraft.class_5134.field_23716).method_6192(100.0);
        target.method_6033(100f);
        // The target is assigned directly instead of waiting for the beast to find it.
        beast.method_5980(target);
        float before = target.method_6032();

        // Polls up to 200 ticks and stops at the first vortex; the assertion below fails if none
        // was cast.
        for (int t = 0; t < 200 && all(VortexEntity.class).isEmpty(); t++) tick(1);
        assertFalse(all(VortexEntity.class).isEmpty(), "vortex cast");
        // Sixty more ticks give the vortex time to pull and hurt the target.
        tick(60);

        assertTrue(target.method_6032() < before, "health " + target.method_6032());
    }

    // E5 cyclone_beast: every fourth swing is empowered (double damage, thrown up); half health enrages it
    @Test
    void cycloneBeastEmpowersEveryFourthSwingAndEnragesAtHalfHealth() {
        class_3222 p = joinAt("EntCyc2", 1100, 64, 1100);
        run(p, "/weapontu boss cyclone_beast");
        CycloneBeastEntity beast = all(CycloneBeastEntity.class).get(0);
        p.method_5808(1100, 64, 1300, 0f, 0f); // out of the beast's sight
        var target = spawn(class_1299.field_6132, 1102, 64, 1100); // a chicken: it does not fight back
        target.method_5996(net.minecraft.class_5134.field_23716).method_6192(100.0);
        target.method_6033(100f);

        float[] lost = new float[4];
        for (int i = 0; i < 4; i++) {
            float before = target.method_6032();
            // Zeroed before every swing, as in the slasher test, so each of the four swings is
            // measured on its own.
            target.field_6008 = 0;
            // Calling method_6121 directly makes four swings in a row without waiting for the
            // beast's own AI.
            beast.method_6121(target);
            lost[i] = before - target.method_6032();
            // The beast gets 21 ticks between swings, but none after the fourth, so the velocity
            // read below is the one the fourth swing gave.
            if (i < 3) tick(21);
        }

        // A normal swing takes 8; the fourth takes 16, double, which is the empowered hit.
        assertEquals(8f, lost[0], 0.01f);
        assertEquals(16f, lost[3], 0.01f);
        // The empowered swing also leaves the target moving upward at 0.4 or more.
        assertTrue(target.method_18798().field_1351 >= 0.4, "thrown up " + target.method_18798());
        beast.method_5643(world().method_48963().method_48830(), 125f);
        // One tick after the 125-point hit, isEnraged must report true.
        tick(1);
        assertTrue(beast.isEnraged());
    }

    // ---------------------------------------------------------------- E12 kill effects

    private List<class_1297> notPlayers() {
        // Everything except class_3222, the type join returns, so the result lists any leftover
        // mobs, clones or effect entities.
        return all(class_1297.class, e -> !(e instanceof class_3222));
    }

    // E12 kill_effects
    @Test
    void equippedKillEffectPlaysOnAPlayerKillAndIsGoneAfterItsTicks() {
        class_3222 killer = joinAt("EntFx1", 1200, 64, 1200);
        class_3222 victim = joinAt("EntFx2", 1203, 64, 1200);
        // Equips the effect by command, and one tick passes before the kill.
        run(killer, "/weapontu killeffect tombstone_crush");
        tick(1);

        victim.method_5643(world().method_48963().method_48802(killer), 1000f);

        // The effect spawns one companion tagged as the victim's clone.
        List<CompanionEntity> clones = all(CompanionEntity.class, c -> c.method_5752().contains("killeffect_victim_clone"));
        assertEquals(1, clones.size());
        // orElse(null) turns a clone with no skin UUID into a failed comparison instead of an
        // exception.
        assertEquals(victim.method_5667(), clones.get(0).getSkinUuid().orElse(null));
        // Exactly one class_8113.class_8122 tagged killeffect_tombstone must exist.
        assertEquals(1, all(class_8113.class_8122.class, d -> d.method_5752().contains("killeffect_tombstone")).size());
        // The expected text stops after the effect key, leaving out any further arguments and the
        // closing bracket.
        assertTrue(wasTold(killer, "message.weapontu.killeffect.triggered[killeffect.weapontu.tombstone_crush"), () -> "told: " + told(killer));
        tick(80);
        // Eighty ticks later nothing but players may remain, so the effect removed its clone and
        // tombstone.
        assertTrue(notPlayers().isEmpty(), () -> "left " + notPlayers());
    }

    // E12 kill_effects: a bot kill plays the effect too; a killer with nothing equipped plays none
    @Test
    void killEffectPlaysOnABotKillAndNotForAKillerWithoutOne() {
        class_3222 killer = joinAt("EntFx3", 1300, 64, 1300);
        class_3222 plain = joinAt("EntFx4", 1310, 64, 1300);
        run(killer, "/weapontu killeffect thunder_clap");
        run(killer, "/weapontu bot enemy");
        run(plain, "/weapontu bot enemy");
        List<CompanionEntity> bots = all(CompanionEntity.class);
        // method_5858 below 25 picks the bot standing near each summoner; the two players stand 10
        // blocks apart.
        CompanionEntity killersBot = bots.stream().filter(b -> b.method_5858(killer) < 25).findFirst().orElseThrow();
        CompanionEntity plainsBot = bots.stream().filter(b -> b.method_5858(plain) < 25).findFirst().orElseThrow();

        // The kill by the player with no effect equipped comes first and must leave no clone, so
        // the later count of one comes only from the equipped killer.
        plainsBot.method_5643(world().method_48963().method_48802(plain), 1000f);
        assertTrue(all(CompanionEntity.class, c -> c.method_5752().contains("killeffect_victim_clone")).isEmpty());
        killersBot.method_5643(world().method_48963().method_48802(killer), 1000f);

        assertEquals(1, all(CompanionEntity.class, c -> c.method_5752().contains("killeffect_victim_clone")).size());
        assertTrue(wasTold(killer, "message.weapontu.killeffect.triggered[killeffect.weapontu.thunder_clap"), () -> "told: " + told(killer));
        // The key is checked without brackets, so any triggered message to the plain player fails
        // the test.
        assertFalse(wasTold(plain, "message.weapontu.killeffect.triggered"));
    }

    // E12 kill_effects: every effect ticks to its end and cleans up what it spawned (the victim clone included)
    @Test
    void everyKillEffectCleansUpItsEntitiesWhenItEnds() {
        class_3222 killer = joinAt("EntFx5", 1400, 64, 1400);
        tick(1);
        int i = 0;
        for (KillEffectManager.KillEffectType type : KillEffectManager.KillEffectType.values()) {
            // Victims are laid out on a grid 40 blocks apart, ten per row; for example the
            // fourteenth effect, i = 13, gets x 1520 and z 1540.
            var victim = spawn(class_1299.field_6117, 1400 + 40 * (i % 10), 64, 1500 + 40 * (i / 10));
            // Each effect is started directly, bypassing damage, so every type in the enum is
            // covered.
            KillEffectManager.playKillEffect(world(), victim.method_19538(), type, victim, killer);
            // The victim is discarded after its effect starts, so only what the effect spawned can
            // remain.
            victim.method_31472();
            i++;
        }

        // A single span of 1200 ticks is allowed for every effect to finish.
        tick(1200);

        // Leftovers are mapped to type and tags, so a failure prints what remained instead of just
        // a count.
        assertEquals(List.of(), notPlayers().stream().map(e -> e.method_5864() + " " + e.method_5752()).toList());
    }

    // ---------------------------------------------------------------- E13 Buddha resurrection

    // E13 buddha_resurrection
    @Test
    void buddhaResurrectionSavesTheVictimAndReconcilesThemWithTheKiller() {
        class_3222 killer = joinAt("EntBuddha1", 1600, 64, 1600);
        class_3222 victim = joinAt("EntBuddha2", 1603, 64, 1600);
        run(killer, "/weapontu killeffect buddha_resurrection");
        tick(1);

        // A lethal hit that must leave the victim alive at full health.
        victim.method_5643(world().method_48963().method_48802(killer), 1000f);

        assertTrue(victim.method_5805());
        assertEquals(victim.method_6063(), victim.method_6032());
        assertTrue(BuddhaResurrectionEffect.isEnlightening(victim.method_5667()));
        // Ninety-one ticks end the enlightening phase, after which the reconciliation message must
        // have arrived.
        tick(91);
        assertFalse(BuddhaResurrectionEffect.isEnlightening(victim.method_5667()));
        assertTrue(wasTold(victim, "message.weapontu.buddha.reconciled[EntBuddha2, EntBuddha1]"), () -> "told: " + told(victim));
        float before = victim.method_6032();
        // The 5-point hit from the killer after reconciliation must change nothing.
        victim.field_6008 = 0;
        victim.method_5643(world().method_48963().method_48802(killer), 5f);
        assertEquals(before, victim.method_6032(), "reconciled players cannot hurt each other");
    }

    // E13 buddha_resurrection: a saved bot turns into the killer's ally; with the convert toggle off nothing is saved
    @Test
    void buddhaConvertsASlainBotAndDoesNothingWhenToggledOff() {
        class_3222 killer = joinAt("EntBuddha3", 1700, 64, 1700);
        run(killer, "/weapontu killeffect buddha_resurrection");
        run(killer, "/weapontu bot enemy");
        CompanionEntity bot = all(CompanionEntity.class).get(0);
        tick(1);

        // The killing hit, then the same 91 ticks before the bot's conversion is checked.
        bot.method_5643(world().method_48963().method_48802(killer), 1000f);
        tick(91);

        assertTrue(bot.method_5805());
        assertTrue(bot.method_5752().contains("bot_ally") && !bot.method_5752().contains("bot_enemy"), () -> "tags " + bot.method_5752());
        // The converted bot's owner must be the killer.
        assertEquals(killer.method_5667(), bot.method_6139());
        assertTrue(wasTold(killer, "message.weapontu.buddha.bot_converted["), () -> "told: " + told(killer));

        // The toggle flips a per-player flag, so the finally block flips it back even when an
        // assertion fails, leaving later tests with the usual setting.
        BuddhaResurrectionEffect.toggleConvertTeammate(killer.method_5667());
        try {
            run(killer, "/weapontu bot enemy");
            // Filtering on bot_enemy skips the bot converted above, which is now an ally.
            CompanionEntity other = all(CompanionEntity.class, b -> b.method_5752().contains("bot_enemy")).get(0);
            other.method_5643(world().method_48963().method_48802(killer), 1000f);
            assertFalse(other.method_5805());
        } finally {
            BuddhaResurrectionEffect.toggleConvertTeammate(killer.method_5667());
        }
    }

    // ---------------------------------------------------------------- E14 skins

    // E14 skins
    @Test
    void ownedSkinChosenInTheSkinGuiSetsTheCustomModelDataOfEveryCarriedWeapon() {
        class_3222 p = joinAt("EntSkin1", 1800, 64, 1800);
        // The player is at permission level 0 while a second player issues the grant.
        p.setPermissionLevelStandin(0);
        class_3222 admin = joinAt("EntSkin2", 1802, 64, 1800);
        class_1799 held = hold(p, ModItems.MJOLNIR);
        class_1799 spare = new class_1799(ModItems.MJOLNIR);
        // A second copy in inventory slot 10 checks that every carried copy changes, not only the
        // held one.
        p.method_31548().method_5447(10, spare);
        run(admin, "/weapontu admin grant skin EntSkin1 valentine_mjolnir");

        run(p, "/weapontu skin");
        StandInHost.clickSlot(p, 12, 0, class_1713.field_7790); // mjolnir, the fourth weapon group
        StandInHost.clickSlot(p, 11, 0, class_1713.field_7790); // its third skin, valentine_mjolnir

        // Slot 9 is the default skin, 10 the second and 11 the third, and the third skin gives
        // model data 2; the spare copy in slot 10 gets the same value.
        assertEquals(2, held.method_57824(class_9334.field_49637).comp_2382());
        assertEquals(2, spare.method_57824(class_9334.field_49637).comp_2382());
        assertTrue(wasTold(p, "message.weapontu.skin.applied[item.weapontu.mjolnir, skin.weapontu.valentine_mjolnir.name]"),
                () -> "told: " + told(p));
    }

    // E14 skins: a locked skin is refused, the default skin clears the model data, a group with no weapon carried says so
    @Test
    void lockedSkinIsRefusedDefaultSkinClearsTheModelAndMissingWeaponIsReported() {
        class_3222 p = joinAt("EntSkin3", 1900, 64, 1900);
        p.setPermissionLevelStandin(0);
        class_1799 held = hold(p, ModItems.MJOLNIR);
        // Model data 2 is set beforehand so the test can see that a refused choice leaves it
        // unchanged.
        held.method_57379(class_9334.field_49637, new class_9280(2));
        run(p, "/weapontu skin");
        StandInHost.clickSlot(p, 12, 0, class_1713.field_7790);

        StandInHost.clickSlot(p, 10, 0, class_1713.field_7790); // shattered_mjolnir, not owned
        assertTrue(wasTold(p, "message.weapontu.skin.not_owned"), () -> "told: " + told(p));
        assertEquals(2, held.method_57824(class_9334.field_49637).comp_2382());
        StandInHost.clickSlot(p, 9, 0, class_1713.field_7790); // mjolnir_default
        // The default skin removes the component entirely rather than setting it to 0.
        assertNull(held.method_57824(class_9334.field_49637));

        // Slot 0 leads back to the group list, and slot 9 there opens the next group checked.
        StandInHost.clickSlot(p, 0, 0, class_1713.field_7790); // back to the groups
        StandInHost.clickSlot(p, 9, 0, class_1713.field_7790); // artemis_bow
        StandInHost.clickSlot(p, 9, 0, class_1713.field_7790); // artemis_default
        // The player carries no bow, so choosing that group's default skin reports the missing
        // weapon instead of changing anything.
        assertTrue(wasTold(p, "message.weapontu.skin.no_weapon[item.weapontu.artemis_bow]"), () -> "told: " + told(p));
    }

    // ---------------------------------------------------------------- E15 hats

    // E15 hats: no hats.json ships, so hat commands and the hat box take their not-found paths
    @Test
    void withNoHatsLoadedHatCommandsReportNotFoundAndTheHatBoxGivesNothing() {
        class_3222 p = joinAt("EntHat1", 2000, 64, 2000);
        // The empty hat list is a precondition; every check below depends on it.
        assertTrue(HatManager.getAllHatIds().isEmpty());

        // All three hat commands return 0 when the hat or hats cannot be found.
        assertEquals(0, run(p, "/weapontu hat top_hat"));
        assertEquals(0, run(p, "/hat hat_crown EntHat1"));
        assertEquals(0, run(p, "/weapontu admin grant hat EntHat1 all"));
        assertTrue(wasTold(p, "message.weapontu.command.hat_not_found[top_hat]"), () -> "told: " + told(p));
        // The grant-all message reports 0 hats given.
        assertTrue(wasTold(p, "message.weapontu.command.give_all_hat_chest_success[0, EntHat1]"), () -> "told: " + told(p));

        class_1799 box = hold(p, ModItems.RANDOM_HAT_BOX);
        // Two boxes in the stack show that opening one uses exactly one, even though it gives
        // nothing.
        box.method_7939(2);
        StandInHost.useItem(p, class_1268.field_5808);
        assertEquals(1, p.method_6047().method_7947());
        assertFalse(wasTold(p, "message.weapontu.box.opened_hat"));
        // Every inventory slot is scanned so a hat placed anywhere would fail the test.
        for (int slot = 0; slot < p.method_31548().method_5439(); slot++) {
            assertFalse(HatManager.isHat(p.method_31548().method_5438(slot)), "slot " + slot);
        }
    }
}
