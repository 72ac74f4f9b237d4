/*
 * Sets up the client side of the mod at game load: it registers receivers that copy server packets
 * into client state, plus particle, entity and item renderers and item model predicates. Every
 * packet receiver defers its work through context.client().execute. As a result, the WeaponTuState
 * sets, currentSakuraCharge and the HUD classes are changed from the client thread rather than the
 * network thread. A disconnect listener empties part of that state between connections.
 * Registration order inside onInitializeClient matters only where noted.
 */
package net.dallavio.weapontu.client;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponTuMod;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.block.ModBlocks;
import net.dallavio.weapontu.client.hud.AquaStaffHud;
import net.dallavio.weapontu.client.hud.DurationBarHud;
import net.dallavio.weapontu.client.hud.ElderEyeChannelHud;
import net.dallavio.weapontu.client.hud.ExcaliburChargeHud;
import net.dallavio.weapontu.client.particle.MagicWaterParticle;
import net.dallavio.weapontu.client.render.CompanionEntityRenderer;
import net.dallavio.weapontu.client.render.CycloneBeastModel;
import net.dallavio.weapontu.client.render.CycloneBeastRenderer;
import net.dallavio.weapontu.client.render.DollyWardenItemRenderer;
import net.dallavio.weapontu.client.render.DollyWardenModel;
import net.dallavio.weapontu.client.render.KillerEntityModel;
import net.dallavio.weapontu.client.render.KillerEntityRenderer;
import net.dallavio.weapontu.client.render.SlasherBossEntityRenderer;
import net.dallavio.weapontu.client.render.SlasherHoundEntityRenderer;
import net.dallavio.weapontu.client.render.VortexEntityRenderer;
import net.dallavio.weapontu.client.resource.EncryptedAssetPack;
import net.dallavio.weapontu.client.sound.TempleSoundClientManager;
import net.dallavio.weapontu.entity.ModEntities;
import net.dallavio.weapontu.network.AquaStaffSyncPayload;
import net.dallavio.weapontu.network.BatSyncPayload;
import net.dallavio.weapontu.network.BladeSyncPayload;
import net.dallavio.weapontu.network.DeathNoteGuessPromptPayload;
import net.dallavio.weapontu.network.DeathNoteUiPayload;
import net.dallavio.weapontu.network.ElderEyeChannelPayload;
import net.dallavio.weapontu.network.ElderEyePossessSyncPayload;
import net.dallavio.weapontu.network.SakuraSyncPayload;
import net.dallavio.weapontu.network.ShadowSyncPayload;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.dallavio.weapontu.network.TempleSyncPayload;
import net.dallavio.weapontu.network.WeaponAmmoSyncPayload;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_5272;
import net.minecraft.class_8987;
import net.minecraft.class_905;

@Environment(EnvType.CLIENT)
public class WeaponTuClientMod implements ClientModInitializer {
    /**
     * Latest charge from SakuraSyncPayload. It starts at 0 and is written only by that receiver,
     * on the client thread, so it holds whatever value the server sent last.
     */
    public static int currentSakuraCharge = 0;

    @Override
    public void onInitializeClient() {
        // EncryptedAssetPack.init() runs before any renderer, model layer or reload listener below
        // is registered.
        EncryptedAssetPack.init();

        // 1. KÍNH BĂNG: Nhả kính xuyên thấu
        BlockRenderLayerMap.INSTANCE.putBlocks(class_1921.method_23583(),
                ModBlocks.FROST_GLASS, ModBlocks.FROST_RIM, ModBlocks.CRYSTAL_SHARD, ModBlocks.ICICLE
        );

        // 2. MẠNG: Sổ tử thần
        ClientPlayNetworking.registerGlobalReceiver(DeathNoteUiPayload.ID, (payload, context) -> {
            // Each DeathNoteUiPayload builds a fresh DeathNoteScreen from its sneaking flag and
            // passes it to class_310.method_1551().method_1507. This happens inside execute so the
            // screen change runs on the client thread, not the network thread.
            context.client().execute(() -> class_310.method_1551().method_1507(new DeathNoteScreen(payload.isSneaking())));
        });
        ClientPlayNetworking.registerGlobalReceiver(DeathNoteGuessPromptPayload.ID, (payload, context) -> {
            // Same pattern, with the prompt screen built from the remainingSeconds value carried
            // by the packet.
            context.client().execute(() -> class_310.method_1551().method_1507(new DeathNoteGuessScreen(payload.remainingSeconds())));
        });

        // 3. MẠNG: Đồng bộ Kiếm Ma Úy
        ClientPlayNetworking.registerGlobalReceiver(ShadowSyncPayload.ID, (payload, context) -> {
            // Shared pattern for the three player-state syncs: an active value of true adds the
            // player's UUID to the matching WeaponTuState collection, and false removes it. Each
            // collection therefore follows the last state the server reported per player.
            context.client().execute(() -> {
                if (payload.active()) WeaponTuState.SHADOW_ACTIVE.add(payload.playerUuid());
                else WeaponTuState.SHADOW_ACTIVE.remove(payload.playerUuid());
            });
        });
        // Bat state lives in its own collection, BAT_ACTIVE, separate from the shadow one, so one
        // UUID can be present in both at once.
        ClientPlayNetworking.registerGlobalReceiver(BatSyncPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (payload.active()) WeaponTuState.BAT_ACTIVE.add(payload.playerUuid());
                else WeaponTuState.BAT_ACTIVE.remove(payload.playerUuid());
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(BladeSyncPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                if (payload.active()) WeaponTuState.BLADE_SHADOW_ACTIVE.add(payload.playerUuid());
                else WeaponTuState.BLADE_SHADOW_ACTIVE.remove(payload.playerUuid());
            });
        });

        // 4. MẠNG: Đồng bộ Quạt/Trượng Nước
        ClientPlayNetworking.registerGlobalReceiver(SakuraSyncPayload.ID, (payload, context) -> {
            // Each packet replaces the stored charge outright rather than adding to it; receiving
            // 3 and then 1 leaves 1.
            context.client().execute(() -> currentSakuraCharge = payload.charge());
        });
        // Hands the whole payload to AquaStaffHud.updateState instead of unpacking its fields
        // here.
        ClientPlayNetworking.registerGlobalReceiver(AquaStaffSyncPayload.ID, (payload, context) ->
                context.client().execute(() -> AquaStaffHud.updateState(payload)));

        // Hạt nước phép
        ParticleFactoryRegistry.getInstance().register(WeaponTuMod.MAGIC_WATER, MagicWaterParticle.Factory::new);

        // 5. MẠNG: Đồng bộ Đạn (SÚNG)
        ClientPlayNetworking.registerGlobalReceiver(WeaponAmmoSyncPayload.ID, (payload, context) -> {
            // Ammo counts reach WeaponAmmoClientCache.update as the full payload, on the client
            // thread.
            context.client().execute(() -> WeaponAmmoClientCache.update(payload));
        });

        // 6. MẠNG: Elder Eye Channeling HUD
        ClientPlayNetworking.registerGlobalReceiver(ElderEyeChannelPayload.ID, (payload, context) -> {
            // Progress, the isTarget flag and the other player's name are passed in a single call,
            // so all three come from the same packet.
            context.client().execute(() -> ElderEyeChannelHud.update(payload.progress(), payload.isTarget(), payload.otherName()));
        });

        // 7. MẠNG: Elder Eye Possession — đồng bộ skin kẻ địch đang bị chiếm
        ClientPlayNetworking.registerGlobalReceiver(ElderEyePossessSyncPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // A true active value stores the target's skin UUID against the caster's id; false
                // clears the entry for that caster id.
                if (payload.active()) {
                    ElderEyeClientState.setPossessedSkin(payload.casterId(), payload.targetSkinUuid());
                } else {
                    ElderEyeClientState.clearPossessedSkin(payload.casterId());
                }
            });
        });

        // 8. MẠNG: Skill Duration Bar HUD
        ClientPlayNetworking.registerGlobalReceiver(SyncSkillDurationPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                // The skill id selects the HUD. The literal "excalibur_charge" goes to
                // ExcaliburChargeHud and drops isRecharge. Every other id goes to DurationBarHud
                // keyed by that id, so a skill sending 40 of 100 ticks is stored under its own
                // name.
                if ("excalibur_charge".equals(payload.skillId())) {
                    ExcaliburChargeHud.setCharge(payload.remainingTicks(), payload.maxTicks());
                } else {
                    DurationBarHud.setDuration(payload.skillId(), payload.remainingTicks(), payload.maxTicks(), payload.isRecharge());
                }
            });
        });
        // On disconnect, clears the duration bars, sets the Excalibur charge to 0 of 0 and empties
        // the three active-player collections. This keeps UUIDs and timers from one server from
        // showing on the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            DurationBarHud.clear();
            ExcaliburChargeHud.setCharge(0, 0);
            WeaponTuState.SHADOW_ACTIVE.clear();
            WeaponTuState.BLADE_SHADOW_ACTIVE.clear();
            WeaponTuState.BAT_ACTIVE.clear();
        });

        // 9. TEMPLE SOUND SYSTEM (Client-side)
        ClientPlayNetworking.registerGlobalReceiver(TempleSyncPayload.ID, (payload, context) -> {
            // Each TempleSyncPayload hands its full templeBoxes value to updateTemples on the
            // client thread.
            context.client().execute(() -> TempleSoundClientManager.updateTemples(payload.templeBoxes()));
        });
        // TempleSoundClientManager.init() is called once, after its packet receiver has been
        // registered.
        TempleSoundClientManager.init();

        // =========================================================================
        // 10. LÕI ĐĂNG KÝ THỰC THỂ
        // =========================================================================

        // Đồng Hành
        EntityRendererRegistry.register(ModEntities.COMPANION, CompanionEntityRenderer::new);

        // Ghast
        EntityRendererRegistry.register(ModEntities.GHASTLY_MOUNT, ctx -> new class_905(ctx));

        // Killer Entity (Thú cưỡi)
        EntityModelLayerRegistry.registerModelLayer(KillerEntityModel.LAYER_LOCATION, KillerEntityModel::getTexturedModelData);
        // The KillerEntityModel layer is registered just above, next to this renderer; the cyclone
        // beast and the Dolly Warden use the same layer-then-renderer pairing.
        EntityRendererRegistry.register(ModEntities.KILLER_MOUNT, KillerEntityRenderer::new);

        // SlasherBoss
        EntityRendererRegistry.register(ModEntities.SLASHER_BOSS, SlasherBossEntityRenderer::new);
        EntityRendererRegistry.register(ModEntities.SLASHER_HOUND, SlasherHoundEntityRenderer::new);

        // LỐC XOÁY
        EntityRendererRegistry.register(ModEntities.VORTEX, VortexEntityRenderer::new);

        // CYCLONE BEAST
        EntityModelLayerRegistry.registerModelLayer(CycloneBeastModel.LAYER_LOCATION, CycloneBeastModel::getTexturedModelData);
        EntityRendererRegistry.register(ModEntities.CYCLONE_BEAST, CycloneBeastRenderer::new);
        // CycloneWindBall
        EntityRendererRegistry.register(ModEntities.CYCLONE_WIND_BALL, class_8987::new);

        // DOLLY WARDEN
        EntityModelLayerRegistry.registerModelLayer(DollyWardenModel.LAYER, DollyWardenModel::getTexturedModelData);
        // The renderer is kept in a local so the item registry and the reload listener below share
        // one object. Resetting any other instance would leave the registered one unchanged.
        DollyWardenItemRenderer dollyWardenRenderer = new DollyWardenItemRenderer();
        BuiltinItemRendererRegistry.INSTANCE.register(ModItems.DOLLY_WARDEN, dollyWardenRenderer);
        // Listens on the class_3264.field_14188 resource type under the id
        // weapontu:dolly_warden_reload; every reload calls reset() on the shared renderer.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655("weapontu", "dolly_warden_reload");
            }

            @Override
            public void method_14491(class_3300 manager) {
                dollyWardenRenderer.reset();
            }
        });

        // =========================================================================
        // 11. MODEL PREDICATES
        // =========================================================================

        class_5272.method_27879(ModItems.SONIC_CROSSBOW, class_2960.method_60656("pull"), (stack, world, entity, seed) -> {
            // Returns 0 with no holder or when class_1764.method_7781(stack) is true. Otherwise it
            // returns stack.method_7935(entity) minus entity.method_6014(), divided by
            // class_1764.method_7775(stack, entity); a difference of 10 over a divisor of 20 gives
            // 0.5.
            if (entity == null) return 0.0F;
            if (class_1764.method_7781(stack)) return 0.0F;
            return (float)(stack.method_7935(entity) - entity.method_6014()) / (float)class_1764.method_7775(stack, entity);
        });
        // Pulling is 1 only while the entity is using an item, that item is this exact stack
        // object (== compares identity, so a copy fails), and method_7781 is false. Charged
        // depends on method_7781 alone, so pull and pulling read 0 whenever charged reads 1.
        class_5272.method_27879(ModItems.SONIC_CROSSBOW, class_2960.method_60656("pulling"), (stack, world, entity, seed) -> entity != null && entity.method_6115() && entity.method_6030() == stack && !class_1764.method_7781(stack) ? 1.0F : 0.0F);
        class_5272.method_27879(ModItems.SONIC_CROSSBOW, class_2960.method_60656("charged"), (stack, world, entity, seed) -> class_1764.method_7781(stack) ? 1.0F : 0.0F);

        // These crossbows get the same three predicates as the sonic crossbow. The lambdas capture
        // nothing from the loop variable, so every item behaves identically.
        class_1792[] crossbows = {ModItems.ARMADILLO_DETONATOR, ModItems.CORRUPTED_CROSSBOW, ModItems.HARPOON_LAUNCHER, ModItems.RIBBIT_REEL, ModItems.CYCLONE_CROSSBOW, ModItems.DRAGON_BREATH_CROSSBOW};
        for (class_1792 cb : crossbows) {
            class_5272.method_27879(cb, class_2960.method_60656("pull"), (stack, world, entity, seed) -> {
                if (entity == null) return 0.0F;
                if (class_1764.method_7781(stack)) return 0.0F;
                return (float)(stack.method_7935(entity) - entity.method_6014()) / (float)class_1764.method_7775(stack, entity);
            });
            class_5272.method_27879(cb, class_2960.method_60656("pulling"), (stack, world, entity, seed) -> entity != null && entity.method_6115() && entity.method_6030() == stack && !class_1764.method_7781(stack) ? 1.0F : 0.0F);
            class_5272.method_27879(cb, class_2960.method_60656("charged"), (stack, world, entity, seed) -> class_1764.method_7781(stack) ? 1.0F : 0.0F);
        }

        // Bows get pull and pulling only; no charged predicate is registered for them.
        class_1792[] bows = {ModItems.ENDER_BOW, ModItems.ARTEMIS_BOW, ModItems.EAGLE_BOW, ModItems.PHANTOM_LONGBOW, ModItems.TEMPEST_BOW};
        for (class_1792 bow : bows) {
            class_5272.method_27879(bow, class_2960.method_60656("pull"), (stack, world, entity, seed) -> {
                if (entity == null) return 0.0F;
                // Unlike the crossbow version, pull is 0 unless this stack is the one in use, and
                // the divisor is a fixed 20 with no clamp. A difference of 10 gives 0.5 and 30
                // gives 1.5.
                if (entity.method_6030() != stack) return 0.0F;
                return (float)(stack.method_7935(entity) - entity.method_6014()) / 20.0F;
            });
            class_5272.method_27879(bow, class_2960.method_60656("pulling"), (stack, world, entity, seed) -> entity != null && entity.method_6115() && entity.method_6030() == stack ? 1.0F : 0.0F);
        }

        class_1792[] customSwords = {ModItems.BLIZZARD_SWORD, ModItems.DOMAIN_SWORD, ModItems.EXPLOSION_SWORD, ModItems.FLORENTILO, ModItems.SHADOW_CLONE, ModItems.WIND_BLADE};
        for (class_1792 sword : customSwords) {
            // Blocking and using_item use the same test, 1 only while this exact stack is the item
            // being used, so the two predicates always read the same value.
            class_5272.method_27879(sword, class_2960.method_60656("blocking"), (stack, world, entity, seed) -> entity != null && entity.method_6115() && entity.method_6030() == stack ? 1.0F : 0.0F);
            class_5272.method_27879(sword, class_2960.method_60656("using_item"), (stack, world, entity, seed) -> entity != null && entity.method_6115() && entity.method_6030() == stack ? 1.0F : 0.0F);
        }
    }
}
