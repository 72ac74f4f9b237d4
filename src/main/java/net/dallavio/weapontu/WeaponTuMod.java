/*
 * Connects the mod to the Fabric server lifecycle. On initialization it registers the particle,
 * the network payload types and their receivers, items, entities and per-feature handlers. It then
 * attaches listeners for ticks, damage, death, attacks, item, block and entity use, joins,
 * disconnects, respawns, and server start and stop. Almost every listener only routes the event to
 * a static handler class or to WeaponTuState, which holds shared per-player maps such as
 * COOLDOWNS, SOULBOUND_CACHE, SHADOW_ACTIVE and PRE_DAMAGE_HP. Several Fabric events get more than
 * one listener here, and those run in registration order, so an earlier listener that returns a
 * deciding result hides the event from later ones. The static helpers at the end map WeaponKind to
 * items, replay stored cooldowns, and move soulbound stacks out of a dying player's inventory.
 */
package net.dallavio.weapontu;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.dallavio.weapontu.block.ModBlocks;
import net.dallavio.weapontu.cosmetics.AxolotlSplashEffect;
import net.dallavio.weapontu.cosmetics.BatSwarmEffect;
import net.dallavio.weapontu.cosmetics.BlueRoseGardenEffect;
import net.dallavio.weapontu.cosmetics.BubbleDuckEffect;
import net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect;
import net.dallavio.weapontu.cosmetics.CandyPopEffect;
import net.dallavio.weapontu.cosmetics.DarkSakuraEffect;
import net.dallavio.weapontu.cosmetics.DragonsMawEffect;
import net.dallavio.weapontu.cosmetics.HollowPurpleEffect;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.KingCrimson4Effect;
import net.dallavio.weapontu.cosmetics.NuclearBombEffect;
import net.dallavio.weapontu.cosmetics.SaberAlterEffect;
import net.dallavio.weapontu.cosmetics.SantaGiftEffect;
import net.dallavio.weapontu.cosmetics.SoulReaperEffect;
import net.dallavio.weapontu.cosmetics.TheRingEffect;
import net.dallavio.weapontu.cosmetics.TheSiftEffect;
import net.dallavio.weapontu.cosmetics.TwinBladesEffect;
import net.dallavio.weapontu.cosmetics.VoidDragonEffect;
import net.dallavio.weapontu.cosmetics.WardenRequiemEffect;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.GhastlyMountEntity;
import net.dallavio.weapontu.entity.KillerMountEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.dallavio.weapontu.handler.AiglosHandler;
import net.dallavio.weapontu.handler.AquaStaffHandler;
import net.dallavio.weapontu.handler.ArachneHandler;
import net.dallavio.weapontu.handler.AriesHandler;
import net.dallavio.weapontu.handler.ArmadilloDetonatorHandler;
import net.dallavio.weapontu.handler.ArtemisBowHandler;
import net.dallavio.weapontu.handler.AxolotHelmHandler;
import net.dallavio.weapontu.handler.BeehiveBlasterHandler;
import net.dallavio.weapontu.handler.BlazeRuinHandler;
import net.dallavio.weapontu.handler.BloodRainHandler;
import net.dallavio.weapontu.handler.BotSpawnHandler;
import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.CorruptedCrossbowHandler;
import net.dallavio.weapontu.handler.CrimsonChainswordHandler;
import net.dallavio.weapontu.handler.DeathNoteHandler;
import net.dallavio.weapontu.handler.DragonBreathCrossbowHandler;
import net.dallavio.weapontu.handler.DragonflameHandler;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.EnderBowHandler;
import net.dallavio.weapontu.handler.EvokerWandHandler;
import net.dallavio.weapontu.handler.ExcaliburHandler;
import net.dallavio.weapontu.handler.ExcaliburMorganHandler;
import net.dallavio.weapontu.handler.FlyingSwordsHandler;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.GolemHammerHandler;
import net.dallavio.weapontu.handler.GuardianCannonHandler;
import net.dallavio.weapontu.handler.HornOfWinterHandler;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.IceCastleDomainHandler;
import net.dallavio.weapontu.handler.JimHandler;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.dallavio.weapontu.handler.KimHandler;
import net.dallavio.weapontu.handler.LegendWeaponHandler;
import net.dallavio.weapontu.handler.LichStaffHandler;
import net.dallavio.weapontu.handler.LotusSanctuaryEffect;
import net.dallavio.weapontu.handler.LumberjackHandler;
import net.dallavio.weapontu.handler.MagmaCannonHandler;
import net.dallavio.weapontu.handler.MjolnirHandler;
import net.dallavio.weapontu.handler.NetherArenaHandler;
import net.dallavio.weapontu.handler.PhantomLongbowHandler;
import net.dallavio.weapontu.handler.PufferfishCannonHandler;
import net.dallavio.weapontu.handler.RavagerHornHandler;
import net.dallavio.weapontu.handler.ReaperScytheHandler;
import net.dallavio.weapontu.handler.RibbitReelHandler;
import net.dallavio.weapontu.handler.SakuraHandler;
import net.dallavio.weapontu.handler.ShadowBladeHandler;
import net.dallavio.weapontu.handler.ShadowCloneHandler;
import net.dallavio.weapontu.handler.ShrinkRayHandler;
import net.dallavio.weapontu.handler.SlasherMaskHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.handler.TempestBowHandler;
import net.dallavio.weapontu.handler.VampireHandler;
import net.dallavio.weapontu.handler.VillagerWandHandler;
import net.dallavio.weapontu.handler.VoidStaffHandler;
import net.dallavio.weapontu.handler.WarpickHandler;
import net.dallavio.weapontu.handler.WitherSicklesHandler;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.dallavio.weapontu.network.AquaStaffSyncPayload;
import net.dallavio.weapontu.network.BatSyncPayload;
import net.dallavio.weapontu.network.BladeSyncPayload;
import net.dallavio.weapontu.network.DeathNoteApplyPayload;
import net.dallavio.weapontu.network.DeathNoteGuessPayload;
import net.dallavio.weapontu.network.DeathNoteGuessPromptPayload;
import net.dallavio.weapontu.network.DeathNoteUiPayload;
import net.dallavio.weapontu.network.ElderEyeChannelPayload;
import net.dallavio.weapontu.network.ElderEyePossessSyncPayload;
import net.dallavio.weapontu.network.RibbitJumpPayload;
import net.dallavio.weapontu.network.SakuraSyncPayload;
import net.dallavio.weapontu.network.ShadowSyncPayload;
import net.dallavio.weapontu.network.SyncSkillDurationPayload;
import net.dallavio.weapontu.network.TempleSyncPayload;
import net.dallavio.weapontu.network.WeaponAmmoSyncPayload;
import net.dallavio.weapontu.network.WeaponLeftClickPayload;
import net.dallavio.weapontu.sound.ModSounds;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WeaponTu Fabric Mod — Main Entrypoint
 *
 * Handles weapon item usage interception, soulbound logic,
 * death events, cooldown sync, skill sync, and data persistence.
 */
public final class WeaponTuMod implements ModInitializer {

    /**
     * Namespace for every identifier this class builds: the particle, the cowboy boots speed
     * modifier and the logger name. The recipe lookups on join spell out the same "weapontu"
     * string literally.
     */
    public static final String MOD_ID = "weapontu";
    /**
     * Created when the class loads but only usable once onInitialize has registered it under
     * MOD_ID:magic_water, which is its first step.
     */
    public static final net.minecraft.class_2400 MAGIC_WATER = FabricParticleTypes.simple();
    /**
     * Named after MOD_ID. In this class it only writes the single message at the end of
     * initialization.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    static {
        // Copy the wind blade texture over placeholder textures in the source tree
        try {
            // Runs once when the class is loaded, before onInitialize, on paths relative to the
            // process working directory, so it only finds files when started from a tree that
            // contains src/main/resources. Files.copy is called without a replace option, so
            // chrono_sword.png is deleted first to let the copy succeed. The elytra and warpick
            // copies are made only when their targets are missing. Any exception, including a
            // missing wind_blade.png, is swallowed, and every step after the failing one is
            // skipped.
            File dest = new File("src/main/resources/assets/weapontu/textures/item/chrono_sword.png");
            if (dest.exists()) {
                dest.delete();
            }
            Files.copy(new File("src/main/resources/assets/weapontu/textures/item/wind_blade.png").toPath(),
                    dest.toPath());

            File elytraDir = new File("src/main/resources/assets/weapontu/textures/entity");
            // Creates the entity texture folder so the copy into it has a parent directory. When
            // the folder already exists the call changes nothing.
            elytraDir.mkdirs();
            File elytraDest = new File(elytraDir, "reinforced_elytra.png");
            if (!elytraDest.exists()) {
                Files.copy(new File("src/main/resources/assets/weapontu/textures/item/wind_blade.png").toPath(),
                        elytraDest.toPath());
            }

            File warpickDest = new File("src/main/resources/assets/weapontu/textures/item/warpick.png");
            if (!warpickDest.exists()) {
                Files.copy(new File("src/main/resources/assets/weapontu/textures/item/wind_blade.png").toPath(),
                        warpickDest.toPath());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Registration comes first, then listeners. The order is particle, payload types, sounds and
     * blocks, packet receivers, items, entities, then the feature handlers' own init. The
     * receivers and listeners read ModItems constants only when a packet or event arrives after
     * initialization, so registering items below them is not a problem.
     */
    @Override
    public void onInitialize() {
        // MAGIC_WATER goes into the registry passed as class_7923.field_41180 under the identifier
        // that method_60655 builds from MOD_ID and "magic_water".
        net.minecraft.class_2378.method_10230(net.minecraft.class_7923.field_41180, net.minecraft.class_2960.method_60655(MOD_ID, "magic_water"), MAGIC_WATER);

        // ── Register all networking payload types ──
        PayloadTypeRegistry.playS2C().register(AquaStaffSyncPayload.ID, AquaStaffSyncPayload.CODEC);
        // playS2C types are the payloads the server sends and playC2S types the ones it receives.
        // Every playC2S type here has a matching registerGlobalReceiver below, and all types are
        // registered before those receivers are attached.
        PayloadTypeRegistry.playS2C().register(ShadowSyncPayload.ID, ShadowSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BatSyncPayload.ID, BatSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BladeSyncPayload.ID, BladeSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SakuraSyncPayload.ID, SakuraSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DeathNoteUiPayload.ID, DeathNoteUiPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DeathNoteApplyPayload.ID, DeathNoteApplyPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(DeathNoteGuessPromptPayload.ID, DeathNoteGuessPromptPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DeathNoteGuessPayload.ID, DeathNoteGuessPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WeaponLeftClickPayload.ID, WeaponLeftClickPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RibbitJumpPayload.ID, RibbitJumpPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(WeaponAmmoSyncPayload.ID, WeaponAmmoSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ElderEyeChannelPayload.ID, ElderEyeChannelPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ElderEyePossessSyncPayload.ID, ElderEyePossessSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncSkillDurationPayload.ID, SyncSkillDurationPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TempleSyncPayload.ID, TempleSyncPayload.CODEC);

        // Register custom sounds
        ModSounds.registerSounds();
        // Blocks are initialized here, ahead of ModItems.register further down.
        ModBlocks.init();

        // ── Server-side networking handlers ──
        ServerPlayNetworking.registerGlobalReceiver(DeathNoteApplyPayload.ID, (payload, context) -> {
            // The target name and sneak flag from the packet are handed to
            // DeathNoteHandler.processTargetName as a task on context.server(), not inline in the
            // receiver. Any checks on the name are left to processTargetName.
            context.server().execute(() ->
                DeathNoteHandler.processTargetName(context.player(), payload.targetName(), payload.isSneaking())
            );
        });
        ServerPlayNetworking.registerGlobalReceiver(DeathNoteGuessPayload.ID, (payload, context) -> {
            // Same pattern as the apply receiver: the guess string is forwarded as is to
            // DeathNoteHandler.processGuess through the server executor.
            context.server().execute(() ->
                DeathNoteHandler.processGuess(context.player(), payload.guess())
            );
        });
        ServerPlayNetworking.registerGlobalReceiver(WeaponLeftClickPayload.ID, (payload, context) -> {
            // Each weapon test is its own if, not an else-if, so a player holding two of these
            // items in different hands fires both handlers from one packet. The first seven items
            // are accepted in either the method_6047 stack (the one other listeners store as
            // mainHand) or the method_6079 stack. The Sakura Tessen, Magma Cannon and Guardian
            // Cannon are only checked in method_6047. The whole packet is ignored while
            // method_7325 is true for the sender.
            context.server().execute(() -> {
                net.minecraft.class_3222 player = context.player();
                if (player.method_7325()) return;

                if (player.method_6047().method_31574(ModItems.ARMADILLO_DETONATOR) ||
                        player.method_6079().method_31574(ModItems.ARMADILLO_DETONATOR)) {
                    ArmadilloDetonatorHandler.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.SHRINK_RAY) ||
                        player.method_6079().method_31574(ModItems.SHRINK_RAY)) {
                    ShrinkRayHandler.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.EVOKER_WAND) ||
                        player.method_6079().method_31574(ModItems.EVOKER_WAND)) {
                    EvokerWandHandler.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.ENDER_BOW) ||
                        player.method_6079().method_31574(ModItems.ENDER_BOW)) {
                    EnderBowHandler.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.EAGLE_BOW) ||
                        player.method_6079().method_31574(ModItems.EAGLE_BOW)) {
                    EagleBowItem.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.VOID_STAFF) ||
                        player.method_6079().method_31574(ModItems.VOID_STAFF)) {
                    VoidStaffHandler.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.ARACHNE_SCEPTRE) ||
                        player.method_6079().method_31574(ModItems.ARACHNE_SCEPTRE)) {
                    // For the Arachne Sceptre, method_5715 chooses the branch. When true,
                    // armEmpower is given the current server tick and the player's UUID; otherwise
                    // the click becomes a plain onLeftClickAttack.
                    if (player.method_5715()) {
                        long now = player.method_51469().method_8503().method_3780();
                        ArachneHandler.armEmpower(player, now, player.method_5667());
                    } else {
                        ArachneHandler.onLeftClickAttack(player);
                    }
                }
                if (player.method_6047().method_31574(ModItems.SAKURA_TESSEN)) {
                    SakuraHandler.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.MAGMA_CANNON)) {
                    MagmaCannonHandler.onLeftClick(player);
                }
                if (player.method_6047().method_31574(ModItems.GUARDIAN_CANNON)) {
                    GuardianCannonHandler.onLeftClick(player);
                }
            });
        });
        ServerPlayNetworking.registerGlobalReceiver(RibbitJumpPayload.ID, (payload, context) -> {
            // The leap is only attempted for a sender that is not method_7325 and is method_5805.
            // It is dropped silently when RibbitReelHandler.getLilyPadPos returns null, so a press
            // with no lily pad in reach does nothing.
            context.server().execute(() -> {
                net.minecraft.class_3222 player = context.player();
                if (player.method_7325() || !player.method_5805()) return;
                
                if (player.method_6047().method_31574(ModItems.RIBBIT_REEL) || 
                    player.method_6079().method_31574(ModItems.RIBBIT_REEL)) {
                    net.minecraft.class_2338 lilyPos = RibbitReelHandler.getLilyPadPos(player);
                    if (lilyPos != null) {
                        RibbitReelHandler.triggerLeap(player, lilyPos);
                    }
                }
            });
        });

        // ── Register custom items ──
        ModItems.register();

        // ── Register custom entities ──
        ModEntities.register();
        // Feature handlers that attach their own listeners or hold their own state start up after
        // items and entities are registered.
        WarpickHandler.register();
        LumberjackHandler.register();
        TempestBowHandler.register();
        NetherArenaHandler.init();
        BuddhistTempleHandler.init();
        BlazeRuinHandler.init();

        // ── Register Juggernaut PvP Bot event manager ──
        JuggernautEventManager.registerEvents();

        // ─── Server Tick End ───────────────────────────────────────
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // WeaponTuState.tickServer runs first every tick, ahead of the per-player cooldown
            // overlay pass and the feature ticks below.
            WeaponTuState.tickServer(server);

            // Sync the held weapon's cooldown overlay
            long now = server.method_3780();
            // For each online player, the method_6047 stack decides a WeaponKind. A
            // WeaponTuSwordItem reports its own kind, except KURUMI, which is forced back to null.
            // The Ender Bow only counts in teleport mode. The Void Staff switches on portal mode,
            // and the Vampire Sabre and Dragonflame Catalyst switch on method_5715. Any other item
            // leaves kind null.
            for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
                net.minecraft.class_1799 stack = player.method_6047();
                WeaponKind kind = null;
                net.minecraft.class_1792 heldItem = stack.method_7909();
                if (heldItem instanceof WeaponTuSwordItem sword) {
                    kind = sword.getWeaponKind();
                    if (kind == WeaponKind.KURUMI) {
                        kind = null;
                    }
                } else if (stack.method_31574(ModItems.ENDER_BOW)) {
                    if (EnderBowHandler.isTeleportMode(player)) {
                        kind = WeaponKind.ENDER_BOW;
                    }
                } else if (stack.method_31574(ModItems.VOID_STAFF)) {
                    kind = VoidStaffHandler.isPortalMode(player) ? WeaponKind.VOID_STAFF_PORTAL : WeaponKind.VOID_STAFF_BULLET;
                } else if (stack.method_31574(ModItems.VAMPIRE_SABRE)) {
                    kind = player.method_5715() ? WeaponKind.VAMPIRE_BAT : WeaponKind.VAMPIRE_EMPOWER;
                } else if (stack.method_31574(ModItems.DRAGONFLAME_CATALYST)) {
                    kind = player.method_5715() ? WeaponKind.DRAGON_CRYSTAL : WeaponKind.DRAGON_BREATH;
                }
                
                // Only the Ender Bow and the two Void Staff kinds push an overlay every tick.
                // remaining is expire minus now, or zero when there is no entry or it has passed.
                // Example: expire 1300 at now 1250 gives 50; at now 1300 or later it gives 0.
                if (kind != null) {
                    Map<WeaponKind, Long> cds = WeaponTuState.COOLDOWNS.get(player.method_5667());
                    Long expire = cds != null ? cds.get(kind) : null;

                    if (kind == WeaponKind.ENDER_BOW || kind == WeaponKind.VOID_STAFF_BULLET || kind == WeaponKind.VOID_STAFF_PORTAL) {
                        int remaining = (expire == null || now >= expire) ? 0 : (int) (expire - now);
                        player.method_7357().method_7906(stack.method_7909(), remaining);
                    }
                } else if (stack.method_31574(ModItems.ENDER_BOW)) {
                    player.method_7357().method_7906(ModItems.ENDER_BOW, 0);
                }
                
                // Update Cowboy Boots Horse Speed
                net.minecraft.class_1297 vehicle = player.method_5854();
                // Matches the horse's speed attribute to the rider's boots each tick. The modifier
                // is found by its fixed identifier, so it is added at most once (0.15, operation
                // field_6328) and removed only when present. Nothing happens when method_5996
                // returns no attribute.
                if (vehicle instanceof net.minecraft.class_1496 horse) {
                    boolean wearingBoots = player.method_6118(net.minecraft.class_1304.field_6166).method_31574(ModItems.COWBOY_BOOTS);
                    net.minecraft.class_1324 speedAttr = horse.method_5996(net.minecraft.class_5134.field_23719);
                    if (speedAttr != null) {
                        net.minecraft.class_2960 cowboyModId = net.minecraft.class_2960.method_60655(MOD_ID, "cowboy_boots_speed");
                        boolean hasMod = speedAttr.method_6199(cowboyModId) != null;
                        
                        if (wearingBoots && !hasMod) {
                            speedAttr.method_26835(new net.minecraft.class_1322(cowboyModId, 0.15, net.minecraft.class_1322.class_1323.field_6328));
                        } else if (!wearingBoots && hasMod) {
                            speedAttr.method_6200(cowboyModId);
                        }
                    }
                }
            }

            // ─── Tick dedicated systems ──────────────────────────────────
            DragonflameHandler.tick(server);
            // Feature ticks always run in this fixed order after the overlay pass.
            // ExcaliburMorganHandler's charging pass runs before its display pass, and
            // ArachneHandler's throw pass before its cleanup pass.
            VampireHandler.tick(server);
            ExcaliburMorganHandler.tickCharging(server);
            ExcaliburMorganHandler.tickDisplays(server);
            ExcaliburHandler.tick(server);
            SakuraHandler.tickBlades(server);
            EvokerWandHandler.tick(server);
            HornOfWinterHandler.tick(server);
            RavagerHornHandler.tick(server);
            JimHandler.tick(server);
            KimHandler.tick(server);
            LegendWeaponHandler.tick(server);
            GolemHammerHandler.tick(server);
            RibbitReelHandler.tick(server);
            ShadowBladeHandler.tick(server);
            DeathNoteHandler.tick(server);
            AiglosHandler.tick(server);
            CrimsonChainswordHandler.tick(server);
            PufferfishCannonHandler.tick(server);
            GuardianCannonHandler.tick(server);
            ArtemisBowHandler.tick(server);
            BeehiveBlasterHandler.tickCleanup(server);
            ArachneHandler.tickThrow(server);
            ArachneHandler.tickCleanup(server);
            AriesHandler.tick(server);
            BloodRainHandler.tick(server);
            FlyingSwordsHandler.tick(server);
            DragonBreathCrossbowHandler.tick(server);
        });

        // ─── Server Stopping ───────────────────────────────────────
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // This stopping listener resets the Juggernaut event and bots, restores every cosmetic
            // effect and tears down wand, fountain, lich ball, flying sword, lotus and ice castle
            // state. serverInstance is cleared only after all of those calls. The second
            // SERVER_STOPPING listener near the end, which saves cooldowns, is registered later
            // and so runs after this one.
            JuggernautEventManager.reset();
            BotSpawnHandler.reset();
            WardenRequiemEffect.restoreAll();
            KingCrimson4Effect.restoreAll();
            SoulReaperEffect.restoreAll();
            BatSwarmEffect.cleanupAll();
            SaberAlterEffect.restoreAll();
            DarkSakuraEffect.restoreAll();
            VoidDragonEffect.restoreAll();
            DragonsMawEffect.restoreAll();
            TwinBladesEffect.restoreAll();
            BlueRoseGardenEffect.restoreAll();
            TheRingEffect.restoreAll();
            NuclearBombEffect.restoreAll();
            TheSiftEffect.restoreAll();
            EvokerWandHandler.cleanupAll();
            net.dallavio.weapontu.handler.DragonflameHandler.clearServerState();
            net.dallavio.weapontu.handler.FountainOfYouthHandler.cleanupAll();
            net.dallavio.weapontu.handler.LichStaffHandler.clearServerState();
            FlyingSwordsHandler.ACTIVE_TASKS.keySet().forEach(FlyingSwordsHandler::reset);
            CompassionLotusItem.cleanupAll();
            IceCastleDomainHandler.stopAll();
            WeaponTuState.serverInstance = null;
        });

        // ─── Entity Load (despawn ghost entities) ─────
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // An entity whose UUID is in GHOST_ENTITIES_TO_KILL is removed with method_31472 as
            // soon as it loads. Its UUID is then dropped from the set so this fires once per UUID,
            // and method_80 is called on the server's WeaponTuSavedData after the set changes.
            if (WeaponTuState.GHOST_ENTITIES_TO_KILL.contains(entity.method_5667())) {
                entity.method_31472();
                WeaponTuState.GHOST_ENTITIES_TO_KILL.remove(entity.method_5667());
                WeaponTuSavedData.getServerState(world.method_8503()).method_80();
            }
            // A class_8113.class_8115 entity tagged "ice_castle_domain" that
            // IceCastleDomainHandler.isOwned does not recognise is removed on load, so only
            // domains with a live owner record stay in the world.
            if (entity instanceof net.minecraft.class_8113.class_8115 && entity.method_5752().contains("ice_castle_domain")) {
                if (!IceCastleDomainHandler.isOwned(entity.method_5667())) {
                    entity.method_31472();
                }
            }

            // ── Juggernaut event: crash-resume ──
            if (entity instanceof CompanionEntity bot && bot.method_5752().contains("juggernaut_bot")) {
                // resumeAfterRestart can also be reached from SERVER_STARTED when saved data says
                // the event is running. This check only resumes while the manager's state is not
                // RUNNING.
                if (bot.method_5805() && net.dallavio.weapontu.handler.JuggernautEventManager.getState()
                        != net.dallavio.weapontu.handler.JuggernautEventManager.State.RUNNING) {
                    // Bot survived a server restart — resume the event
                    net.dallavio.weapontu.handler.JuggernautEventManager.resumeAfterRestart(world.method_8503());
                }
            }

            // ── Slasher Mask: notify the handler when a living killer mount loads ──
            if (entity instanceof KillerMountEntity killer) {
                // Only killer mounts that are still method_5805 when loaded are reported to
                // SlasherMaskHandler.
                if (killer.method_5805()) {
                    SlasherMaskHandler.onKillerLoaded(killer, world);
                }
            }
        });

        // ─── Attack Entity Cooldown ─────────────────────────────────
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Any attack by a player with an active shadow clone ends the clone first. This
            // happens whether or not the attack is then refused below or by the second attack
            // listener.
            if (player instanceof net.minecraft.class_3222 serverPlayer && ShadowCloneHandler.isShadowActive(serverPlayer)) {
                ShadowCloneHandler.endShadow(serverPlayer);
            }
            if (!world.field_9236 && player instanceof net.minecraft.class_3222 attackingPlayer) {
                if (entity instanceof net.minecraft.class_1309 livingTarget) {
                    net.minecraft.class_1799 stack = attackingPlayer.method_6047();

                    // Hitting while the REAPER_SCYTHE cooldown is running replaces the normal hit
                    // with ReaperScytheHandler.onCooldownHit. The listener then returns field_5814
                    // rather than the field_5811 continue value, so the second
                    // AttackEntityCallback listener further down never sees this hit.
                    if (stack.method_31574(ModItems.REAPER_SCYTHE)) {
                        long now = attackingPlayer.method_51469().method_8503().method_3780();
                        if (WeaponTuState.isOnCooldown(attackingPlayer, WeaponKind.REAPER_SCYTHE, now)) {
                            ReaperScytheHandler.onCooldownHit(attackingPlayer, livingTarget);
                            return net.minecraft.class_1269.field_5814;
                        }
                    }
                }
            }
            // field_5811 lets later AttackEntityCallback listeners and the normal attack handling
            // proceed.
            return net.minecraft.class_1269.field_5811;
        });

        // ─── Use Item Callback ─────────────────────────────────────
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Elder Eye lock: while the caster is possessing, using an item that names an
            // equipment slot (a class_1738 or a class_5151) is refused, so armor cannot be put on
            // mid-possession.
            net.minecraft.class_1799 stack = player.method_5998(hand);
            
            // Elder Eye: block equipping armor while possessing
            if (!world.method_8608() && player instanceof net.minecraft.class_3222 serverPlayer) {
                if (ElderEyeOfPossessionHandler.isCasterPossessing(serverPlayer.method_5667())) {
                    // intercept if they try to swap/equip an armor item
                    net.minecraft.class_1304 slot = null;
                    net.minecraft.class_1792 heldItem = stack.method_7909();
                    if (heldItem instanceof net.minecraft.class_1738 armorItem) {
                        slot = armorItem.method_7685();
                    } else if (stack.method_7909() instanceof net.minecraft.class_5151 equipment) {
                        slot = equipment.method_7685();
                    }

                    if (slot != null) {
                        boolean isMob = ElderEyeOfPossessionHandler.isPossessingMob(serverPlayer.method_5667());
                        // Possessing a mob only locks the field_6169 slot. Possessing anything
                        // else locks every slot whose method_5925 is field_6178. In both cases
                        // method_22431 is returned with the untouched stack.
                        if (isMob) {
                            if (slot == net.minecraft.class_1304.field_6169) { // head slot is locked
                                return net.minecraft.class_1271.method_22431(stack);
                            }
                        } else {
                            if (slot.method_5925() == net.minecraft.class_1304.class_1305.field_6178) { // armor slots are locked
                                return net.minecraft.class_1271.method_22431(stack);
                            }
                        }
                    }
                }
            }

            // These three items go through WeaponTuState.useItem on the server, with
            // EXCALIBUR_MORGAN as the kind for that sword and null for the other two. method_22427
            // is returned on both sides, so neither the item's own use method nor any later
            // UseItemCallback listener runs for them.
            if (stack.method_31574(ModItems.VAMPIRE_SABRE) || stack.method_31574(ModItems.DRAGONFLAME_CATALYST) || stack.method_31574(ModItems.EXCALIBUR_MORGAN)) {
                if (!world.method_8608() && player instanceof net.minecraft.class_3222 serverPlayer) {
                    net.minecraft.class_1799 mainStack = player.method_5998(hand);
                    WeaponKind kind = mainStack.method_31574(ModItems.EXCALIBUR_MORGAN) ? WeaponKind.EXCALIBUR_MORGAN : null;
                    WeaponTuState.useItem(serverPlayer, mainStack, kind);
                }
                return net.minecraft.class_1271.method_22427(stack);
            }

            // A chrono_sword use while its recording runs rewinds at once (WeaponTuState.useItem).
            // It is routed here because activation put the sword on cooldown, which the item's
            // own method_7836 (and the game before calling it) refuses.
            if (stack.method_31574(ModItems.CHRONO_SWORD) && !world.method_8608() && player instanceof net.minecraft.class_3222 serverPlayer
                    && WeaponTuState.CHRONO_STATES.containsKey(player.method_5667())) {
                WeaponTuState.useItem(serverPlayer, stack, WeaponKind.CHRONO);
                return net.minecraft.class_1271.method_22427(stack);
            }

            // For these four items the item's own method_7836 is called inside the callback, and
            // its outcome becomes the event's result. When the action result passes method_23665
            // it is rewrapped with method_22427 around the returned stack. Otherwise it is passed
            // back unchanged, instead of falling through with method_22430 like other items.
            if (stack.method_31574(ModItems.POSEIDON_TRIDENT) || stack.method_31574(ModItems.TEMPEST_BOW) || stack.method_31574(ModItems.PHANTOM_LONGBOW) || stack.method_31574(ModItems.ARACHNE_SCEPTRE)) {
                net.minecraft.class_1271<net.minecraft.class_1799> res = stack.method_7909().method_7836(world, player, hand);
                if (res.method_5467().method_23665()) {
                    return net.minecraft.class_1271.method_22427(res.method_5466());
                }
                return res;
            }
            return net.minecraft.class_1271.method_22430(stack);
        });

        // ─── Kill hooks ────────────────────────────────────────────
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((world, entity, killedEntity) -> {
            // Any kill by a player ends an active shadow clone. Kills while holding the Crimson
            // Chainsword are reported to its handler with the victim. A second
            // AFTER_KILLED_OTHER_ENTITY listener further down handles drops.
            if (entity instanceof net.minecraft.class_3222 serverPlayer) {
                // Cancel shadow clone if active
                if (ShadowCloneHandler.isShadowActive(serverPlayer)) {
                    ShadowCloneHandler.endShadow(serverPlayer);
                }

                // ── Crimson Chainsword kill hook ──
                if (serverPlayer.method_6047().method_31574(ModItems.CRIMSON_CHAINSWORD)) {
                    CrimsonChainswordHandler.onKill(serverPlayer, killedEntity);
                }
            }
        });

        // ─── Entity Death ──────────────────────────────────────────
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Ticks are read from the server only when the world is a class_3218. Otherwise the
            // horse and ravager handlers receive 0 as the time.
            net.minecraft.class_1937 entityWorld = entity.method_37908();
            long now = (entityWorld instanceof net.minecraft.class_3218)
                    ? ((net.minecraft.class_3218) entityWorld).method_8503().method_3780()
                    : 0L;

            // Horse death — unregister from HornOfWinterHandler
            if (entity instanceof net.minecraft.class_1498) {
                // The owner is read before onHorseDied removes it from the map, so an online
                // owner gets the chat message and the 6000 cooldown on HORN_OF_WINTER.
                UUID horseId = entity.method_5667();
                if (HornOfWinterHandler.HORSE_OWNER_MAP.containsKey(horseId)) {
                    UUID ownerId = HornOfWinterHandler.HORSE_OWNER_MAP.get(horseId);
                    HornOfWinterHandler.onHorseDied(horseId, now);
                    if (ownerId != null) {
                        net.minecraft.class_1937 horseWorld = entity.method_37908();
                        if (horseWorld instanceof net.minecraft.class_3218) {
                            net.minecraft.class_3222 owner = ((net.minecraft.class_3218) horseWorld).method_8503().method_3760().method_14602(ownerId);
                            if (owner != null) {
                                owner.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.horn.horsedied", 300), false);
                                owner.method_7357().method_7906(ModItems.HORN_OF_WINTER, 6000);
                            }
                        }
                    }
                }
            }

            // Ravager death — unregister from RavagerHornHandler
            if (entity instanceof net.minecraft.class_1584) {
                // Unlike the horse branch, ownerId is read before onRavagerDied, so the death
                // message does not depend on what that call does to RAVAGER_OWNER_MAP.
                UUID ravId = entity.method_5667();
                if (RavagerHornHandler.RAVAGER_OWNER_MAP.containsKey(ravId)) {
                    UUID ownerId = RavagerHornHandler.RAVAGER_OWNER_MAP.get(ravId);
                    RavagerHornHandler.onRavagerDied(ravId, now);
                    if (ownerId != null) {
                        net.minecraft.class_1937 ravagerWorld = entity.method_37908();
                        if (ravagerWorld instanceof net.minecraft.class_3218) {
                            net.minecraft.class_3222 owner = ((net.minecraft.class_3218) ravagerWorld).method_8503().method_3760().method_14602(ownerId);
                            if (owner != null) {
                                owner.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.ravager_horn.died"), false);
                            }
                        }
                    }
                }
            }

            // Cannon pufferfish — forget its owner and clear its dropped fish
            if (PufferfishCannonHandler.isCannonAlly(entity)) {
                PufferfishCannonHandler.clearDroppedLoot(entity);
            }

            // ── Elder Guardian drops an Elder Eye on death ──
            if (entity instanceof net.minecraft.class_1550) {
                // Every class_1550 death in a class_3218 spawns one ELDER_EYE item entity at the
                // death position, whatever killed it and on top of its normal drops.
                net.minecraft.class_1937 mobWorld = entity.method_37908();
                if (mobWorld instanceof net.minecraft.class_3218 serverWorld) {
                    serverWorld.method_8649(new net.minecraft.class_1542(serverWorld, entity.method_23317(), entity.method_23318(), entity.method_23321(), new net.minecraft.class_1799(ModItems.ELDER_EYE)));
                }
            }

            // ── 5% Spider Silk Sac drop ──
            if (entity instanceof net.minecraft.class_1549) {
                net.minecraft.class_1937 spiderWorld = entity.method_37908();
                if (spiderWorld instanceof net.minecraft.class_3218 serverWorld) {
                    // Skip Arachne spiders
                    if (!ArachneHandler.isArachneSpider(entity.method_5667()) && serverWorld.method_8409().method_43057() < 0.05f) {
                        serverWorld.method_8649(new net.minecraft.class_1542(serverWorld, entity.method_23317(), entity.method_23318(), entity.method_23321(), new net.minecraft.class_1799(ModItems.SPIDER_SILK_SAC)));
                    }
                }
            }

            // ── Player death ──
            if (entity instanceof net.minecraft.class_3222 player) {
                // Juggernaut PvP Bot event — player died during event
                JuggernautEventManager.onPlayerDeath(player);

                // JuggernautEventManager hears about every player death. Kill effects only play
                // when method_5529 of the source is itself a player, so mob and environmental
                // deaths get none.
                net.minecraft.class_1297 sourceEntity = source.method_5529();
                if (sourceEntity instanceof net.minecraft.class_3222 killer) {
                    net.minecraft.class_1937 killWorld = entity.method_37908();
                    if (killWorld instanceof net.minecraft.class_3218) {
                        KillEffectManager.onKill(killer, player, (net.minecraft.class_3218) killWorld);
                    }
                }
            } else if (entity instanceof net.dallavio.weapontu.entity.CompanionEntity bot) {
                // Companion bots killed by a player get the same kill effect as players. A bot is
                // never also a class_3222, so the two branches cannot both run.
                net.minecraft.class_1297 sourceEntity = source.method_5529();
                if (sourceEntity instanceof net.minecraft.class_3222 killer) {
                    net.minecraft.class_1937 killWorld = entity.method_37908();
                    if (killWorld instanceof net.minecraft.class_3218) {
                        KillEffectManager.onKill(killer, bot, (net.minecraft.class_3218) killWorld);
                    }
                }
            }
        });

        // ─── Allow Death (possession, soulbound caching, death cancels) ───
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {
            // A possessing caster's death is always cancelled. Health is set to 1.0, method_6012
            // is called, and the handler decides what follows; nothing else in this listener runs.
            if (entity instanceof net.minecraft.class_3222 player && ElderEyeOfPossessionHandler.isCasterPossessing(player.method_5667())) {
                // A possessing caster cannot die; hand off to the possession handler
                player.method_6033(1.0f);
                player.method_6012();
                ElderEyeOfPossessionHandler.onCasterFatalDamage(player);
                return false;
            }

            // This damage type always kills; soulbound items are still cached
            if (damageSource.method_49708(net.minecraft.class_8111.field_42347)) {
                if (entity instanceof net.minecraft.class_3222 soulPlayer) {
                    collectAndCacheSoulboundItems(soulPlayer);
                }
                // Returning true here skips every later check in this listener, so the Chrono,
                // Buddha, necro-minion and Axolotl Boots saves can never cancel this damage type.
                return true;
            }

            // AquaStaffHandler gets method_5529 as the attacker, or method_5526 when that is null,
            // so damage with no attacking entity still reports its direct source.
            AquaStaffHandler.onDamage(damageSource.method_5529() != null ? damageSource.method_5529() : damageSource.method_5526(), entity, damageAmount);

            // ── Sakura Tessen melee tracking ──
            net.minecraft.class_1297 deathAttacker = damageSource.method_5529() != null ? damageSource.method_5529() : damageSource.method_5526();
            // Sakura hits only count against a target that is not the player, not method_5722 with
            // the player, and not an allied player. The direct source must be the player or null,
            // which excludes projectiles the player fired.
            if (deathAttacker instanceof net.minecraft.class_3222 sakuraPlayer
                    && entity != sakuraPlayer && !entity.method_5722(sakuraPlayer)) {
                if (!(entity instanceof net.minecraft.class_3222 victimPlayer
                        && net.dallavio.weapontu.handler.TeamHandler.areAllies(sakuraPlayer.method_5667(), victimPlayer.method_5667()))) {
                    if (sakuraPlayer.method_6047().method_31574(ModItems.SAKURA_TESSEN)
                            && (damageSource.method_5526() == sakuraPlayer || damageSource.method_5526() == null)) {
                        // A lethal hit below 1.0 still counts as 1.0. For example, damageAmount
                        // 0.4 reports 1.0 and damageAmount 6.5 reports 6.5.
                        float actualDmg = Math.max(1.0f, damageAmount);
                        SakuraHandler.onMeleeDamage(sakuraPlayer, entity, actualDmg);
                    }
                }
            }

            // Aqua minions have every class_1304 slot set to the empty stack before death goes
            // ahead, so nothing they carried is left on them when they die.
            if (entity instanceof net.minecraft.class_1309 living && AquaStaffHandler.isAquaMinion(living.method_5667())) {
                for (net.minecraft.class_1304 slot : net.minecraft.class_1304.values()) {
                    living.method_5673(slot, net.minecraft.class_1799.field_8037);
                }
            }

            // A necro minion holding the CHRONO_SWORD is healed to method_6063 and sent status
            // byte 35. Its sword is then removed from method_6047, so this save works once per
            // sword.
            if (entity instanceof net.dallavio.weapontu.entity.CompanionEntity necroMinion && net.dallavio.weapontu.handler.NecroHandler.isNecroMinion(necroMinion)) {
                if (necroMinion.method_6047().method_31574(ModItems.CHRONO_SWORD)) {
                    necroMinion.method_6033(necroMinion.method_6063());
                    necroMinion.method_6012();
                    necroMinion.method_37908().method_8421(necroMinion, (byte) 35);
                    necroMinion.method_6122(net.minecraft.class_1268.field_5808, net.minecraft.class_1799.field_8037);
                    return false;
                }
                // Axolotl Boots save a necro minion at most once per 2400-tick window, tracked in
                // ZOMBIE_AXOLOTL_CD. Example: a save at tick 1000 means a death at 3000 (2000
                // later) proceeds, while one at 3400 is saved again. Returning true inside the
                // window also skips the Buddha check below.
                if (necroMinion.method_6118(net.minecraft.class_1304.field_6166).method_31574(ModItems.AXOLOTL_BOOTS)) {
                    long now = necroMinion.method_5682().method_3780();
                    Long lastTrigger = WeaponTuState.ZOMBIE_AXOLOTL_CD.get(necroMinion.method_5667());
                    if (lastTrigger != null && now - lastTrigger < 2400L) return true;
                    
                    WeaponTuState.ZOMBIE_AXOLOTL_CD.put(necroMinion.method_5667(), now);
                    necroMinion.method_6033(necroMinion.method_6063());
                    necroMinion.method_6012();
                    net.minecraft.class_1937 necroWorld = necroMinion.method_37908();
                    if (necroWorld instanceof net.minecraft.class_3218) {
                        ((net.minecraft.class_3218) necroWorld).method_14199(net.minecraft.class_2398.field_17430, necroMinion.method_23317(), necroMinion.method_23318(), necroMinion.method_23321(), 20, 0.5D, 0.5D, 0.5D, 0.1D);
                    }
                    return false;
                }
            }

            // ── Buddha resurrection for bots ──
            if (entity instanceof net.dallavio.weapontu.entity.CompanionEntity bot) {
                // A bot killed by a player can be saved by
                // BuddhaResurrectionEffect.tryBuddhaSaveBot; deaths from other sources never reach
                // it.
                net.minecraft.class_1297 sourceEntity = damageSource.method_5529();
                if (sourceEntity instanceof net.minecraft.class_3222 killer) {
                    if (BuddhaResurrectionEffect.tryBuddhaSaveBot(killer, bot)) {
                        return false; // Buddha saved the bot!
                    }
                }
            }

            // For players, the Chrono cancel is tried first, then the Buddha save, and soulbound
            // items are moved into the cache only if neither cancelled the death. A saved player
            // therefore keeps their inventory untouched.
            if (entity instanceof net.minecraft.class_3222 player) {
                // ── Chrono Sword Temporal Cancellation ──
                if (net.dallavio.weapontu.WeaponTuState.tryChronoDeathCancel(player)) {
                    return false;
                }

                // ── Buddha Resurrection Effect ──
                net.minecraft.class_1297 sourceEntity = damageSource.method_5529();
                if (sourceEntity instanceof net.minecraft.class_3222 killer) {
                    if (BuddhaResurrectionEffect.tryBuddhaSave(killer, player)) {
                        return false; // Buddha intervened, so DON'T cache items and return false
                    }
                }

                collectAndCacheSoulboundItems(player);
            }
            return true;
        });

        // ── Restore Soulbound Items on respawn ──
        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            // Only the death-respawn copy (alive false) is handled. Copies where the player stays
            // alive keep their items through the normal copy.
            if (!alive) {
                // Drop the real offhand chakram / sickle that was stored away
                net.minecraft.class_1799 storedChakram = FreezingChakramHandler.STORED_OFFHAND.remove(oldPlayer.method_5667());
                if (storedChakram != null && !storedChakram.method_7960() && !FreezingChakramHandler.isFakeChakram(storedChakram)) {
                    oldPlayer.method_7329(storedChakram, true, false);
                }
                net.minecraft.class_1799 storedSickle = WitherSicklesHandler.STORED_OFFHAND.remove(oldPlayer.method_5667());
                if (storedSickle != null && !storedSickle.method_7960() && !WitherSicklesHandler.isFakeSickle(storedSickle)) {
                    oldPlayer.method_7329(storedSickle, true, false);
                }

                // The cached list is removed before it is inserted, so each death's soulbound
                // stacks are restored once. safeInsertOrDisplaceForSoulbound decides where each
                // stack goes in the new inventory.
                List<net.minecraft.class_1799> saved = WeaponTuState.SOULBOUND_CACHE.remove(newPlayer.method_5667());
                if (saved != null) {
                    for (net.minecraft.class_1799 stack : saved) {
                        WeaponTuState.safeInsertOrDisplaceForSoulbound(newPlayer, stack);
                    }
                }

                // Carry the max health base value over to the respawned player
                net.minecraft.class_1324 oldMaxHealth = oldPlayer.method_5996(net.minecraft.class_5134.field_23716);
                // The new player's max-health attribute takes the old player's base value, then
                // health is filled to method_6063, so a respawn does not reset a raised or lowered
                // base.
                net.minecraft.class_1324 newMaxHealth = newPlayer.method_5996(net.minecraft.class_5134.field_23716);
                if (oldMaxHealth != null && newMaxHealth != null) {
                    newMaxHealth.method_6192(oldMaxHealth.method_6201());
                    newPlayer.method_6033(newPlayer.method_6063());
                }
            }
        });

        // ─── After Damage ──────────────────────────────────────────
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageDealt, damageTaken, blocked) -> {
            // Every damage event reaches WeaponTuState.onIncomingDamage with the attacker and the
            // damage actually taken, before any weapon-specific hook below.
            WeaponTuState.onIncomingDamage(entity, source.method_5529(), damageTaken);
            AquaStaffHandler.onDamage(source.method_5529() != null ? source.method_5529() : source.method_5526(), entity, damageTaken);

            // ── Juggernaut bot combo: trap the victim's feet ──
            if (entity instanceof net.minecraft.class_3222 victim) {
                // The combo fires for a player hit by a ready Juggernaut bot. It needs a direct
                // source that is not a class_1676 and a method_5858 value of at most 16.0 to the
                // victim. It then marks the combo used and sets the bot's timer to 400.
                net.minecraft.class_1297 sourceEntity = source.method_5529();
                if (sourceEntity instanceof CompanionEntity bot && bot.method_5752().contains("juggernaut_bot")
                        && bot.juggComboReady && !(source.method_5526() instanceof net.minecraft.class_1676)
                        && bot.method_5858(victim) <= 16.0) {
                    bot.juggComboReady = false;
                    bot.juggComboTimer = 400;
                    net.minecraft.class_1937 victimWorld = victim.method_37908();
                    if (victimWorld instanceof net.minecraft.class_3218 serverWorld) {
                        net.minecraft.class_2338 feet = victim.method_24515();
                        net.minecraft.class_2680 feetState = serverWorld.method_8320(feet);
                        if (feetState.method_26215() || feetState.method_45474()) {
                            // The victim's foot block is replaced only when method_26215 or
                            // method_45474 holds for it. A fresh Random picks between field_10164
                            // and field_10343 with even odds, and the matching sound plays.
                            boolean useLava = new Random().nextBoolean();
                            serverWorld.method_8501(feet, useLava
                                    ? net.minecraft.class_2246.field_10164.method_9564()
                                    : net.minecraft.class_2246.field_10343.method_9564());
                            serverWorld.method_8396(null, feet, useLava ? net.minecraft.class_3417.field_15010 : net.minecraft.class_3417.field_50093,
                                    net.minecraft.class_3419.field_15251, 1.0f, 1.0f);
                        }
                    }
                }
            }

            // ── Tagged arrow hit hooks ──
            net.minecraft.class_1297 directEntity = source.method_5526();
            // The four arrow tags are tested independently, so an arrow with several tags triggers
            // each matching handler. Only the Artemis hook requires the shooter to be a player.
            // The hooks get the victim's world cast to class_3218, except the Tempest hook, which
            // takes the shooter's world and only draws its random from it.
            if (directEntity instanceof net.minecraft.class_1665 arrow) {
                net.minecraft.class_1297 shooterEntity = source.method_5529();
                if (shooterEntity instanceof net.minecraft.class_1309 shooter) {
                    if (arrow.method_5752().contains("phantom_longbow_processed")) {
                        PhantomLongbowHandler.onArrowHitEntity((net.minecraft.class_3218) entity.method_37908(), shooter, entity);
                    }
                    if (arrow.method_5752().contains("artemis_bow_processed") && shooter instanceof net.minecraft.class_3222 shooterPlayer) {
                        ArtemisBowHandler.onArrowHitEntity((net.minecraft.class_3218) entity.method_37908(), shooterPlayer, entity);
                    }
                    if (arrow.method_5752().contains("corrupted_arrow")) {
                        CorruptedCrossbowHandler.onArrowHitEntity((net.minecraft.class_3218) entity.method_37908(), shooter, entity, arrow);
                    }
                    if (arrow.method_5752().contains("tempest_barrage_arrow")) {
                        TempestBowHandler.onArrowHitEntity((net.minecraft.class_3218) shooter.method_37908(), shooter, entity, arrow);
                    }
                }
            }

            // ── Sakura Tessen melee tracking ──
            if (source.method_5529() instanceof net.minecraft.class_3222 sakuraPlayer
                    && sakuraPlayer.method_6047().method_31574(ModItems.SAKURA_TESSEN)
                    && source.method_5526() == sakuraPlayer) {
                // The same Sakura tracking as in ALLOW_DEATH, here with damageTaken and only when
                // the direct source is the player, with the 1.0 floor again.
                float actualDmg = Math.max(1.0f, damageTaken);
                SakuraHandler.onMeleeDamage(sakuraPlayer, entity, actualDmg);
            }

            // ── Mjolnir melee hit ──
            if (source.method_5529() instanceof net.minecraft.class_1309 mjolnirAttacker
                    && !mjolnirAttacker.method_5752().contains("shadow_clone_decoy")
                    && mjolnirAttacker.method_6047().method_31574(ModItems.MJOLNIR)
                    && source.method_5526() == mjolnirAttacker
                    && !source.method_48789(net.minecraft.class_8103.field_42241)) {
                // Mjolnir melee is counted for any living attacker, not only players. Decoys
                // tagged "shadow_clone_decoy", hits whose direct source is not the attacker, and
                // sources tagged field_42241 are excluded.
                MjolnirHandler.onMeleeHit(mjolnirAttacker, entity);
            }

            // ── Ranged damage indicator ──
            if (WeaponTuState.rangedDamageIndicatorEnabled) {
                // The player to notify is chosen in priority order: a player attacker, then
                // WeaponTuState.CURRENT_NOTIFY_ATTACKER, then the owner of an attacking pufferfish
                // or guardian from the cannon handlers. Owners not online leave it null.
                net.minecraft.class_3222 notifyPlayer = null;
                if (source.method_5529() instanceof net.minecraft.class_3222 sourcePlayer) {
                    notifyPlayer = sourcePlayer;
                } else if (WeaponTuState.CURRENT_NOTIFY_ATTACKER != null) {
                    notifyPlayer = WeaponTuState.CURRENT_NOTIFY_ATTACKER;
                } else if (source.method_5529() instanceof net.minecraft.class_1454 pufferfish) {
                    UUID ownerId = PufferfishCannonHandler.getOwnerId(pufferfish.method_5667());
                    if (ownerId != null && entity.method_37908().method_8503() != null) {
                        notifyPlayer = entity.method_37908().method_8503().method_3760().method_14602(ownerId);
                    }
                } else if (source.method_5529() instanceof net.minecraft.class_1577 guardian) {
                    UUID ownerId = GuardianCannonHandler.getOwnerId(guardian.method_5667());
                    if (ownerId != null && entity.method_37908().method_8503() != null) {
                        notifyPlayer = entity.method_37908().method_8503().method_3760().method_14602(ownerId);
                    }
                }

                // No notice goes to the victim itself, to an entity method_5722 with the notified
                // player, or when the victim is an allied player.
                if (notifyPlayer != null && notifyPlayer != entity && !entity.method_5722(notifyPlayer)
                        && !(entity instanceof net.minecraft.class_3222 victimPlayer
                            && TeamHandler.areAllies(notifyPlayer.method_5667(), victimPlayer.method_5667()))) {
                    // Point-blank melee is not reported. A hit qualifies when it is flagged
                    // custom, comes through something other than the player, carries either damage
                    // tag, or has method_5858 above 25.0 (for example 36.0 qualifies, 16.0 does
                    // not).
                    boolean isRangedOrCustom = WeaponTuState.CURRENT_ATTACK_IS_CUSTOM_NOTIFY
                            || source.method_5526() != notifyPlayer
                            || source.method_48789(net.minecraft.class_8103.field_42249)
                            || source.method_48789(net.minecraft.class_8103.field_42241)
                            || notifyPlayer.method_5858(entity) > 25.0;
                    if (isRangedOrCustom) {
                        // oldHp comes from the PRE_DAMAGE_HP snapshot taken in ALLOW_DAMAGE, or
                        // else from current health plus damageTaken. Example: snapshot 20.0 and
                        // current sum 14.0 give 6.0 damage shown against 14.0. A dead or
                        // zero-health target shows 0.0 and the whole oldHp as damage.
                        float oldHp = WeaponTuState.PRE_DAMAGE_HP.getOrDefault(entity.method_5667(), entity.method_6032() + damageTaken);
                        float newHp = entity.method_6032() + entity.method_6067();
                        float actualDamage = oldHp - newHp;
                        if (!entity.method_5805() || entity.method_6032() <= 0.0f) {
                            newHp = 0.0f;
                            actualDamage = oldHp;
                        }
                        // Either value over 0.01 sends the message, and negative damage is
                        // displayed as 0.0 when only damageTaken passes.
                        if (actualDamage > 0.01f || damageTaken > 0.01f) {
                            float displayDamage = Math.max(actualDamage, 0.0f);
                            notifyPlayer.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.ranged_damage",
                                    entity.method_5477().getString(),
                                    String.format("%.1f", newHp),
                                    String.format("%.1f", displayDamage)), false);
                        }
                    }
                }
            }
            // The snapshot is cleared after every damage event, whether or not the indicator is
            // on, so the next hit starts from a fresh ALLOW_DAMAGE value.
            WeaponTuState.PRE_DAMAGE_HP.remove(entity.method_5667());
        });

        // ─── Allow Damage (ally, sanctuary and immunity checks) ─────
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, damage) -> {
            // Damage between allies is refused both for direct attackers and for projectiles,
            // judged through the projectile's method_24921 owner, using TeamHandler and
            // AquaStaffHandler ally rules. Self-damage is left to the later checks.
            if (entity != null) {
                net.minecraft.class_1297 attacker = source.method_5529();
                if (attacker instanceof net.minecraft.class_1309 livingAttacker && livingAttacker != entity
                        && (TeamHandler.areAllies(livingAttacker, entity) || AquaStaffHandler.isAquaAlly(livingAttacker, entity))) {
                    return false;
                }
                net.minecraft.class_1297 directSource = source.method_5526();
                if (directSource instanceof net.minecraft.class_1676 projectile) {
                    net.minecraft.class_1297 projectileOwner = projectile.method_24921();
                    if (projectileOwner instanceof net.minecraft.class_1309 shooter && shooter != entity
                            && (TeamHandler.areAllies(shooter, entity) || AquaStaffHandler.isAquaAlly(shooter, entity))) {
                        return false;
                    }
                }
            }

            // Explosion damage is cancelled while one of the mod's own blasts is going off
            if ((VillagerWandHandler.isVillagerWandExploding || SonicCrossbowItem.isSonicExploding
                    || ArmadilloDetonatorHandler.isArmadilloExploding || ExcaliburMorganHandler.isExploding)
                    && source.method_48789(net.minecraft.class_8103.field_42249)) {
                // While any of the four explosion flags is set, every source tagged field_42249 is
                // refused, for all entities and not only those near the blast.
                return false;
            }

            // The pre-damage snapshot (health plus method_6067) is stored only for hits that
            // survived the ally and explosion checks. AFTER_DAMAGE uses it for the ranged
            // indicator and then removes it.
            WeaponTuState.PRE_DAMAGE_HP.put(entity.method_5667(), entity.method_6032() + entity.method_6067());
            // A tagged armadillo bomb can never be damaged, so it survives until its handler
            // detonates it.
            if (entity instanceof net.minecraft.class_9069 armadillo && armadillo.method_5752().contains("armadillo_bomb")) {
                return false;
            }
            // Damage is refused between a possession-immune pair and between a pair that
            // BuddhaResurrectionEffect has reconciled. Both are looked up by attacker UUID and
            // target UUID.
            if (source.method_5529() != null && entity != null) {
                if (ElderEyeOfPossessionHandler.isPossessionImmune(source.method_5529().method_5667(), entity.method_5667())) {
                    return false;
                }
                if (BuddhaResurrectionEffect.isReconciled(source.method_5529().method_5667(), entity.method_5667())) {
                    return false;
                }
            }
            // An enlightening entity takes no damage at all, and the temple and lotus sanctuary
            // handlers may each veto damage based on the entity and source.
            if (entity != null && BuddhaResurrectionEffect.isEnlightening(entity.method_5667())) {
                return false;
            }
            if (entity != null && BuddhistTempleHandler.isPeaceSanctuary(entity, source)) {
                return false;
            }
            if (entity != null && CompassionLotusItem.isPeaceSanctuary(entity, source)) {
                return false;
            }
            // A hypnotized warden cannot hurt entities it is method_5722 with.
            if (source.method_5529() instanceof net.minecraft.class_7260 warden
                    && HypnosisHandler.isHypnotized(warden.method_5667()) && entity.method_5722(warden)) {
                return false;
            }
            if (source.method_5529() != null && PufferfishCannonHandler.isImmuneToCannonAlly(source.method_5529(), entity)) {
                return false;
            }
            // Damage from a class_1678 is refused when it would hit its own attacker or something
            // method_5722 with it.
            if (source.method_5526() instanceof net.minecraft.class_1678) {
                net.minecraft.class_1297 attacker = source.method_5529();
                if (attacker != null && (entity.method_5667().equals(attacker.method_5667()) || entity.method_5722(attacker))) {
                    return false;
                }
            }

            // ── Villager Wand explosions spare the wielder and allies ──
            if (source.method_49708(net.minecraft.class_8111.field_42331) || source.method_49708(net.minecraft.class_8111.field_42332)) {
                // For these two source types, a living attacker holding the VILLAGER_WAND spares
                // itself, entities method_5722 with it, allied players and companions whose
                // method_6139 is the attacker.
                net.minecraft.class_1297 attacker = source.method_5529();
                if (attacker instanceof net.minecraft.class_1309 livingAttacker
                        && livingAttacker.method_6047().method_31574(ModItems.VILLAGER_WAND)
                        && (entity.method_5722(livingAttacker)
                            || entity instanceof net.minecraft.class_3222 allyPlayer
                                && TeamHandler.areAllies(livingAttacker.method_5667(), allyPlayer.method_5667())
                            || entity instanceof CompanionEntity companion
                                && companion.method_6139() != null && companion.method_6139().equals(livingAttacker.method_5667())
                            || entity.method_5667().equals(livingAttacker.method_5667()))) {
                    return false;
                }
            }

            // ── Fall-type damage: non-bot companions and hypnotized mobs are immune ──
            if (source.method_49708(net.minecraft.class_8111.field_42345) || source.method_49708(net.minecraft.class_8111.field_42346)) {
                // Companions without the "weapontu_bot" tag and hypnotized entities ignore both
                // fall-type sources.
                if (entity instanceof CompanionEntity companion && !companion.method_5752().contains("weapontu_bot")) {
                    return false;
                }
                if (HypnosisHandler.isHypnotized(entity.method_5667())) {
                    return false;
                }
            }

            if (source.method_49708(net.minecraft.class_8111.field_42331) || source.method_49708(net.minecraft.class_8111.field_42332)) {
                net.minecraft.class_1297 attacker = source.method_5529();

                // ── Ghastly mount fireballs spare their owner and the owner's teammates ──
                if (source.method_5526() instanceof net.minecraft.class_1674 fireball
                        && fireball.method_5752().contains("ghastly_fireball")
                        && attacker instanceof GhastlyMountEntity ghast) {
                    // A fireball tagged "ghastly_fireball" from a GhastlyMountEntity spares the
                    // mount's owner and any entity method_5722 with that owner. No owner UUID, or
                    // an owner who is offline, means no exemption beyond the UUID match.
                    UUID ownerId = ghast.getOwnerUuid();
                    if (ownerId != null) {
                        if (entity.method_5667().equals(ownerId)) {
                            return false;
                        }
                        if (entity.method_5682() != null) {
                            net.minecraft.class_3222 owner = entity.method_5682().method_3760().method_14602(ownerId);
                            if (owner != null && entity.method_5722(owner)) {
                                return false;
                            }
                        }
                    }
                }

                // ── Villager Wand: convert weak non-player targets to emeralds ──
                if (attacker instanceof net.minecraft.class_3222 wandPlayer) {
                    // A player holding the VILLAGER_WAND turns a non-player, non-companion target
                    // with at most 100.0 health into an emerald conversion instead of damage. A
                    // target at 80.0 is converted, one at 120.0 is damaged normally.
                    net.minecraft.class_1799 mainHand = wandPlayer.method_6047();
                    if (mainHand.method_31574(ModItems.VILLAGER_WAND) && entity.method_6032() <= 100.0f
                            && !(entity instanceof net.minecraft.class_1657) && !(entity instanceof CompanionEntity)) {
                        VillagerWandHandler.doEmeraldConversion(wandPlayer, wandPlayer.method_51469(), entity);
                        return false;
                    }
                }

                // ── Armadillo bombs spare their owner and the owner's teammates ──
                if (attacker instanceof net.minecraft.class_9069 bombArmadillo && bombArmadillo.method_5752().contains("armadillo_bomb")) {
                    // Bomb owners come from ArmadilloDetonatorHandler.getBombOwner. The owner and
                    // entities method_5722 with an online owner take no blast damage.
                    UUID ownerId = ArmadilloDetonatorHandler.getBombOwner(bombArmadillo.method_5667());
                    if (ownerId != null) {
                        if (entity.method_5667().equals(ownerId)) {
                            return false;
                        }
                        if (entity.method_5682() != null) {
                            net.minecraft.class_3222 owner = entity.method_5682().method_3760().method_14602(ownerId);
                            if (owner != null && entity.method_5722(owner)) {
                                return false;
                            }
                        }
                    }
                }
            }

            // ── Fall immunities ──
            if (source.method_49708(net.minecraft.class_8111.field_42345)) {
                // Aqua Staff fall immunity persists across falls, while Sakura immunity is removed
                // after the first fall it absorbs. Both reset field_6017 so no fall distance is
                // carried forward.
                if (AquaStaffHandler.isFallImmune(entity.method_5667())) {
                    entity.field_6017 = 0.0f;
                    return false;
                }
                if (SakuraHandler.isFallImmune(entity.method_5667())) {
                    SakuraHandler.removeFallImmunity(entity.method_5667());
                    entity.field_6017 = 0.0f;
                    return false;
                }
                net.minecraft.class_1799 mainHand = entity.method_6047();
                // Holding any of these three items in method_6047 cancels this damage type
                // outright, as does an active Golem Hammer jump.
                if (mainHand.method_31574(ModItems.WIND_BLADE) || mainHand.method_31574(ModItems.KURUMI_GUN)
                        || mainHand.method_31574(ModItems.CLOUD_SWORD)) {
                    return false;
                }
                if (GolemHammerHandler.JUMP_ACTIVE.contains(entity.method_5667())) {
                    return false;
                }
            }
            // Flight grants a 20-tick grace on both fall-type sources. Example: last flying tick
            // 500 is still immune at tick 520 but not at 521. The Ender Bow's teleport immunity is
            // checked with the same server tick.
            if (source.method_49708(net.minecraft.class_8111.field_42345) || source.method_49708(net.minecraft.class_8111.field_42346)) {
                Long lastFly = WeaponTuState.LAST_FLYING_TICK.get(entity.method_5667());
                if (lastFly != null && entity.method_5682() != null
                        && entity.method_5682().method_3780() - lastFly <= 20L) {
                    return false;
                }
                if (entity.method_5682() != null
                        && EnderBowHandler.isTeleportImmune(entity.method_5667(), entity.method_5682().method_3780())) {
                    return false;
                }
            }

            // ── Snow horses and their riders ignore this damage type ──
            if (source.method_49708(net.minecraft.class_8111.field_42354)) {
                // A Horn of Winter snow horse, and any player riding one, ignores field_42354
                // damage.
                if (entity instanceof net.minecraft.class_1498 horse && HornOfWinterHandler.isSnowHorse(horse)) {
                    return false;
                }
                if (entity instanceof net.minecraft.class_1657 rider
                        && rider.method_5854() instanceof net.minecraft.class_1498 mount
                        && HornOfWinterHandler.isSnowHorse(mount)) {
                    return false;
                }
            }
            return true;
        });

        // ─── Attack Entity (mounts, sanctuaries, melee cooldowns) ───
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // This second attack listener only runs when the first one returned field_5811. A
            // rider on a KillerMountEntity has the mount attack in their place. Crystals and
            // interaction entities claimed by their handlers end the event with field_5812.
            if (!world.field_9236 && player instanceof net.minecraft.class_3222 serverPlayer) {
                if (serverPlayer.method_5854() instanceof KillerMountEntity killerMount) {
                    killerMount.attack(entity, serverPlayer);
                    return net.minecraft.class_1269.field_5814;
                }
                if (entity instanceof net.minecraft.class_1511 crystal && DragonflameHandler.onCrystalAttacked(serverPlayer, crystal)) {
                    return net.minecraft.class_1269.field_5812;
                }
                if (entity instanceof net.minecraft.class_8150 interaction && SakuraHandler.onInteractionAttacked(serverPlayer, interaction)) {
                    return net.minecraft.class_1269.field_5812;
                }
                if (entity instanceof net.minecraft.class_1309 living) {
                    // A hit between method_5722 entities, reconciled pairs, enlightening entities,
                    // or where either party stands inside a temple or lotus sanctuary is refused.
                    // Only the sanctuary and temple cases send an action-bar message, with the
                    // lotus message winning when both apply.
                    if (living.method_5722(serverPlayer)
                            || BuddhaResurrectionEffect.isReconciled(serverPlayer.method_5667(), living.method_5667())
                            || BuddhaResurrectionEffect.isEnlightening(serverPlayer.method_5667())
                            || BuddhaResurrectionEffect.isEnlightening(living.method_5667())
                            || BuddhistTempleHandler.isInsideTemple(serverPlayer.method_51469(), serverPlayer.method_24515())
                            || BuddhistTempleHandler.isInsideTemple(serverPlayer.method_51469(), living.method_24515())
                            || CompassionLotusItem.isInsideSanctuary(serverPlayer.method_51469(), serverPlayer.method_24515())
                            || CompassionLotusItem.isInsideSanctuary(serverPlayer.method_51469(), living.method_24515())) {
                        if (CompassionLotusItem.isInsideSanctuary(serverPlayer.method_51469(), serverPlayer.method_24515())
                                || CompassionLotusItem.isInsideSanctuary(serverPlayer.method_51469(), living.method_24515())) {
                            serverPlayer.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.compassion_lotus.peace_sanctuary"), true);
                        } else if (BuddhistTempleHandler.isInsideTemple(serverPlayer.method_51469(), serverPlayer.method_24515())
                                || BuddhistTempleHandler.isInsideTemple(serverPlayer.method_51469(), living.method_24515())) {
                            serverPlayer.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.temple.peace_sanctuary"), true);
                        }
                        return net.minecraft.class_1269.field_5814;
                    }
                    // Wither Sickles enforce their own melee cooldown by refusing the hit outright
                    // while WitherSicklesHandler reports it running at the current tick.
                    if (serverPlayer.method_6047().method_31574(ModItems.WITHER_SICKLES)) {
                        long nowTick = serverPlayer.method_51469().method_8503().method_3780();
                        if (WitherSicklesHandler.isOnMeleeCooldown(serverPlayer.method_5667(), nowTick)) {
                            return net.minecraft.class_1269.field_5814;
                        }
                    }
                    // onPlayerAttack is only reached for living targets after every refusal above
                    // has passed.
                    WeaponTuState.onPlayerAttack(serverPlayer, living);
                }
            }
            return net.minecraft.class_1269.field_5811;
        });

        // ─── Player Join: sync active states ───────────────────────
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // A joining player is told which players have an active shadow clone and which
            // possessions carry a skin UUID, so their client view matches state created before
            // they joined.
            for (UUID uuid : WeaponTuState.SHADOW_ACTIVE) {
                sender.sendPacket(new ShadowSyncPayload(uuid, true));
            }
            for (ElderEyeOfPossessionHandler.PossessionState state : ElderEyeOfPossessionHandler.getActivePossessions()) {
                if (state.possessedSkinUuid != null) {
                    sender.sendPacket(new ElderEyePossessSyncPayload(state.casterId, state.possessedSkinUuid, true));
                }
            }
            // Each feature handler then syncs its own state to the new player. The second JOIN
            // listener further down runs after this one.
            SlasherMaskHandler.onPlayerJoin(handler.field_14140);
            ElderEyeOfPossessionHandler.onPlayerJoin(handler.field_14140);
            FreezingChakramHandler.onPlayerJoin(handler.field_14140);
            MagmaCannonHandler.onPlayerJoin(handler.field_14140);
            LichStaffHandler.onPlayerJoin(handler.field_14140);
            DragonflameHandler.onPlayerJoin(handler.field_14140);
            AquaStaffHandler.onPlayerJoin(handler.field_14140);
            BuddhistTempleHandler.syncTemplesToPlayer(handler.field_14140);
        });

        // ─── Player Disconnect: clean up per-player state ──────────
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Offhand items held aside by the chakram and sickle handlers are put back before
            // WeaponTuState.clearPlayer wipes the player's shared state.
            net.minecraft.class_3222 player = handler.field_14140;
            FreezingChakramHandler.restoreOffhandSafe(player);
            WitherSicklesHandler.restoreOffhandSafe(player);
            WeaponTuState.clearPlayer(player.method_5667());
            TeamHandler.onPlayerDisconnect(player.method_5667());
            AxolotHelmHandler.end(player);
            HornOfWinterHandler.onPlayerDisconnect(player);
            ElderEyeOfPossessionHandler.onPlayerDisconnect(player, server);
        });

        // ── Block break protection ──
        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Returning false here cancels the break. Temple protection exempts method_7337
            // players; the lantern and Dolly Warden protection applies to everyone.
            if (!world.method_8608() && player instanceof net.minecraft.class_3222 serverPlayer) {
                // Block breaking protection inside Buddhist Temples
                if (net.dallavio.weapontu.handler.BuddhistTempleHandler.isInsideTemple(serverPlayer.method_51469(), pos)) {
                    if (!serverPlayer.method_7337()) { // Allow Creative mode breaking!
                        serverPlayer.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.temple.no_break"), true);
                        return false;
                    }
                }

                // Breaking protection for Sculkweaver's Lantern and Dolly Warden
                if (net.dallavio.weapontu.handler.SculkweaversLanternHandler.isProtectedPos(pos) ||
                    net.dallavio.weapontu.handler.DollyWardenHandler.isProtectedPos(pos)) {
                    serverPlayer.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.weapontumod.160"), true);
                    return false;
                }

                // Breaking a block removes the player from SHADOW_ACTIVE and ends the clone. The
                // break itself is still allowed.
                if (net.dallavio.weapontu.WeaponTuState.SHADOW_ACTIVE.contains(player.method_5667())) {
                    net.dallavio.weapontu.WeaponTuState.SHADOW_ACTIVE.remove(player.method_5667());
                    net.dallavio.weapontu.handler.ShadowCloneHandler.endShadow(serverPlayer);
                }
                net.minecraft.class_1799 stack = player.method_6047();
                // The Smelter's Pickaxe only affects breaking a class_2609 whose slot 0 is
                // non-empty. That slot is replaced with the auto-smelted result, with particles
                // and a sound.
                if (stack != null && stack.method_31574(ModItems.SMELTERS_PICKAXE)) {
                    if (blockEntity instanceof net.minecraft.class_2609 furnace) {
                        net.minecraft.class_1799 input = furnace.method_5438(0); // Input slot is 0
                        if (!input.method_7960()) {
                            net.minecraft.class_1799 smelted = net.dallavio.weapontu.handler.SmeltersPickaxeHandler.autoSmelt(input);
                            // SmeltersPickaxeHandler.autoSmelt signals "no recipe" by returning
                            // the same instance, so the slot is left alone unless a different
                            // stack comes back.
                            if (smelted != input) {
                                furnace.method_5447(0, smelted);
                                if (world instanceof net.minecraft.class_3218) {
                                    net.minecraft.class_3218 serverWorld = (net.minecraft.class_3218) world;
                                    serverWorld.method_14199(net.minecraft.class_2398.field_11240,
                                        pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                                        20, 0.3, 0.3, 0.3, 0.05);
                                    serverWorld.method_8396(null, pos, net.minecraft.class_3417.field_15102,
                                        net.minecraft.class_3419.field_15245, 0.8f, 1.5f);
                                }
                            }
                        }
                    }
                }
            }
            return true;
        });

        // ─── Block placement / interaction protection ─────────────────
        net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Placement protection applies to every player for whom method_7337 is false. Creative
            // players, and the client-side call, skip it entirely.
            if (!world.method_8608() && player instanceof net.minecraft.class_3222 serverPlayer) {
                if (!serverPlayer.method_7337()) {
                    // Breaking protection inside temple is already handled by BEFORE break hook
                    
                    net.minecraft.class_2338 clickedPos = hitResult.method_17777();
                    net.minecraft.class_2680 clickedState = world.method_8320(clickedPos);
                    net.minecraft.class_2248 clickedBlock = clickedState.method_26204();
                    
                    // Non-sneaking clicks on these container blocks pass through untouched
                    if (clickedBlock instanceof net.minecraft.class_2281 || 
                        clickedBlock instanceof net.minecraft.class_3708 ||
                        clickedBlock instanceof net.minecraft.class_2336 ||
                        clickedBlock instanceof net.minecraft.class_2480 ||
                        clickedBlock instanceof net.minecraft.class_3709) {
                        // Without method_5715, a click on one of these container blocks returns
                        // field_5811 at once, so opening them is never blocked even inside a
                        // temple.
                        if (!player.method_5715()) {
                            return net.minecraft.class_1269.field_5811;
                        }
                    }

                    net.minecraft.class_1799 stack = player.method_5998(hand);
                    // A use counts as placing when the held item is a class_1747 or class_1755, or
                    // one of the four listed items. Other uses inside a temple are not blocked
                    // here.
                    boolean isPlacingAction = stack.method_7909() instanceof net.minecraft.class_1747 || 
                                               stack.method_7909() instanceof net.minecraft.class_1755 ||
                                               stack.method_31574(net.minecraft.class_1802.field_8884) ||
                                               stack.method_31574(net.minecraft.class_1802.field_8814) ||
                                               stack.method_31574(net.minecraft.class_1802.field_8301) ||
                                               stack.method_31574(net.minecraft.class_1802.field_8069);

                    if (isPlacingAction) {
                        // The position the new block would occupy is the clicked one moved by the
                        // clicked side. Placement is refused when either that position or the
                        // clicked one is inside a temple.
                        net.minecraft.class_2338 targetPos = clickedPos.method_10093(hitResult.method_17780());
                        if (net.dallavio.weapontu.handler.BuddhistTempleHandler.isInsideTemple(serverPlayer.method_51469(), clickedPos) ||
                            net.dallavio.weapontu.handler.BuddhistTempleHandler.isInsideTemple(serverPlayer.method_51469(), targetPos)) {
                            serverPlayer.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.temple.no_place"), true);
                            return net.minecraft.class_1269.field_5814;
                        }
                    }
                }
            }
            return net.minecraft.class_1269.field_5811;
        });

        // Using a bow or crossbow ends an active shadow clone
        net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.register((player, world, hand) -> {
            // Drawing a class_1753 or class_1764 ends the user's shadow clone. The listener always
            // returns method_22430 with an empty stack and never decides the event.
            if (!world.method_8608() && player instanceof net.minecraft.class_3222 serverPlayer) {
                net.minecraft.class_1799 stack = player.method_5998(hand);
                if ((stack.method_7909() instanceof net.minecraft.class_1753 || stack.method_7909() instanceof net.minecraft.class_1764)
                        && net.dallavio.weapontu.WeaponTuState.SHADOW_ACTIVE.contains(player.method_5667())) {
                    net.dallavio.weapontu.WeaponTuState.SHADOW_ACTIVE.remove(player.method_5667());
                    net.dallavio.weapontu.handler.ShadowCloneHandler.endShadow(serverPlayer);
                }
            }
            return net.minecraft.class_1271.method_22430(net.minecraft.class_1799.field_8037);
        });

        // ─── /weapontu Command Registration ────────────────────────
        CommandRegistrationCallback.EVENT.register(WeaponTuCommand::register);

        // ─── Soulbound Item Frame / Armor Stand Protection ──────────
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Prevent putting soulbound items into item frames and armor stands
            if (entity instanceof net.minecraft.class_1533 || entity instanceof net.minecraft.class_1531) {
                // Holding a soulbound stack while interacting with a class_1533 or class_1531 is
                // refused on both sides, and the message is shown only on the server. This check
                // comes first so it also covers any later villager branch.
                net.minecraft.class_1799 heldStack = player.method_5998(hand);
                if (net.dallavio.weapontu.WeaponTuState.isSoulbound(heldStack)) {
                    if (!world.field_9236) {
                        player.method_7353(net.minecraft.class_2561.method_43471("message.weapontu.soulbound_item_frame").method_27692(net.minecraft.class_124.field_1061), true);
                    }
                    return net.minecraft.class_1269.field_5814; // Deny placement (must check first before manual villager interception)
                }
            }

            // ── Intercept Jim / Kim villager interaction ──
            if (entity instanceof net.minecraft.class_1646 villager) {
                // A villager counts as Jim or Kim by tag, or by having a custom name containing
                // that text. Jim is tested first, so a name containing both is treated as Jim.
                boolean isJim = villager.method_5752().contains("weapontu_jim") || (villager.method_16914() && villager.method_5797().getString().contains("Jim"));
                boolean isKim = villager.method_5752().contains("weapontu_kim") || (villager.method_16914() && villager.method_5797().getString().contains("Kim"));

                if (isJim) {
                    if (!world.field_9236 && player instanceof net.minecraft.class_3222 serverPlayer && world instanceof net.minecraft.class_3218) {
                        net.dallavio.weapontu.handler.JimHandler.onInteract(villager, serverPlayer, (net.minecraft.class_3218) world, hand);
                    }
                    // field_5812 is returned on the client as well, so the normal villager
                    // interaction never opens. Only the server call reaches JimHandler or
                    // KimHandler.
                    return net.minecraft.class_1269.field_5812;
                }
                if (isKim) {
                    if (!world.field_9236 && player instanceof net.minecraft.class_3222 serverPlayer && world instanceof net.minecraft.class_3218) {
                        net.dallavio.weapontu.handler.KimHandler.onInteract(villager, serverPlayer, (net.minecraft.class_3218) world);
                    }
                    return net.minecraft.class_1269.field_5812;
                }
            }

            // ── Ravager mounting with Ravager Horn ──
            if (entity instanceof net.minecraft.class_1584 ravager) {
                // Using the RAVAGER_HORN on a ravager ends the event only when
                // RavagerHornHandler.onInteractRavager reports success. Otherwise normal
                // interaction continues.
                net.minecraft.class_1799 heldStack = player.method_5998(hand);
                if (heldStack.method_31574(ModItems.RAVAGER_HORN)) {
                    if (!world.field_9236 && player instanceof net.minecraft.class_3222 serverPlayer) {
                        if (RavagerHornHandler.onInteractRavager(serverPlayer, ravager)) {
                            return net.minecraft.class_1269.field_5812;
                        }
                    }
                }
            }

            // ── Horn of Winter: owner interacting with their snow horse ──
            if (entity instanceof net.minecraft.class_1498 horse) {
                // Only the recorded owner of a snow horse, holding the HORN_OF_WINTER, triggers
                // HornOfWinterHandler.use from the horse. Other players fall through to
                // field_5811.
                net.minecraft.class_1799 heldStack = player.method_5998(hand);
                if (heldStack.method_31574(ModItems.HORN_OF_WINTER)) {
                    if (!world.field_9236 && player instanceof net.minecraft.class_3222 serverPlayer) {
                        if (HornOfWinterHandler.HORSE_OWNER_MAP.containsKey(horse.method_5667())) {
                            if (HornOfWinterHandler.HORSE_OWNER_MAP.get(horse.method_5667()).equals(player.method_5667())) {
                                HornOfWinterHandler.use(serverPlayer, serverPlayer.method_5682().method_3780());
                                return net.minecraft.class_1269.field_5812;
                            }
                        }
                    }
                }
            }

            return net.minecraft.class_1269.field_5811; // Continue processing cancellable interaction
        });

        // ── Golden Head (head item with a food component): effects for the eater and teammates ──
        net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // A field_8575 stack with a field_50075 component is eaten even when used on a block,
            // so clicking a block with it cannot place it instead.
            net.minecraft.class_1799 stack = player.method_5998(hand);
            if (!stack.method_7960() && stack.method_31574(net.minecraft.class_1802.field_8575) && stack.method_57826(net.minecraft.class_9334.field_50075)) {
                consumeGoldenHead(player, world, stack);
                return net.minecraft.class_1269.field_5812;
            }
            return net.minecraft.class_1269.field_5811;
        });

        // Same check for plain item use. method_22427 is returned on both sides, while
        // consumeGoldenHead only applies effects on the server.
        net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.register((player, world, hand) -> {
            net.minecraft.class_1799 stack = player.method_5998(hand);
            if (!stack.method_7960() && stack.method_31574(net.minecraft.class_1802.field_8575) && stack.method_57826(net.minecraft.class_9334.field_50075)) {
                consumeGoldenHead(player, world, stack);
                return net.minecraft.class_1271.method_22427(stack);
            }
            return net.minecraft.class_1271.method_22430(stack);
        });

        // ── Kill drops: 5% extra mob drop, Bandit Leggings, Emerald Sword, Midas Sword ──
        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register((world, entity, killedEntity) -> {
            // Piglin-type kills (class_4836 or class_5419) by a player drop one extra field_41304
            // on a draw below 0.05.
            if (entity instanceof net.minecraft.class_3222 player) {
                if ((killedEntity instanceof net.minecraft.class_4836 || killedEntity instanceof net.minecraft.class_5419)
                        && world.method_8409().method_43057() < 0.05f) {
                    killedEntity.method_5775(new net.minecraft.class_1799(net.minecraft.class_1802.field_41304));
                }

                // ── Bandit Leggings: gold reward for player kills ──
                if (killedEntity instanceof net.minecraft.class_3222) {
                    net.minecraft.class_1799 legs = player.method_6118(net.minecraft.class_1304.field_6172);
                    if (legs.method_31574(ModItems.BANDIT_LEGGINGS)) {
                        // method_43048(9) returns 0 to 8, so a roll of 0 gives 8 and a roll of 8
                        // gives 16. The reward is inserted with method_7398 on the killer's
                        // inventory.
                        int goldReward = 8 + world.method_8409().method_43048(9); // 8 to 16 gold
                        player.method_31548().method_7398(new net.minecraft.class_1799(net.minecraft.class_1802.field_8695, goldReward));
                        player.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.bandit_leggings.kill", goldReward).method_27692(net.minecraft.class_124.field_1065), true);
                    }
                }

                // ── Emerald Sword mob drops ──
                net.minecraft.class_1799 mainHand = player.method_6047();
                // One float draw picks the emerald count: 0.05 gives 3, 0.25 gives 2 and 0.70
                // gives 1. Every class_1308 kill drops at least one emerald.
                if (mainHand.method_31574(ModItems.EMERALD_SWORD)) {
                    if (killedEntity instanceof net.minecraft.class_1308) { // Drops emeralds from any mob
                        float rand = player.method_37908().method_8409().method_43057();
                        int amount = 1;
                        if (rand < 0.1f) amount = 3;      // 10% chance to drop 3 emeralds
                        else if (rand < 0.4f) amount = 2; // 30% chance to drop 2 emeralds
                        
                        net.minecraft.class_1799 drop = new net.minecraft.class_1799(net.minecraft.class_1802.field_8687, amount);
                        killedEntity.method_5775(drop);
                    }
                } else if (mainHand.method_31574(ModItems.MIDAS_SWORD)) {
                    if (killedEntity instanceof net.minecraft.class_1309 livingTarget) {
                        net.dallavio.weapontu.handler.MidasSwordHandler.onKill(player, livingTarget, mainHand);
                    }
                }
            }
        });

        // ── Respawn: refresh Stone Age and Aqua Staff state, resync cooldowns ──
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // After respawn, StoneAgeHandler is told whether this was a death respawn (the negated
            // alive flag), and Aqua Staff state and cooldown overlays are resent to the new player
            // object.
            StoneAgeHandler.onPlayerJoin(newPlayer, !alive);
            AquaStaffHandler.onPlayerJoin(newPlayer);
            syncCooldowns(newPlayer);
        });

        // ── World change: resync cooldowns and Aqua Staff state ──
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, origin, destination) -> {
            // Changing worlds resends cooldown overlays and Aqua Staff state to the player.
            syncCooldowns(player);
            AquaStaffHandler.onPlayerJoin(player);
        });

        // Restore offhand items and unlock Golden Head and Suspicious Soup recipes on join
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Offhands held aside by the chakram and sickle handlers are restored on join, which
            // also covers players who disconnected with them held aside.
            net.dallavio.weapontu.handler.FreezingChakramHandler.restoreOffhandSafe(handler.field_14140);
            net.dallavio.weapontu.handler.WitherSicklesHandler.restoreOffhandSafe(handler.field_14140);
            StoneAgeHandler.onPlayerJoin(handler.field_14140);

            // The two recipes are looked up by identifier, and each one that exists is unlocked
            // for the joining player. Missing recipes are skipped without error.
            net.minecraft.class_8786<?> goldenHeadRecipe = server.method_3772().method_8130(net.minecraft.class_2960.method_60655("weapontu", "golden_head")).orElse(null);
            if (goldenHeadRecipe != null) {
                handler.field_14140.method_7254(java.util.Collections.singleton(goldenHeadRecipe));
            }
            net.minecraft.class_8786<?> soupRecipe = server.method_3772().method_8130(net.minecraft.class_2960.method_60655("weapontu", "suspicious_soup")).orElse(null);
            if (soupRecipe != null) {
                handler.field_14140.method_7254(java.util.Collections.singleton(soupRecipe));
            }
            syncCooldowns(handler.field_14140);
        });

        // Runs after the first SERVER_STOPPING listener, so cooldowns are saved after
        // serverInstance has been cleared. The remaining cosmetic effects are then restored.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            WeaponTuState.saveCooldowns(server);
            SantaGiftEffect.restoreAll();
            HollowPurpleEffect.restoreAll();
            CandyPopEffect.restoreAll();
            BubbleDuckEffect.restoreAll();
            AxolotlSplashEffect.restoreAll();
            net.dallavio.weapontu.cosmetics.BuddhaResurrectionEffect.restoreAll();
            net.dallavio.weapontu.cosmetics.MiniWardenEffect.restoreAll();
            net.dallavio.weapontu.cosmetics.LoveHugEffect.restoreAll();
            net.dallavio.weapontu.cosmetics.SonHaEffect.restoreAll();
            net.dallavio.weapontu.cosmetics.OceanEffect.restoreAll();
            net.dallavio.weapontu.cosmetics.NetherEffect.restoreAll();
        });

        // WeaponCraftState is loaded first from method_30002, then cooldowns, hypnosis, teams and
        // possessions are read from disk. The in-memory state of four handlers is cleared so
        // nothing from a previous server run carries over.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            WeaponCraftState.get(server.method_30002());
            WeaponTuState.loadCooldowns(server);
            net.dallavio.weapontu.handler.HypnosisHandler.loadFromDisk(server);
            net.dallavio.weapontu.handler.TeamHandler.loadFromDisk(server);
            net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler.loadFromDisk(server);
            net.dallavio.weapontu.handler.FreezingChakramHandler.clearServerState();
            net.dallavio.weapontu.handler.MagmaCannonHandler.clearServerState();
            net.dallavio.weapontu.handler.LichStaffHandler.clearServerState();
            net.dallavio.weapontu.handler.DragonflameHandler.clearServerState();

            // The saved Juggernaut event id is restored, and a running event resumes here.
            // ENTITY_LOAD may also resume it when a bot loads before the state is RUNNING.
            WeaponTuState.currentJuggEventId = WeaponTuSavedData.getServerState(server).getJuggEventId();
            if (WeaponTuSavedData.getServerState(server).isJuggRunning()) {
                net.dallavio.weapontu.handler.JuggernautEventManager.resumeAfterRestart(server);
            }
        });

        // Battle Mansion and Lotus Sanctuary register last, after every listener above.
        net.dallavio.battlemansion.BattleMansion.register();
        LotusSanctuaryEffect.init();

        LOGGER.info("WeaponTu Fabric initialized — v1.0.0");
    }

    /**
     * Replays stored cooldowns onto the player's method_7357 for every kind that has not expired
     * yet, using the remaining ticks. Example: expire 1200 at now 1000 sets 200 ticks; expired
     * entries are skipped but not removed from COOLDOWNS. It does nothing when the player has no
     * entry or no server.
     */
    public static void syncCooldowns(net.minecraft.class_3222 player) {
        Map<WeaponKind, Long> cds = WeaponTuState.COOLDOWNS.get(player.method_5667());
        if (cds == null || player.method_5682() == null) return;

        long now = player.method_5682().method_3780();
        for (var entry : cds.entrySet()) {
            long expire = entry.getValue();
            if (now < expire) {
                net.minecraft.class_1792 item = getItemFromKind(entry.getKey());
                if (item != null) {
                    player.method_7357().method_7906(item, (int) (expire - now));
                }
            }
        }
    }

    /**
     * Maps each WeaponKind to the item whose cooldown overlay shows it, with several kinds sharing
     * one item (both Vampire kinds to VAMPIRE_SABRE). Kinds not listed give null, and a null kind
     * throws NullPointerException from the switch.
     */
    public static net.minecraft.class_1792 getItemFromKind(WeaponKind kind) {
        return switch (kind) {
            case CHRONO -> ModItems.CHRONO_SWORD;
            case DOMAIN -> ModItems.DOMAIN_SWORD;
            case ERASE_TIME -> ModItems.ERASE_TIME_CLOCK;
            case SHADOW_CLONE -> ModItems.SHADOW_CLONE;
            case NECRO -> ModItems.NECRO_GAUNTLET;
            case SOUL_GAUNTLET -> ModItems.SOUL_GAUNTLET;
            case HYPNOSIS -> ModItems.HYPNOSIS_STAFF;
            case EXCALIBUR -> ModItems.EXCALIBUR;
            case EXCALIBUR_MORGAN -> ModItems.EXCALIBUR_MORGAN;
            case BLIZZARD -> ModItems.BLIZZARD_SWORD;
            case EXPLOSION -> ModItems.EXPLOSION_SWORD;
            case FLORENTILO -> ModItems.FLORENTILO;
            case WIND -> ModItems.WIND_BLADE;
            case KURUMI -> ModItems.KURUMI_GUN;
            case SONIC -> ModItems.SONIC_CROSSBOW;
            case VAMPIRE_BAT, VAMPIRE_EMPOWER -> ModItems.VAMPIRE_SABRE;
            case DRAGON_BREATH, DRAGON_CRYSTAL -> ModItems.DRAGONFLAME_CATALYST;
            case ARACHNE_THROW, ARACHNE_EMPOWER -> ModItems.ARACHNE_SCEPTRE;
            case SAKURA_WIND -> ModItems.SAKURA_TESSEN;
            case ARMADILLO_DETONATOR -> ModItems.ARMADILLO_DETONATOR;
            case HARPOON_LAUNCHER -> ModItems.HARPOON_LAUNCHER;
            case RIBBIT_REEL -> ModItems.RIBBIT_REEL;
            case CORRUPTED_CROSSBOW -> ModItems.CORRUPTED_CROSSBOW;
            case PUFFERFISH_CANNON -> ModItems.PUFFERFISH_CANNON;
            case GUARDIAN_CANNON, GUARDIAN_CANNON_PUSH -> ModItems.GUARDIAN_CANNON;
            case POSEIDON_TRIDENT -> ModItems.POSEIDON_TRIDENT;
            case DRAGON_KATANA -> ModItems.DRAGON_KATANA;
            case CRIMSON_CHAINSWORD -> ModItems.CRIMSON_CHAINSWORD;
            case REAPER_SCYTHE -> ModItems.REAPER_SCYTHE;
            case SHADOW_BLADE -> ModItems.SHADOW_BLADE;
            case GOLEM_HAMMER -> ModItems.GOLEM_HAMMER;
            case MJOLNIR -> ModItems.MJOLNIR;
            case DEATH_NOTE -> ModItems.DEATH_NOTE;
            case VILLAGER_WAND -> ModItems.VILLAGER_WAND;
            case LICH_STAFF -> ModItems.LICH_STAFF;
            case AIGLOS -> ModItems.AIGLOS;
            case ENDER_BOW -> ModItems.ENDER_BOW;
            case SHRINK_RAY -> ModItems.SHRINK_RAY;
            case SCULKWEAVERS_LANTERN -> ModItems.SCULKWEAVERS_LANTERN;
            case RAVAGER_HORN -> ModItems.RAVAGER_HORN;
            case PHANTOM_LONGBOW, PHANTOM_MOUNT -> ModItems.PHANTOM_LONGBOW;
            case VOID_STAFF_BULLET, VOID_STAFF_PORTAL -> ModItems.VOID_STAFF;
            case GHASTLY_WHISTLE -> ModItems.GHASTLY_WHISTLE;
            case SLASHER_MASK -> ModItems.SLASHER_MASK;
            case FREEZING_CHAKRAM -> ModItems.FREEZING_CHAKRAM;
            case MAGMA_CANNON -> ModItems.MAGMA_CANNON;
            case BLOOD_SWORD -> ModItems.BLOOD_SWORD;
            case CYCLONE_CROSSBOW -> ModItems.CYCLONE_CROSSBOW;
            case FLYING_SWORD -> ModItems.FLYING_SWORD;
            case DRAGON_BREATH_CROSSBOW -> ModItems.DRAGON_BREATH_CROSSBOW;
            case ARTEMIS_BOW -> ModItems.ARTEMIS_BOW;
            case BEEHIVE_BLASTER -> ModItems.BEEHIVE_BLASTER;
            case EVOKER_WAND, EVOKER_WAND_RIGHT -> ModItems.EVOKER_WAND;
            case HORN_OF_WINTER -> ModItems.HORN_OF_WINTER;
            case WITHER_SICKLES -> ModItems.WITHER_SICKLES;
            case TEMPEST_BOW -> ModItems.TEMPEST_BOW;
            case WARPICK -> ModItems.WARPICK;
            case ELDER_EYE_OF_POSSESSION -> ModItems.ELDER_EYE_OF_POSSESSION;
            case DOLLY_WARDEN -> ModItems.DOLLY_WARDEN;
            case WRATH_BERSERK -> ModItems.WRATH_CHESTPLATE;
            case AMETHYST_PHASE -> ModItems.AMETHYST_LEGGINGS;
            case AXOLOTL_BOOTS_ACTIVE -> ModItems.AXOLOTL_BOOTS;
            case AXOLOT_HELM_ACTIVE -> ModItems.AXOLOT_HELM;
            case EXPLOSION_CHESTPLATE -> ModItems.EXPLOSION_CHESTPLATE;
            case FOUNTAIN_OF_YOUTH -> ModItems.FOUNTAIN_OF_YOUTH;
            case CLOUD_SWORD -> ModItems.CLOUD_SWORD;
            case AQUA_STAFF -> ModItems.AQUA_STAFF;
            case TEAM_JOIN -> ModItems.TEAM_JOIN;
            case TEAM_INVITE -> ModItems.TEAM_INVITE;
            case TEAM_LEAVE -> ModItems.TEAM_LEAVE;
            default -> null;
        };
    }

    /**
     * Linear scan over WeaponKind.values() that returns the first kind in declaration order
     * mapping to the item. For an item shared by two kinds only the earlier-declared one is ever
     * returned, and null comes back when nothing maps to it.
     */
    public static WeaponKind getKindFromItem(net.minecraft.class_1792 item) {
        for (WeaponKind k : WeaponKind.values()) {
            if (getItemFromKind(k) == item) return k;
        }
        return null;
    }

    /**
     * Eating works only on the server and only with a food component. Because the food is read
     * before method_7934, the component stays available for the effect loops. Players with
     * method_7337 true keep the stack.
     */
    private static void consumeGoldenHead(net.minecraft.class_1657 player, net.minecraft.class_1937 world, net.minecraft.class_1799 stack) {
        if (world.method_8608()) return;
        net.minecraft.class_4174 food = stack.method_57824(net.minecraft.class_9334.field_50075);
        if (food == null) return;

        if (!player.method_7337()) {
            stack.method_7934(1);
        }

        // Each effect entry is applied to the eater when a float draw falls below its probability.
        // Example: with probability 0.3, a draw of 0.2 applies it and 0.5 does not.
        for (net.minecraft.class_4174.class_9423 entry : food.comp_2495()) {
            if (world.method_8409().method_43057() < entry.comp_2497()) {
                player.method_6092(new net.minecraft.class_1293(entry.comp_2496()));
            }
        }
        // Nutrition and saturation from the food component go to the eater's hunger manager, and
        // the sound plays at the eater.
        player.method_7344().method_7585(food.comp_2491(), food.comp_2492());
        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), net.minecraft.class_3417.field_20614, net.minecraft.class_3419.field_15248, 1f, 1f);

        // Teammates other than the eater who are online get every effect entry without the
        // probability roll, except the two effect types skipped below. Each of them also hears the
        // sound and receives a chat message with the eater's name.
        if (player instanceof net.minecraft.class_3222 serverPlayer) {
            java.util.Set<java.util.UUID> teamMembers = net.dallavio.weapontu.handler.TeamHandler.getTeamMembers(serverPlayer.method_5667());
            for (java.util.UUID memberId : teamMembers) {
                if (memberId.equals(serverPlayer.method_5667())) continue;
                net.minecraft.class_3222 ally = serverPlayer.method_5682().method_3760().method_14602(memberId);
                if (ally != null) {
                    for (net.minecraft.class_4174.class_9423 entry : food.comp_2495()) {
                        net.minecraft.class_6880<net.minecraft.class_1291> type = entry.comp_2496().method_5579();
                        if (type.equals(net.minecraft.class_1294.field_5904) || type.equals(net.minecraft.class_1294.field_5898)) {
                            continue;
                        }
                        ally.method_6092(new net.minecraft.class_1293(entry.comp_2496()));
                    }
                    world.method_43128(null, ally.method_23317(), ally.method_23318(), ally.method_23321(), net.minecraft.class_3417.field_20614, net.minecraft.class_3419.field_15248, 1f, 1f);
                    ally.method_7353(net.minecraft.class_2561.method_43469("message.weapontu.teammate_ate_head", serverPlayer.method_5477().getString()), false);
                }
            }
        }
    }

    /**
     * Moves every soulbound stack out of the player's inventory, and off the cursor of field_7512,
     * into SOULBOUND_CACHE. Each stack is copied before its slot is emptied. Lists are appended
     * with computeIfAbsent, so calls that happen again before a respawn add to the list instead of
     * replacing it. A null player does nothing.
     */
    public static void collectAndCacheSoulboundItems(net.minecraft.class_3222 player) {
        if (player == null) return;
        java.util.List<net.minecraft.class_1799> saved = new java.util.ArrayList<>();
        // method_5439 gives the inventory size, so the loop covers every slot, armor and offhand
        // included if the inventory counts them.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            net.minecraft.class_1799 stack = player.method_31548().method_5438(i);
            if (net.dallavio.weapontu.WeaponTuState.isSoulbound(stack)) {
                saved.add(stack.method_7972());
                player.method_31548().method_5447(i, net.minecraft.class_1799.field_8037);
            }
        }
        // A stack held on the cursor of an open screen is not in any slot, so it is checked
        // separately and cleared with method_34254.
        if (player.field_7512 != null) {
            net.minecraft.class_1799 cursor = player.field_7512.method_34255();
            if (net.dallavio.weapontu.WeaponTuState.isSoulbound(cursor)) {
                saved.add(cursor.method_7972());
                player.field_7512.method_34254(net.minecraft.class_1799.field_8037);
            }
        }
        // The screen handlers are resynced only when something was moved: field_7498 always, and
        // field_7512 only when it is a different handler.
        if (!saved.isEmpty()) {
            net.dallavio.weapontu.WeaponTuState.SOULBOUND_CACHE.computeIfAbsent(player.method_5667(), k -> new java.util.ArrayList<>()).addAll(saved);
            // Resync the player's screen handlers
            player.field_7498.method_7623();
            if (player.field_7512 != null && player.field_7512 != player.field_7498) {
                player.field_7512.method_7623();
            }
        }
    }
}
