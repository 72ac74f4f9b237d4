/*
 * Runs each mended job end to end on the host: a player joins, gets the item, uses it or calls a
 * handler, ticks pass, and the test checks the message, cooldown, entity, model data or off-hand
 * stack the job leaves. Cooldowns are read both from WeaponTuState, as the server tick where they
 * end, and from the player's item cooldowns. The Juggernaut tests share beginPlayerOnlyMatch,
 * which resets the manager's static state first, and one test restarts the server to check that
 * the event id is kept.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.*;

import net.dallavio.weapontu.cosmetics.SkinManager;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.GhastlyMountEntity;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1498;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_9280;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/** The slips mended in the mod: each test runs the job as a player would and checks the mended result. */
class SlipsTest extends HostTest {

    // W42 horn_of_winter
    @Test
    void snowHorseDeathTellsTheOwnerAndStartsTheLongHornCooldown() {
        class_3222 p = join("SlipsHorse1");
        hold(p, ModItems.HORN_OF_WINTER);
        // The horn's use seats the player on a horse, which is read back as the vehicle.
        StandInHost.useItem(p, class_1268.field_5808);
        class_1498 horse = (class_1498) p.method_5854();

        horse.method_5643(server.method_30002().method_48963().method_48830(), 100f);
        tick(10);

        assertTrue(told(p).contains("message.weapontu.horn.horsedied[300]"), () -> "told: " + told(p));
        // The message gives 300 seconds, which is 6000 ticks, and 10 ticks later the remaining
        // fraction is 5990/6000.
        assertEquals(5990f / 6000f, p.method_7357().method_7905(ModItems.HORN_OF_WINTER, 0f), 1e-4f);
    }

    // W66 tempest_bow, E2 ghastly mount
    @Test
    void skillAndMountDeathCooldownsAreCountedOnce() {
        class_3222 archer = join("SlipsTempest1");
        hold(archer, ModItems.TEMPEST_BOW);
        archer.method_31548().method_7394(new class_1799(class_1802.field_8107, 16));
        archer.method_5660(true);
        StandInHost.useItem(archer, class_1268.field_5808);
        tick(20);
        StandInHost.releaseUseItem(archer);
        long shotAt = server.method_3780();
        // The skill cooldown ends exactly 2400 ticks after the tick of the shot, counted once.
        assertEquals(shotAt + 2400, WeaponTuState.getCooldown(archer.method_5667(), WeaponKind.TEMPEST_BOW));
        assertTrue(archer.method_7357().method_7904(ModItems.TEMPEST_BOW));

        class_3222 rider = join("SlipsGhast1");
        hold(rider, ModItems.GHASTLY_WHISTLE);
        StandInHost.useItem(rider, class_1268.field_5808);
        GhastlyMountEntity mount = (GhastlyMountEntity) rider.method_5854();
        // 1000 damage kills the mount, and its death starts the whistle's cooldown.
        mount.method_5643(server.method_30002().method_48963().method_48830(), 1000f);
        assertFalse(mount.method_5805());
        // 6000 ticks from the current tick, again counted once.
        assertEquals(server.method_3780() + 6000, WeaponTuState.getCooldown(rider.method_5667(), WeaponKind.GHASTLY_WHISTLE));
    }

    /** A player-only Juggernaut match: the player is invited, accepts, the admin starts, the countdown runs out. */
    private class_3222 beginPlayerOnlyMatch(String name) {
        // Clears event state left by earlier tests before joining.
        JuggernautEventManager.reset();
        class_3222 p = join(name);
        run(p, "/weapontu juggernaut addplayer " + name);
        run(p, "/weapontu juggernaut accept");
        run(p, "/weapontu juggernaut start");
        // 200 ticks let the start countdown run out.
        tick(200);
        return p;
    }

    // E6 Juggernaut event, C14 juggernaut start
    @Test
    void playerOnlyJuggernautStartSpawnsNoBots() {
        class_3222 p = beginPlayerOnlyMatch("SlipsJugg1");

        assertEquals(JuggernautEventManager.State.RUNNING, JuggernautEventManager.getState());
        // No CompanionEntity within 64 blocks, so the match spawned no bots.
        assertTrue(server.method_30002().method_8390(CompanionEntity.class, p.method_5829().method_1014(64), e -> true).isEmpty());
        assertFalse(wasTold(p, "message.weapontu.juggernaut.loadout"), () -> "told: " + told(p));

        tick(90); // no hunter is left: the juggernaut wins and the match ends (saved as not running)
        assertTrue(JuggernautEventManager.isIdle());
    }

    // S3 juggernaut state, E6
    @Test
    void juggernautEventIdSurvivesARestart() {
        beginPlayerOnlyMatch("SlipsJuggId1");
        int id = WeaponTuState.getCurrentJuggEventId();
        tick(90);

        StandInLauncher.stop(server);
        // The field takes the new server, so later ticks and reads use it.
        server = StandInLauncher.startServer();

        // The id read before the restart must come back from saved state.
        assertEquals(id, WeaponTuState.getCurrentJuggEventId());
    }

    // W36 magma_cannon, E14 skins
    @Test
    void magmaCannonShotsSetTheModelAndKeepAGildedSkin() {
        class_3222 p = join("SlipsMagma1");
        class_1799 cannon = hold(p, ModItems.MAGMA_CANNON);
        StandInHost.useItem(p, class_1268.field_5808);
        assertEquals(new class_9280(1), cannon.method_57824(class_9334.field_49637)); // loaded, normal mode

        // The gilded skin is applied, then 5 ticks pass before the second shot.
        SkinManager.applySkinToInventory(p, SkinManager.getGroup("magma_cannon"), SkinManager.getSkin("gilded_cannon"));
        tick(5);
        StandInHost.useItem(p, class_1268.field_5808);
        // The gilded base of 3, plus 1 for loaded, gives 4.
        assertEquals(new class_9280(4), p.method_6047().method_57824(class_9334.field_49637)); // gilded base 3, loaded
    }

    // W13 wither_sickles
    @Test
    void offHandSickleStaysFakeAfterTheSecondHit() {
        class_3222 p = join("SlipsSickle1");
        p.method_5808(0, 64, 0, 0f, 0f);
        hold(p, ModItems.WITHER_SICKLES);
        class_1309 golem = class_1299.field_6117.method_5883(server.method_30002());
        golem.method_5808(0, 64, 1.5, 0f, 0f);
        server.method_30002().method_8649(golem);
        // One tick lets the handler put the copy in the off hand.
        tick(1);
        assertTrue(WitherSicklesHandler.isFakeSickle(p.method_6079()));

        StandInHost.attack(p, golem);
        // Two hits, after which the copy must still be a copy.
        StandInHost.attack(p, golem);

        assertTrue(p.method_6079().method_31574(ModItems.WITHER_SICKLES));
        assertTrue(WitherSicklesHandler.isFakeSickle(p.method_6079()));
    }

    // W13 wither_sickles
    @Test
    void anItemPutInTheOffHandBesideTheSicklesIsKept() {
        class_3222 p = join("SlipsSickle2");
        hold(p, ModItems.WITHER_SICKLES);
        // A first item goes into the off hand for a tick, and then a second replaces it.
        p.method_31548().field_7544.set(0, new class_1799(class_1802.field_8620));
        tick(1);
        p.method_31548().field_7544.set(0, new class_1799(class_1802.field_8477));
        tick(1);

        assertTrue(WitherSicklesHandler.isFakeSickle(p.method_6079()));
        // The second item is kept as the stored off-hand stack.
        assertTrue(WitherSicklesHandler.STORED_OFFHAND.get(p.method_5667()).method_31574(class_1802.field_8477));
        // The first item ends up in the inventory.
        assertTrue(WeaponsCTest.inventoryHas(p, s -> s.method_31574(class_1802.field_8620)));
    }

    // W24 vampire_sabre, K3 bat_sync receiver
    @Test
    void batFormReachesTheClientAndLeavesIt() {
        class_3222 p = join("SlipsBat1");
        // A connected client gives the bat sync packet a receiver.
        StandInLauncher.connectClient(p);
        hold(p, ModItems.VAMPIRE_SABRE);
        p.method_5660(true);

        StandInHost.useItem(p, class_1268.field_5808);
        // The first sneaking use turns bat form on, and the second turns it off.
        assertTrue(WeaponTuState.BAT_ACTIVE.contains(p.method_5667()));

        StandInHost.useItem(p, class_1268.field_5808);
        assertFalse(WeaponTuState.BAT_ACTIVE.contains(p.method_5667()));
    }
}
