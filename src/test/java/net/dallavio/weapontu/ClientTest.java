/*
 * Drives the client side of the mod from start to finish. Each test joins a server player and
 * connects a client for it through StandInLauncher. It then triggers an action on the server
 * through StandInHost or a received payload, and checks what reached the client: the ammo cache,
 * the Sakura charge, HUD draw lists, open screens, played sounds and created renderers. HUD checks
 * render into a fresh 854x480 class_332 and look at its texts, textures or drawn list. The two
 * screen tests share assertBackgroundDrawnOnceUnderThePanel and submit, which draw, type into and
 * press a screen.
 */
package net.dallavio.weapontu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.dallavio.weapontu.block.ModBlocks;
import net.dallavio.weapontu.client.DeathNoteGuessScreen;
import net.dallavio.weapontu.client.DeathNoteScreen;
import net.dallavio.weapontu.client.WeaponAmmoClientCache;
import net.dallavio.weapontu.client.WeaponTuClientMod;
import net.dallavio.weapontu.client.hud.DurationBarHud;
import net.dallavio.weapontu.client.hud.SakuraHud;
import net.dallavio.weapontu.client.hud.WeaponAmmoHud;
import net.dallavio.weapontu.client.particle.MagicWaterParticle;
import net.dallavio.weapontu.client.render.DollyWardenModel;
import net.dallavio.weapontu.client.render.KillerEntityModel;
import net.dallavio.weapontu.client.render.VortexEntityRenderer;
import net.dallavio.weapontu.client.resource.EncryptedAssetPack;
import net.dallavio.weapontu.entity.ModEntities;
import net.dallavio.weapontu.entity.VortexEntity;
import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.BuddhistTempleState;
import net.dallavio.weapontu.handler.DeathNoteHandler;
import net.dallavio.weapontu.handler.SakuraHandler;
import net.dallavio.weapontu.network.DeathNoteApplyPayload;
import net.dallavio.weapontu.network.WeaponLeftClickPayload;
import net.dallavio.weapontu.sound.ModSounds;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.StandInHost;
import net.fabricmc.loader.impl.StandInLauncher;
import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3288;
import net.minecraft.class_332;
import net.minecraft.class_3341;
import net.minecraft.class_3999;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5272;
import net.minecraft.class_5617;
import net.minecraft.class_707;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientTest extends HostTest {

    /**
     * Runs after every test. class_310.method_1551() is the one client instance that all tests
     * share, so a connection left open by one test would otherwise still be live when the next
     * test connects.
     */
    @AfterEach
    void leaveClient() {
        class_310.method_1551().disconnect();
    }

    // S2 client start: WeaponTuClientMod's registrations are in the client's registries
    @Test
    void clientStartRegistersRenderLayersModelLayersItemRendererAndPredicates() {
        // Each assertion probes one registry that WeaponTuClientMod fills at start: FROST_GLASS's
        // layer, the killer and warden model layers, the DOLLY_WARDEN builtin item renderer, the
        // pull predicate of SONIC_CROSSBOW and the MAGIC_WATER particle factory. Except for the
        // first, which must match exactly, non-null is the whole check.
        assertSame(class_1921.method_23583(), BlockRenderLayerMap.INSTANCE.get(ModBlocks.FROST_GLASS));
        assertNotNull(EntityModelLayerRegistry.get(KillerEntityModel.LAYER_LOCATION));
        assertNotNull(EntityModelLayerRegistry.get(DollyWardenModel.LAYER));
        assertNotNull(BuiltinItemRendererRegistry.INSTANCE.get(ModItems.DOLLY_WARDEN));
        assertNotNull(class_5272.method_27878(ModItems.SONIC_CROSSBOW, class_2960.method_60656("pull")));
        assertNotNull(ParticleFactoryRegistry.getInstance().get(WeaponTuMod.MAGIC_WATER));
    }

    // K3 payload receivers: a magma_cannon shot syncs its ammo into WeaponAmmoClientCache
    @Test
    void magmaCannonShotSyncsItsAmmoToTheClientCache() {
        class_3222 gunner = join("ClientGunner1");
        hold(gunner, ModItems.MAGMA_CANNON);
        // The client connects before the shot so that the ammo payload the server sends has a
        // receiver. tick(4) gives the delivery time to arrive before the cache is read.
        StandInLauncher.connectClient(gunner);

        StandInHost.useItem(gunner, class_1268.field_5808);
        tick(4);

        // One shot leaves 3 of a maximum of 4 charges in the cache, together with the weapon id.
        assertEquals("magma_cannon", WeaponAmmoClientCache.currentWeaponId);
        assertEquals(3, WeaponAmmoClientCache.charges);
        assertEquals(4, WeaponAmmoClientCache.maxCharges);
    }

    // K3 payload receivers: a Sakura Tessen hit syncs the petal charge (sakura_sync)
    @Test
    void sakuraHitSyncsThePetalChargeToTheClient() {
        class_3222 fan = join("ClientSakura1");
        hold(fan, ModItems.SAKURA_TESSEN);
        StandInLauncher.connectClient(fan);
        // Zeroed first, so the later equality can pass only if the sync wrote the field, not
        // because a value was left by an earlier test.
        WeaponTuClientMod.currentSakuraCharge = 0;
        // The target stands 1.5 blocks along x from the player, at the same height, within reach
        // of the attack.
        class_1309 target = spawn(class_1299.field_6105, fan, 1.5);

        StandInHost.attack(fan, target);

        // The server charge is compared with the client field after rounding to a whole number, so
        // a charge of 12.4 must show as 12 on the client.
        int charge = Math.round(SakuraHandler.getCharge(fan.method_5667()));
        assertTrue(charge > 0, "charge " + charge);
        assertEquals(charge, WeaponTuClientMod.currentSakuraCharge);
        class_332 hud = new class_332(854, 480);
        SakuraHud.render(hud, class_310.method_1551().method_60646());
        // The petal bar texture in the draw list shows that SakuraHud drew after the sync. The
        // message lists what was drawn if it was not.
        assertTrue(hud.textures().contains(class_2960.method_60655("weapontu", "textures/ui/gui/component/sakura_petal_bar/bar.png")), () -> "drawn " + hud.drawn());
    }

    // K2 HUDs: the ammo HUD draws the synced charges of the held magma_cannon
    @Test
    void ammoHudDrawsTheSyncedMagmaCannonCharges() {
        class_3222 gunner = join("ClientGunner2");
        hold(gunner, ModItems.MAGMA_CANNON);
        StandInLauncher.connectClient(gunner);
        StandInHost.useItem(gunner, class_1268.field_5808);
        tick(4);

        class_332 hud = new class_332(854, 480);
        WeaponAmmoHud.render(hud, class_310.method_1551().method_60646());

        // The ammo line ends in charges/max, here 3/4 after one shot. The weapon label ends in
        // Magma.
        assertTrue(hud.texts().stream().anyMatch(t -> t.endsWith("3/4")), () -> "texts " + hud.texts());
        assertTrue(hud.texts().stream().anyMatch(t -> t.endsWith("Magma")), () -> "texts " + hud.texts());
    }

    // K2 HUDs: after a left-click to SUPER mode and a super shot, the HUD shows SUPER and the reload countdown
    @Test
    void ammoHudShowsSuperModeAndTheReloadOfAnEmptiedCannon() {
        class_3222 gunner = join("ClientGunner3");
        hold(gunner, ModItems.MAGMA_CANNON);
        StandInLauncher.connectClient(gunner);

        // The left-click payload is received on the server as if the client had sent it. After it,
        // one shot leaves extraState 1 and all charges spent.
        ServerPlayNetworking.receive(gunner, new WeaponLeftClickPayload());
        StandInHost.useItem(gunner, class_1268.field_5808);
        tick(4);

        assertEquals(1, WeaponAmmoClientCache.extraState);
        assertEquals(0, WeaponAmmoClientCache.charges);
        class_332 hud = new class_332(854, 480);
        WeaponAmmoHud.render(hud, class_310.method_1551().method_60646());
        assertTrue(hud.texts().stream().anyMatch(t -> t.endsWith("SUPER")), () -> "texts " + hud.texts());
        // Accepts a countdown from 23.0s to 24.9s with one decimal, e.g. "text 23.8s", which
        // leaves room for the ticks already run since the shot.
        assertTrue(hud.texts().stream().anyMatch(t -> t.matches(".*2[34]\\.\\ds")), () -> "texts " + hud.texts());
    }

    // K2 HUDs (sync_skill_duration): flying_sword's duration bar is drawn, and leaving the server clears it
    @Test
    void durationBarDrawsTheSyncedSkillUntilTheClientDisconnects() {
        class_3222 swordsman = join("ClientSwords1");
        hold(swordsman, ModItems.FLYING_SWORD);
        class_310 client = StandInLauncher.connectClient(swordsman);
        // The player sneaks through method_5660(true) before using the sword, which is the state
        // this test uses to start the timed skill.
        swordsman.method_5660(true);

        StandInHost.useItem(swordsman, class_1268.field_5808);
        class_332 hud = new class_332(854, 480);
        DurationBarHud.render(hud, client.method_60646());

        assertTrue(hud.texts().contains("skill.weapontu.flying_sword.name"), () -> "texts " + hud.texts());
        // Anchored to the whole text: only 14.0s to 15.9s, e.g. "14.9s", pass.
        assertTrue(hud.texts().stream().anyMatch(t -> t.matches("1[45]\\.\\ds")), () -> "texts " + hud.texts());

        // The same client object disconnects and reconnects. Its next frame draws nothing, so the
        // synced skill duration does not survive the disconnect.
        client.disconnect();
        StandInLauncher.connectClient(swordsman);
        class_332 after = new class_332(854, 480);
        DurationBarHud.render(after, client.method_60646());
        assertTrue(after.drawn().isEmpty(), () -> "drawn " + after.drawn());
    }

    // K1 Death Note screen: a blank name sends nothing, a written name marks the victim
    @Test
    void deathNoteScreenSendsTheWrittenNameAndNothingWhenBlank() {
        class_3222 owner = join("CNoteOwner1");
        class_3222 victim = join("CNoteVictim1");
        hold(owner, ModItems.DEATH_NOTE);
        class_310 client = StandInLauncher.connectClient(owner);

        StandInHost.useItem(owner, class_1268.field_5808);
        // Using the note opens DeathNoteScreen as the client's open screen (field_1755).
        assertInstanceOf(DeathNoteScreen.class, client.field_1755);
        assertBackgroundDrawnOnceUnderThePanel(client.field_1755);
        List<String> before = told(owner);
        // A whitespace-only name still closes the screen. The full told list is compared before
        // and after, so any message at all would fail the test, and the victim must stay out of
        // EXECUTION_QUEUE.
        submit(client.field_1755, "   ");
        assertNull(client.field_1755);
        assertEquals(before, told(owner));
        assertFalse(DeathNoteHandler.EXECUTION_QUEUE.containsKey(victim.method_5667()));

        // The screen closed on the blank submit, so the note is used again to reopen it.
        StandInHost.useItem(owner, class_1268.field_5808);
        submit(client.field_1755, "CNoteVictim1");

        assertTrue(told(owner).contains("message.weapontu.deathnote.mark[CNoteVictim1]"), () -> "told " + told(owner));
        assertTrue(DeathNoteHandler.EXECUTION_QUEUE.containsKey(victim.method_5667()));
        // The victim gets its own message in addition to the owner's mark confirmation.
        assertTrue(wasTold(victim, "message.weapontu.deathnotehandler.29"), () -> "told " + told(victim));
    }

    // K1 Death Note guess screen: the marked player's guess prompt opens and sends deathnote_guess
    @Test
    void guessScreenSendsTheGuessAndARightGuessSavesTheVictim() {
        class_3222 owner = join("CNoteOwner2");
        class_3222 victim = join("CNoteVictim2");
        class_310 client = StandInLauncher.connectClient(victim);

        // The owner's apply payload is received on the server directly. Marking CNoteVictim2 this
        // way opens the guess screen on the victim's client, which is the one connected.
        ServerPlayNetworking.receive(owner, new DeathNoteApplyPayload("CNoteVictim2", false));
        assertInstanceOf(DeathNoteGuessScreen.class, client.field_1755);
        assertBackgroundDrawnOnceUnderThePanel(client.field_1755);
        // The guess is the owner's name in lower case and is still accepted: the victim is told,
        // the owner is told it was correct, the queue entry is gone and the victim is alive.
        submit(client.field_1755, "cnoteowner2");

        assertTrue(wasTold(victim, "message.weapontu.deathnotehandler.34"), () -> "told " + told(victim));
        assertTrue(told(owner).contains("message.weapontu.deathnote.correct[CNoteVictim2]"), () -> "told " + told(owner));
        assertFalse(DeathNoteHandler.EXECUTION_QUEUE.containsKey(victim.method_5667()));
        assertTrue(victim.method_5805());
    }

    // K4 EncryptedAssetPack: the client started past init, nothing is decoded and no pack is added
    @Test
    void clientStartsPastTheEncryptedAssetPackWithNoPackAdded() {
        // Nothing is decoded: isEncrypted is false and hats.json opens to null.
        assertFalse(EncryptedAssetPack.isEncrypted());
        assertNull(EncryptedAssetPack.openFileStream("assets/weapontu/hats.json"));
        List<class_3288> added = new ArrayList<>();
        // Collects every profile the provider offers. An empty list means no pack was added.
        EncryptedAssetPack.getProvider().method_14453(added::add);
        assertTrue(added.isEmpty());
        // what onInitializeClient registers after init is there
        assertNotNull(EntityRendererRegistry.get(ModEntities.VORTEX));
    }

    // K5 TempleSoundClientManager: temple_sync, then the ambient sound plays in a temple and not far away
    @Test
    void templeAmbientPlaysInsideASyncedTempleAndNotFarAway() {
        class_3222 monk = join("ClientMonk1");
        class_310 client = StandInLauncher.connectClient(monk);
        // The temple box spans 7000 to 7020 on x and z and 60 to 80 in height.
        BuddhistTempleState.getServerState(monk.method_51469())
                .addTemple(new class_2338(7000, 60, 7000), new class_3341(7000, 60, 7000, 7020, 80, 7020));
        BuddhistTempleHandler.syncTemplesToPlayer(monk);
        class_746 me = client.field_1724;

        // 80 blocks past the box edge: 250 ticks, more than one repeat period, pass with no sound.
        me.method_5814(7100.5, 70, 7100.5);
        for (int i = 0; i < 250; i++) client.tick();
        assertTrue(me.playedSoundsStandin.isEmpty(), () -> "played " + me.playedSoundsStandin);

        // Inside the box a single tick plays the ambient sound once, at volume 0.8.
        me.method_5814(7010.5, 70, 7010.5);
        client.tick();
        assertEquals(1, me.playedSoundsStandin.size());
        assertEquals(ModSounds.TEMPLE_AMBIENT, me.playedSoundsStandin.get(0).sound());
        assertEquals(0.8f, me.playedSoundsStandin.get(0).volume());
    }

    // K5 TempleSoundClientManager: near a temple the sound is quieter and repeats only every 200 ticks
    @Test
    void templeAmbientNearbyIsQuieterAndRepeatsEvery200Ticks() {
        class_3222 monk = join("ClientMonk2");
        class_310 client = StandInLauncher.connectClient(monk);
        BuddhistTempleState.getServerState(monk.method_51469())
                .addTemple(new class_2338(7200, 60, 7200), new class_3341(7200, 60, 7200, 7220, 80, 7220));
        BuddhistTempleHandler.syncTemplesToPlayer(monk);
        class_746 me = client.field_1724;
        me.method_5814(7225.5, 70, 7210.5); // 4 blocks east of the box

        // If the first sound plays on the first tick, 200 ticks hold only it at the nearby volume
        // 0.4, and tick 201 brings the second, 200 ticks after the first.
        for (int i = 0; i < 200; i++) client.tick();
        assertEquals(1, me.playedSoundsStandin.size());
        assertEquals(0.4f, me.playedSoundsStandin.get(0).volume());
        client.tick();
        assertEquals(2, me.playedSoundsStandin.size());
    }

    // K6 MagicWaterParticle factory, VortexEntityRenderer and the other renderers
    @Test
    void particleFactoryAndEntityRenderersAreRegisteredAndCreateTheirObjects() {
        class_3222 viewer = join("ClientViewer1");
        class_310 client = StandInLauncher.connectClient(viewer);

        // The factory is created from an empty class_4002 and then asked for one particle at (1,
        // 2, 3) with velocity (0, 0.1, 0).
        class_707<?> factory = ParticleFactoryRegistry.getInstance().get(WeaponTuMod.MAGIC_WATER).create(new net.minecraft.class_4002() {
        });
        @SuppressWarnings("unchecked")
        Object particle = ((class_707<net.minecraft.class_2400>) factory).method_3090(WeaponTuMod.MAGIC_WATER, client.field_1687, 1, 2, 3, 0, 0.1, 0);
        MagicWaterParticle water = assertInstanceOf(MagicWaterParticle.class, particle);
        // The particle reports the class_3999.field_17829 render type.
        assertEquals(class_3999.field_17829, water.method_18122());

        // A renderer context built from the live client's parts, so every factory below gets real
        // dependencies.
        class_5617.class_5618 ctx = new class_5617.class_5618(client.method_1561(), client.method_1480(), client.method_1541(),
                client.method_1561().method_43336(), client.method_1478(), client.method_31974(), client.field_1772);
        // All eight entity types must have a factory that returns a non-null renderer. The message
        // names the type that failed.
        for (class_1299<?> type : List.of(ModEntities.COMPANION, ModEntities.GHASTLY_MOUNT, ModEntities.KILLER_MOUNT,
                ModEntities.VORTEX, ModEntities.SLASHER_BOSS, ModEntities.SLASHER_HOUND, ModEntities.CYCLONE_BEAST,
                ModEntities.CYCLONE_WIND_BALL)) {
            assertNotNull(EntityRendererRegistry.get(type).create(ctx), () -> "renderer of " + type);
        }
        // The vortex renderer's texture is read for a freshly created vortex in the viewer's
        // world.
        VortexEntityRenderer vortex = (VortexEntityRenderer) EntityRendererRegistry.get(ModEntities.VORTEX).create(ctx);
        assertEquals(class_2960.method_60655("weapontu", "textures/entity/vortex.png"),
                vortex.method_3931((VortexEntity) ModEntities.VORTEX.method_5883(viewer.method_51469())));
    }

    /** One frame of the screen: the darkened background comes first and only once, so nothing covers the panel. */
    private static void assertBackgroundDrawnOnceUnderThePanel(class_437 screen) {
        // The frame is the screen's own size, so a full-screen draw has exactly the screen's width
        // and height.
        class_332 frame = new class_332(screen.field_22789, screen.field_22790);
        screen.method_25394(frame, 0, 0, 0f);
        List<class_332.Drawn> drawn = frame.drawn();
        // Exactly one full-size draw means the background is drawn once. The next check requires
        // that draw to be the first, so the panel comes after it.
        assertEquals(1, drawn.stream().filter(d -> d.width() == screen.field_22789 && d.height() == screen.field_22790).count(), () -> "drawn " + drawn);
        assertEquals(screen.field_22789, drawn.get(0).width(), () -> "drawn " + drawn);
    }

    /** Types the text into the screen's focused field and presses its button, as the player does. */
    private static void submit(class_437 screen, String text) {
        // Each character goes through method_25400 with no modifiers, as typed keys would.
        for (char c : text.toCharArray()) screen.method_25400(c, 0);
        // Presses the first class_4185 among the screen's children. orElseThrow fails the test if
        // the screen has no button.
        screen.method_25396().stream().filter(w -> w instanceof class_4185).map(w -> (class_4185) w)
                .findFirst().orElseThrow().method_25306();
    }

    /**
     * Creates the entity in the player's world, places it dx blocks along x at the player's height
     * and z, and adds it to the world.
     */
    private static <T extends class_1309> T spawn(class_1299<T> type, class_3222 near, double dx) {
        T entity = type.method_5883(near.method_51469());
        entity.method_5814(near.method_23317() + dx, near.method_23318(), near.method_23321());
        near.method_51469().method_8649(entity);
        return entity;
    }
}
