/*
 * Builds every chat command the mod registers with Brigadier: the large /weapontu tree and the
 * top-level /hat, /wrecipe, /wteam and /allient trees. register chains literal and argument nodes.
 * It puts a requires predicate on administrative branches and a suggestion provider on free-text
 * word arguments. Each executes lambda either does small work inline, such as spawning a boss or
 * editing the juggernaut roster, or passes the parsed arguments to a helper like giveItem,
 * grantKillEffect or a structure handler. Juggernaut commands share static collections and
 * counters on JuggernautEventManager, so setup made by addbot, addplayer and accept is what list
 * and remove later see.
 */
package net.dallavio.weapontu;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.dallavio.weapontu.cosmetics.HatManager;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.SkinManager;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.gui.CraftPermissionListGuiHandler;
import net.dallavio.weapontu.gui.SnifferWeaponListGuiHandler;
import net.dallavio.weapontu.gui.SoulboundListGuiHandler;
import net.dallavio.weapontu.handler.AquaStaffHandler;
import net.dallavio.weapontu.handler.BloodRainHandler;
import net.dallavio.weapontu.handler.BotSpawnHandler;
import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.CycloneCrossbowHandler;
import net.dallavio.weapontu.handler.DragonflameHandler;
import net.dallavio.weapontu.handler.ElderEyeOfPossessionHandler;
import net.dallavio.weapontu.handler.EvokerWandHandler;
import net.dallavio.weapontu.handler.FlyingSwordsHandler;
import net.dallavio.weapontu.handler.FreezingChakramHandler;
import net.dallavio.weapontu.handler.HypnosisHandler;
import net.dallavio.weapontu.handler.IceCastleDomainHandler;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.dallavio.weapontu.handler.KurumiHandler;
import net.dallavio.weapontu.handler.LichStaffHandler;
import net.dallavio.weapontu.handler.LotusSanctuaryEffect;
import net.dallavio.weapontu.handler.MagmaCannonHandler;
import net.dallavio.weapontu.handler.MagmaClubHandler;
import net.dallavio.weapontu.handler.MidasSwordHandler;
import net.dallavio.weapontu.handler.NetherArenaHandler;
import net.dallavio.weapontu.handler.ShadowBladeHandler;
import net.dallavio.weapontu.handler.SmeltersPickaxeHandler;
import net.dallavio.weapontu.handler.TeamHandler;
import net.dallavio.weapontu.item.CompassionLotusItem;
import net.dallavio.weapontu.structure.IceDungeonPlacer;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3955;
import net.minecraft.class_5134;
import net.minecraft.class_7157;
import net.minecraft.class_7924;
import net.minecraft.class_8786;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static members. The command tree it builds keeps no per-instance state, and every
 * mutable value it touches lives on the manager and handler classes it calls.
 */
public final class WeaponTuCommand {

    /**
     * Private and empty so the class cannot be instantiated; everything is reached statically
     * through register.
     */
    private WeaponTuCommand() {}

    /**
     * Eight gear profile ids built from a diamond or netherite base with optional prot4 and
     * legendweapon parts, each of the 2 × 2 × 2 combinations listed once.
     *
     * <p>Used only as tab-completion suggestions for gear_type; because that argument is a plain
     * word, any other value typed is still passed unchanged to spawnAdminBot.
     */
    private static final String[] GEAR_TYPES = {"diamond", "diamond_legendweapon", "diamond_prot4",
            "diamond_prot4_legendweapon", "netherite", "netherite_legendweapon", "netherite_prot4",
            "netherite_prot4_legendweapon"};

    /**
     * Brigadier runs the executes of the node where the input ends, so a literal that has both
     * executes and children, like resetcd, works with and without its trailing argument. A
     * requires predicate hides its node and all children from any source that fails it, so a gate
     * on a parent also covers every descendant. The int each lambda returns becomes the command
     * result; throughout these trees 1 marks a handled request and 0 a refused or failed one. The
     * cooldown, nerf, buff and bot gear subtrees are built by helper methods and attached here as
     * children.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 commandBuildContext, class_2170.class_5364 commandEnvironment) {
        // =====================================================================
        // /weapontu — main command tree
        // =====================================================================
        dispatcher.register(class_2170.method_9247("weapontu")
                // === /weapontu resetcd [player] (OP only) ===
                .then(class_2170.method_9247("resetcd")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> resetCdSelf(ctx))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .requires(src -> src.method_9259(2))
                                .executes(ctx -> resetCdTarget(ctx, class_2186.method_9315(ctx, "player")))))
                // === cooldown subcommand (built separately) ===
                .then(registerCooldownSubcommand())
                // === /weapontu reroll <player> (OP only) ===
                .then(class_2170.method_9247("reroll")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ctx -> rerollWeaponTarget(ctx, class_2186.method_9315(ctx, "player")))))
                // === /weapontu team info ===
                .then(class_2170.method_9247("team")
                        .then(class_2170.method_9247("info")
                                .executes(ctx -> teamInfo(ctx))))
                // === /weapontu skin — Skin GUI ===
                .then(class_2170.method_9247("skin")
                        .executes(ctx -> {
                            // method_44023 is null-checked because a source that is not a player,
                            // such as the server console, can run this literal; in that case no
                            // GUI opens, but the command still returns 1.
                            class_3222 player = ctx.getSource().method_44023();
                            if (player != null) net.dallavio.weapontu.gui.SkinGuiHandler.openMainGui(player);
                            // The result is always 1, so it does not report whether a GUI actually
                            // opened.
                            return 1;
                        }))

                // === /weapontu test_killeffect [type] — admin test ===
                .then(class_2170.method_9247("test_killeffect")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            // With no type argument the test always plays TOMBSTONE_CRUSH on the
                            // caller. The literal is behind the method_9259(2) gate, and a
                            // non-player source does nothing.
                            class_3222 player = ctx.getSource().method_44023();
                            if (player != null) {
                                net.dallavio.weapontu.cosmetics.KillEffectManager.testKillEffect(player, net.dallavio.weapontu.cosmetics.KillEffectManager.KillEffectType.TOMBSTONE_CRUSH);
                            }
                            return 1;
                        })
                        .then(class_2170.method_9244("type", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Ids are fetched from KillEffectManager.getAllEffectIds on
                                    // every completion request, so newly registered effects show
                                    // up without changes here. Suggestions only help typing; they
                                    // do not limit which word reaches executes.
                                    for (String id : net.dallavio.weapontu.cosmetics.KillEffectManager.getAllEffectIds()) {
                                        builder.suggest(id);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        String typeId = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "type");
                                        // fromId turns the typed word into an effect type, and a
                                        // word it cannot resolve yields null.
                                        net.dallavio.weapontu.cosmetics.KillEffectManager.KillEffectType effectType = net.dallavio.weapontu.cosmetics.KillEffectManager.KillEffectType.fromId(typeId);
                                        if (effectType == null) {
                                            // An unknown id is echoed back through the not_found
                                            // key with the raw word as its argument, and the
                                            // command returns 0 before testKillEffect is ever
                                            // called.
                                            ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.killeffect.not_found", new Object[]{typeId}));
                                            return 0;
                                        }
                                        net.dallavio.weapontu.cosmetics.KillEffectManager.testKillEffect(player, effectType);
                                    }
                                    // Also 1 when the source is not a player, because the player
                                    // check wraps the whole lookup.
                                    return 1;
                                })))

                // === /weapontu killeffect — Kill Effect GUI ===
                .then(class_2170.method_9247("killeffect")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            // Bare killeffect opens the GUI for any player without a page
                            // argument. No gate sits on this literal; only the target argument
                            // further down requires method_9259(2).
                            if (player != null) net.dallavio.weapontu.gui.KillEffectGuiHandler.openGui(player);
                            return 1;
                        })
                        .then(class_2170.method_9244("type", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Effect names are only suggested to operators
                                    if (ctx.getSource().method_9259(2)) {
                                        // The type argument doubles as a page number, but only
                                        // sources passing method_9259(2) get effect names offered.
                                        // A non-operator sees no suggestions yet can still type a
                                        // page number. random is offered first, followed by every
                                        // effect id.
                                        builder.suggest("random");
                                        for (String id : net.dallavio.weapontu.cosmetics.KillEffectManager.getAllEffectIds()) {
                                            builder.suggest(id);
                                        }
                                    }
                                    // buildFuture runs for every source, so a non-operator
                                    // receives an empty suggestion set rather than an error.
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        String arg = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "type");
                                        // Try parsing as page number first (for pagination)
                                        try {
                                            // The word is first tried as a 1-based page number and
                                            // shifted to the 0-based index that openGui is given:
                                            // typing 3 opens index 2. Any word Integer.parseInt
                                            // rejects goes to the catch and is treated as an
                                            // effect name. That includes a digit string too large
                                            // for an int, such as 99999999999.
                                            int page = Integer.parseInt(arg) - 1;
                                            net.dallavio.weapontu.gui.KillEffectGuiHandler.openGui(player, page);
                                            return 1;
                                        } catch (NumberFormatException e) {
                                            // Not a number, treat as effect name (OP only)
                                            if (!ctx.getSource().method_9259(2)) {
                                                // Granting by name needs method_9259(2). Anyone else
                                                // gets the weapontucommand.154 message and result 0,
                                                // so paging stays open to all players while granting
                                                // stays restricted.
                                                ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.weapontucommand.154"));
                                                return 0;
                                            }
                                            // For operators the named effect is granted to the
                                            // caller; the target child below grants the same word
                                            // to another player instead.
                                            return grantKillEffect(ctx, player, arg);
                                        }
                                    }
                                    // Reached only when the source is not a player, since both
                                    // branches inside the if return early; such a run reports 0.
                                    return 0;
                                })
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .requires(src -> src.method_9259(2))
                                        .executes(ctx -> grantKillEffect(ctx, class_2186.method_9315(ctx, "target"),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "type"))))))

                // === /weapontu hat <hat_name> [target] (OP only) ===
                .then(class_2170.method_9247("hat")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("hat_name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Offers every id from HatManager.getAllHatIds. Unlike the
                                    // admin grant hat branch, random and all are not suggested
                                    // here, but giveHat receives the typed word unchanged either
                                    // way.
                                    for (String h : net.dallavio.weapontu.cosmetics.HatManager.getAllHatIds()) {
                                        builder.suggest(h);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    // Without a target the hat goes to the caller, taken from
                                    // method_44023. The target variant below resolves the player
                                    // argument instead, and the whole hat branch sits behind
                                    // method_9259(2) on its literal.
                                    return giveHat(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "hat_name"), ctx.getSource().method_44023());
                                })
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ctx -> {
                                            // Same giveHat call as the targetless form, differing
                                            // only in the recipient.
                                            return giveHat(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "hat_name"), class_2186.method_9315(ctx, "target"));
                                        }))))

                // === /weapontu admin ===
                .then(class_2170.method_9247("admin")
                        .requires(src -> src.method_9259(2))
                    .then(class_2170.method_9247("grant")
                        .then(class_2170.method_9247("hat")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("hat_name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                    .suggests((ctx, builder) -> {
                                        // The admin grant subtree is gated once on the admin
                                        // literal, and every grant branch beneath it inherits that
                                        // check. random and all are suggested ahead of the real
                                        // hat ids. They reach giveHat as ordinary words together
                                        // with the player argument, so their meaning is defined
                                        // there.
                                        builder.suggest("random");
                                        builder.suggest("all");
                                        for (String h : net.dallavio.weapontu.cosmetics.HatManager.getAllHatIds()) {
                                            builder.suggest(h);
                                        }
                                        return builder.buildFuture();
                                    })
                                    .executes(ctx -> giveHat(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "hat_name"), class_2186.method_9315(ctx, "player"))))))
                        .then(class_2170.method_9247("skin")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("skin_name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                    .suggests((ctx, builder) -> {
                                        // Skin suggestions flatten every skin of every SkinManager
                                        // weapon group into one list of skinId values, after
                                        // random and all. The chosen word and the resolved player
                                        // are passed to grantSkin.
                                        builder.suggest("random");
                                        builder.suggest("all");
                                        for (net.dallavio.weapontu.cosmetics.SkinManager.WeaponGroup grp : net.dallavio.weapontu.cosmetics.SkinManager.getAllGroups()) {
                                            for (net.dallavio.weapontu.cosmetics.SkinManager.SkinEntry sk : grp.getSkins()) builder.suggest(sk.skinId());
                                        }
                                        return builder.buildFuture();
                                    })
                                    .executes(ctx -> grantSkin(ctx, class_2186.method_9315(ctx, "player"), com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "skin_name"))))))
                        .then(class_2170.method_9247("killeffect")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ctx -> grantKillEffect(ctx, class_2186.method_9315(ctx, "player"), "random"))
                                .then(class_2170.method_9244("effect_name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                    .suggests((ctx, builder) -> {
                                        // When effect_name is left out, grantKillEffect is called
                                        // with the literal word random. /weapontu admin grant
                                        // killeffect <player> therefore behaves exactly like
                                        // typing random explicitly.
                                        builder.suggest("random");
                                        for (String id : net.dallavio.weapontu.cosmetics.KillEffectManager.getAllEffectIds()) {
                                            builder.suggest(id);
                                        }
                                        // In the sibling box branch, one box is granted when
                                        // amount is omitted. An explicit amount is parsed by
                                        // IntegerArgumentType.integer(1, 64), so values such as 0
                                        // or 65 are rejected by the parser before giveBox runs.
                                        return builder.buildFuture();
                                    })
                                    .executes(ctx -> grantKillEffect(ctx, class_2186.method_9315(ctx, "player"), com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "effect_name"))))))
                        .then(class_2170.method_9247("box")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ctx -> giveBox(ctx, class_2186.method_9315(ctx, "player"), 1))
                                .then(class_2170.method_9244("amount", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 64))
                                    .executes(ctx -> giveBox(ctx, class_2186.method_9315(ctx, "player"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "amount")))))))
                )
                .then(buildNerfCommand())
                .then(buildBuffCommand())
                // === /weapontu bot ===
                .then(class_2170.method_9247("bot")
                        .requires(src -> src.method_9259(2))
                    .executes(ctx -> spawnBot(ctx, null))
                    .then(buildBotGearNode(false))
                    .then(class_2170.method_9247("ally")
                        .executes(ctx -> spawnBot(ctx, true))
                        .then(buildBotGearNode(true)))
                    .then(class_2170.method_9247("enemy")
                        .executes(ctx -> spawnBot(ctx, false))
                        .then(buildBotGearNode(false)))
                    .then(class_2170.method_9247("random")
                        .executes(ctx -> spawnBot(ctx, null))
                        .then(buildBotGearNode(null)))
                    // === /weapontu bot slasher ===
                    .then(class_2170.method_9247("slasher")
                        .executes(ctx -> {
                            // Under /weapontu bot, the Boolean passed to spawnBot picks the side:
                            // true for ally, false for enemy, and null for both the bare bot
                            // literal and random. buildBotGearNode is attached under each of them
                            // with its own Boolean. The slasher literal skips spawnBot and builds
                            // a SlasherBossEntity directly in the caller's world.
                            class_3222 player = ctx.getSource().method_44023();
                            if (player != null) {
                                class_3218 sw = player.method_51469();
                                net.dallavio.weapontu.entity.SlasherBossEntity boss =
                                        new net.dallavio.weapontu.entity.SlasherBossEntity(net.dallavio.weapontu.entity.ModEntities.SLASHER_BOSS, sw);
                                // The boss copies the caller's three coordinates and method_36454
                                // rotation, with 0 as the last argument. This happens before
                                // method_8649 adds it to the world, so it appears on the caller's
                                // position.
                                boss.method_5808(player.method_23317(), player.method_23318(), player.method_23321(),
                                        player.method_36454(), 0.0f);
                                sw.method_8649(boss);
                                // Only the caller is told, through method_7353. The result is 1
                                // even when the source was not a player and nothing was spawned.
                                player.method_7353(class_2561.method_43470("§c⚔ Triệu hồi Boss Slasher thành công!"), true);
                            }
                            return 1;
                        }))
                )
                // === /weapontu structure - complete structure command group ===
                .then(class_2170.method_9247("structure")
                        .requires(src -> src.method_9259(2))
                        // arena
                        .then(class_2170.method_9247("arena")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doArenaSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doArenaLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doArenaTp(ctx.getSource().method_44023()))))
                        // temple
                        .then(class_2170.method_9247("temple")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doTempleSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doTempleLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doTempleTp(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("repair")
                                        .executes(ctx -> doTempleRepair(ctx.getSource().method_44023()))))
                        // mansion
                        .then(class_2170.method_9247("mansion")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doMansionSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doMansionLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doMansionTp(ctx.getSource().method_44023()))))
                        // ruin
                        .then(class_2170.method_9247("ruin")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doRuinSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doRuinLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doRuinTp(ctx.getSource().method_44023()))))
                        // blaze_ruin (alias)
                        .then(class_2170.method_9247("blaze_ruin")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doRuinSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doRuinLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doRuinTp(ctx.getSource().method_44023()))))
                        // cyclone_ruin (alias)
                        .then(class_2170.method_9247("cyclone_ruin")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doRuinSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doRuinLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doRuinTp(ctx.getSource().method_44023()))))
                                        // ice_dungeon
                        .then(class_2170.method_9247("ice_dungeon")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doIceDungeonSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doIceDungeonLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doIceDungeonTp(ctx.getSource().method_44023()))))
                        // ice_pit (alias)
                        .then(class_2170.method_9247("ice_pit")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doIceDungeonSpawn(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doIceDungeonLocate(ctx.getSource().method_44023())))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doIceDungeonTp(ctx.getSource().method_44023()))))
                        // bastion_fortress
                        .then(class_2170.method_9247("bastion_fortress")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "bastion_fortress")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "bastion_fortress")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "bastion_fortress"))))
                        // bastion (alias for bastion_fortress)
                        .then(class_2170.method_9247("bastion")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "bastion_fortress")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "bastion_fortress")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "bastion_fortress"))))
                        // mushroom_oasis_house
                        .then(class_2170.method_9247("mushroom_oasis_house")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "mushroom_oasis_house")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "mushroom_oasis_house")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "mushroom_oasis_house"))))
                        // mushroom (alias for mushroom_oasis_house)
                        .then(class_2170.method_9247("mushroom")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "mushroom_oasis_house")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "mushroom_oasis_house")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "mushroom_oasis_house"))))
                        // underwater_ruin
                        .then(class_2170.method_9247("underwater_ruin")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "underwater_ruin")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "underwater_ruin")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "underwater_ruin"))))
                        // underwater (alias for underwater_ruin)
                        .then(class_2170.method_9247("underwater")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "underwater_ruin")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "underwater_ruin")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "underwater_ruin"))))
                        // spawner_house
                        .then(class_2170.method_9247("spawner_house")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "spawner_house")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "spawner_house")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "spawner_house"))))
                        // spawner (alias for spawner_house)
                        .then(class_2170.method_9247("spawner")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "spawner_house")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "spawner_house")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "spawner_house"))))
                        // dao_bay_co_tich
                        .then(class_2170.method_9247("dao_bay_co_tich")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "dao_bay_co_tich")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "dao_bay_co_tich")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "dao_bay_co_tich"))))
                        // lau_dai_3_tang
                        .then(class_2170.method_9247("lau_dai_3_tang")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "lau_dai_3_tang")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "lau_dai_3_tang")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "lau_dai_3_tang"))))
                        // long_spawn_outdoor
                        .then(class_2170.method_9247("long_spawn_outdoor")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "long_spawn_outdoor")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "long_spawn_outdoor")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "long_spawn_outdoor"))))
                        // nhacay_khong_lo
                        .then(class_2170.method_9247("nhacay_khong_lo")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "nhacay_khong_lo")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "nhacay_khong_lo")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "nhacay_khong_lo"))))
                        // nha_an_toan_2_tang_ham
                        .then(class_2170.method_9247("nha_an_toan_2_tang_ham")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "nha_an_toan_2_tang_ham")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "nha_an_toan_2_tang_ham")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "nha_an_toan_2_tang_ham"))))
                        // ruined_temple_crypt
                        .then(class_2170.method_9247("ruined_temple_crypt")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "ruined_temple_crypt")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "ruined_temple_crypt")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "ruined_temple_crypt"))))
                        // sea_lighthouse
                        .then(class_2170.method_9247("sea_lighthouse")
                                .then(class_2170.method_9247("spawn")
                                        .executes(ctx -> doCustomStructureSpawn(ctx.getSource().method_44023(), "sea_lighthouse")))
                                .then(class_2170.method_9247("locate")
                                        .executes(ctx -> doCustomStructureLocate(ctx.getSource().method_44023(), "sea_lighthouse")))
                                .then(class_2170.method_9247("tp")
                                        .executes(ctx -> doCustomStructureTp(ctx.getSource().method_44023(), "sea_lighthouse"))))
                        // spawn <structure> - generic spawn command
                        .then(class_2170.method_9247("spawn")
                                .then(class_2170.method_9244("structure", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // The generic spawn, locate and tp subcommands accept
                                            // any single word and pass it unchanged to
                                            // doGenericStructureSpawn, doGenericStructureLocate or
                                            // doGenericStructureTp; the sixteen suggested names
                                            // only help typing. The fixed literals above cover the
                                            // same structures and include aliases. blaze_ruin and
                                            // cyclone_ruin route to the ruin handlers, and ice_pit
                                            // to the ice dungeon handlers. bastion, mushroom,
                                            // underwater and spawner pass the full ids
                                            // bastion_fortress, mushroom_oasis_house,
                                            // underwater_ruin and spawner_house to the
                                            // doCustomStructure handlers.
                                            builder.suggest("bastion_fortress");
                                            builder.suggest("mushroom_oasis_house");
                                            builder.suggest("underwater_ruin");
                                            builder.suggest("spawner_house");
                                            builder.suggest("dao_bay_co_tich");
                                            builder.suggest("lau_dai_3_tang");
                                            builder.suggest("long_spawn_outdoor");
                                            builder.suggest("nhacay_khong_lo");
                                            builder.suggest("nha_an_toan_2_tang_ham");
                                            builder.suggest("ruined_temple_crypt");
                                            builder.suggest("sea_lighthouse");
                                            builder.suggest("ice_dungeon");
                                            builder.suggest("ruin");
                                            builder.suggest("temple");
                                            builder.suggest("mansion");
                                            builder.suggest("arena");
                                            // This list is repeated verbatim for locate and tp. A
                                            // structure added to one list must be added to all
                                            // three for completion to stay the same across the
                                            // subcommands.
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> doGenericStructureSpawn(ctx.getSource().method_44023(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "structure")))))
                        // locate <structure> - generic locate command
                        .then(class_2170.method_9247("locate")
                                .then(class_2170.method_9244("structure", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Same sixteen names as the spawn suggestions. The
                                            // handler, not this list, decides whether a typed name
                                            // is recognised.
                                            builder.suggest("bastion_fortress");
                                            builder.suggest("mushroom_oasis_house");
                                            builder.suggest("underwater_ruin");
                                            builder.suggest("spawner_house");
                                            builder.suggest("dao_bay_co_tich");
                                            builder.suggest("lau_dai_3_tang");
                                            builder.suggest("long_spawn_outdoor");
                                            builder.suggest("nhacay_khong_lo");
                                            builder.suggest("nha_an_toan_2_tang_ham");
                                            builder.suggest("ruined_temple_crypt");
                                            builder.suggest("sea_lighthouse");
                                            builder.suggest("ice_dungeon");
                                            builder.suggest("ruin");
                                            builder.suggest("temple");
                                            builder.suggest("mansion");
                                            builder.suggest("arena");
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> doGenericStructureLocate(ctx.getSource().method_44023(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "structure")))))
                        // tp <structure> - generic teleport command
                        .then(class_2170.method_9247("tp")
                                .then(class_2170.method_9244("structure", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Third copy of the structure names, feeding
                                            // doGenericStructureTp. Like spawn and locate, this
                                            // node inherits the method_9259(2) gate placed on the
                                            // structure literal.
                                            builder.suggest("bastion_fortress");
                                            builder.suggest("mushroom_oasis_house");
                                            builder.suggest("underwater_ruin");
                                            builder.suggest("spawner_house");
                                            builder.suggest("dao_bay_co_tich");
                                            builder.suggest("lau_dai_3_tang");
                                            builder.suggest("long_spawn_outdoor");
                                            builder.suggest("nhacay_khong_lo");
                                            builder.suggest("nha_an_toan_2_tang_ham");
                                            builder.suggest("ruined_temple_crypt");
                                            builder.suggest("sea_lighthouse");
                                            builder.suggest("ice_dungeon");
                                            builder.suggest("ruin");
                                            builder.suggest("temple");
                                            builder.suggest("mansion");
                                            builder.suggest("arena");
                                            // Right after this tree, a top-level arena literal
                                            // repeats the arena spawn, locate and tp routes under
                                            // its own method_9259(2) gate. As a result, /weapontu
                                            // arena tp and /weapontu structure arena tp call the
                                            // same doArenaTp.
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> doGenericStructureTp(ctx.getSource().method_44023(),
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "structure"))))))
                // === /weapontu arena — Arena path (also accessible without structure prefix)
                .then(class_2170.method_9247("arena")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("spawn")
                                .executes(ctx -> doArenaSpawn(ctx.getSource().method_44023())))
                        .then(class_2170.method_9247("locate")
                                .executes(ctx -> doArenaLocate(ctx.getSource().method_44023())))
                        .then(class_2170.method_9247("tp")
                                .executes(ctx -> doArenaTp(ctx.getSource().method_44023()))))
                // === /weapontu juggernaut ===
                .then(class_2170.method_9247("juggernaut")
                    .then(class_2170.method_9247("addbot")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("count", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                // addbot refuses to run while JuggernautEventManager.isIdle is
                                // false, reporting already_running and returning 0 without
                                // touching the prepared bot count.
                                if (!net.dallavio.weapontu.handler.JuggernautEventManager.isIdle()) {
                                    ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.juggernaut.already_running"));
                                    return 0;
                                }
                                // count is at least 1 because of its
                                // IntegerArgumentType.integer(1) bound and has no upper limit. It
                                // is stored through prepareBotEvent with null as the second
                                // argument. Example: addbot 5 prepares 5 and replies with
                                // prepared_bots carrying 5.
                                int count = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "count");
                                net.dallavio.weapontu.handler.JuggernautEventManager.prepareBotEvent(count, null);
                                // count is never reassigned, which lets the supplier lambda given
                                // to method_9226 capture it.
                                ctx.getSource().method_9226(() -> class_2561.method_43469("message.weapontu.juggernaut.prepared_bots", new Object[]{count}), false);
                                return 1;
                            })))
                    .then(class_2170.method_9247("addplayer")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                            .executes(ctx -> {
                                net.minecraft.class_3222 target = class_2186.method_9315(ctx, "target");
                                java.util.UUID targetUuid = target.method_5667();
                                // A player whose UUID is already in JUGG_PLAYERS is refused with
                                // already_juggernaut and result 0. Invited but unaccepted players
                                // pass this check.
                                if (net.dallavio.weapontu.handler.JuggernautEventManager.JUGG_PLAYERS.contains(targetUuid)) {
                                    ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.juggernaut.already_juggernaut", new Object[]{target.method_5477().getString()}));
                                    return 0;
                                }
                                long now = ctx.getSource().method_9211().method_3780();
                                // The invite is keyed by UUID, with the server's method_3780 value
                                // at invite time as the entry. Map.put replaces any earlier value,
                                // so inviting a still-pending player again only refreshes that
                                // stored number.
                                net.dallavio.weapontu.handler.JuggernautEventManager.PENDING_JUGG_INVITES.put(targetUuid, now);
                                // The target is told about the invite and the operator gets a
                                // confirmation. The target joins the roster only later, by running
                                // juggernaut accept.
                                target.method_7353(class_2561.method_43471("message.weapontu.juggernaut.invite"), false);
                                ctx.getSource().method_9226(() -> class_2561.method_43469("message.weapontu.juggernaut.invited_player", new Object[]{target.method_5477().getString()}), false);
                                return 1;
                            }))
                    )
                    .then(class_2170.method_9247("remove")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("target", com.mojang.brigadier.arguments.StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // bot is suggested only while pendingBotCount is above 0, followed
                                // by the online names of accepted and invited players. A UUID with
                                // no online player is skipped by the null checks, so offline
                                // roster members are never offered.
                                if (net.dallavio.weapontu.handler.JuggernautEventManager.pendingBotCount > 0) {
                                    builder.suggest("bot");
                                }
                                net.minecraft.server.MinecraftServer server = ctx.getSource().method_9211();
                                for (java.util.UUID uid : net.dallavio.weapontu.handler.JuggernautEventManager.JUGG_PLAYERS) {
                                    net.minecraft.class_3222 p = server.method_3760().method_14602(uid);
                                    if (p != null) builder.suggest(p.method_5477().getString());
                                }
                                for (java.util.UUID uid : net.dallavio.weapontu.handler.JuggernautEventManager.PENDING_JUGG_INVITES.keySet()) {
                                    net.minecraft.class_3222 p = server.method_3760().method_14602(uid);
                                    if (p != null) builder.suggest(p.method_5477().getString());
                                }
                                return builder.buildFuture();
                            })
                            .executes(ctx -> {
                                String targetName = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "target");
                                // The word bot is matched case-insensitively and is checked before
                                // any player lookup happens.
                                if (targetName.equalsIgnoreCase("bot")) {
                                    if (net.dallavio.weapontu.handler.JuggernautEventManager.pendingBotCount > 0) {
                                        // Clearing writes -1 rather than 0 and nulls
                                        // pendingBotPos. Every check in this file tests
                                        // pendingBotCount > 0 or <= 0, so both values read as no
                                        // bots prepared. This branch returns 1 even when nothing
                                        // was prepared, after sending no_bots_prepared.
                                        net.dallavio.weapontu.handler.JuggernautEventManager.pendingBotCount = -1;
                                        net.dallavio.weapontu.handler.JuggernautEventManager.pendingBotPos = null;
                                        ctx.getSource().method_9226(() -> class_2561.method_43471("message.weapontu.juggernaut.removed_bots"), false);
                                    } else {
                                        ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.juggernaut.no_bots_prepared"));
                                    }
                                    return 1;
                                }
                                // Any other word is resolved by exact name among online players
                                // with method_14566. An offline or unknown name gives
                                // player_not_online and 0, so this command cannot reach an offline
                                // roster member.
                                net.minecraft.class_3222 targetPlayer = ctx.getSource().method_9211().method_3760().method_14566(targetName);
                                if (targetPlayer == null) {
                                    ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.juggernaut.player_not_online"));
                                    return 0;
                                }
                                java.util.UUID targetUuid = targetPlayer.method_5667();
                                // Both removals always run: the UUID is taken out of the accepted
                                // set and out of the pending invite map. removed becomes true if
                                // either collection held it, and only then do both sides get
                                // notified.
                                boolean removed = false;
                                if (net.dallavio.weapontu.handler.JuggernautEventManager.JUGG_PLAYERS.remove(targetUuid)) removed = true;
                                if (net.dallavio.weapontu.handler.JuggernautEventManager.PENDING_JUGG_INVITES.remove(targetUuid) != null) removed = true;
                                if (removed) {
                                    ctx.getSource().method_9226(() -> class_2561.method_43469("message.weapontu.juggernaut.removed_player", new Object[]{targetName}), false);
                                    targetPlayer.method_7353(class_2561.method_43471("message.weapontu.juggernaut.removed_from_roster"), false);
                                    return 1;
                                } else {
                                    ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.juggernaut.not_in_setup", new Object[]{targetName}));
                                    return 0;
                                }
                            }))
                    )
                    .then(class_2170.method_9247("accept")
                        .executes(ctx -> {
                            // accept has no requires predicate, so any player may run it, but it
                            // only succeeds when the caller's UUID is in PENDING_JUGG_INVITES;
                            // otherwise no_pending_invite is sent and 0 returned.
                            net.minecraft.class_3222 player = ctx.getSource().method_9207();
                            java.util.UUID uid = player.method_5667();
                            if (!net.dallavio.weapontu.handler.JuggernautEventManager.PENDING_JUGG_INVITES.containsKey(uid)) {
                                ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.juggernaut.no_pending_invite"));
                                return 0;
                            }
                            // The invite is removed before the UUID is added to JUGG_PLAYERS, so
                            // after acceptance the player sits in exactly one collection, and list
                            // shows them once, as accepted.
                            net.dallavio.weapontu.handler.JuggernautEventManager.PENDING_JUGG_INVITES.remove(uid);
                            net.dallavio.weapontu.handler.JuggernautEventManager.JUGG_PLAYERS.add(uid);
                            player.method_7353(class_2561.method_43471("message.weapontu.juggernaut.now_juggernaut"), false);
                            // Every online player for whom method_5687(2) holds is notified of the
                            // acceptance, including the accepting player if they pass that check.
                            for (net.minecraft.class_3222 admin : ctx.getSource().method_9211().method_3760().method_14571()) {
                                if (admin.method_5687(2)) admin.method_7353(class_2561.method_43469("message.weapontu.juggernaut.accepted_invite", new Object[]{player.method_5477().getString()}), false);
                            }
                            return 1;
                        })
                    )
                    .then(class_2170.method_9247("start")
                        .requires(src -> src.method_9259(2))
                            .executes(ctx -> executeJuggernautStart(ctx, null, 0))
                            .then(class_2170.method_9244("pos", net.minecraft.class_2277.method_9737())
                                .executes(ctx -> executeJuggernautStart(ctx, net.minecraft.class_2277.method_9736(ctx, "pos"), 0))
                                .then(class_2170.method_9244("minutes", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 60))
                                    .executes(ctx -> executeJuggernautStart(ctx, net.minecraft.class_2277.method_9736(ctx, "pos"), com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "minutes"))))))
                    .then(class_2170.method_9247("list")
                        .executes(ctx -> {
                            // list has no requires predicate and only reads the shared state. A
                            // botCount at or below 0, including the -1 written by remove bot,
                            // counts as no bots. Only when both player collections are also empty
                            // does it send no_setup alone.
                            java.util.Set<java.util.UUID> juggs = net.dallavio.weapontu.handler.JuggernautEventManager.JUGG_PLAYERS;
                            java.util.Map<java.util.UUID, Long> pending = net.dallavio.weapontu.handler.JuggernautEventManager.PENDING_JUGG_INVITES;
                            int botCount = net.dallavio.weapontu.handler.JuggernautEventManager.pendingBotCount;
                            if (juggs.isEmpty() && pending.isEmpty() && botCount <= 0) {
                                ctx.getSource().method_9226(() -> class_2561.method_43471("message.weapontu.juggernaut.no_setup"), false);
                                return 1;
                            }

                            ctx.getSource().method_9226(() -> class_2561.method_43471("message.weapontu.juggernaut.list_header"), false);
                            if (botCount > 0) {
                                // Bots are reported as a single line with their count, ahead of
                                // any player names.
                                ctx.getSource().method_9226(() -> class_2561.method_43469("message.weapontu.juggernaut.list_bots", new Object[]{botCount}), false);
                            }
                            // name is a fresh local on each iteration so the supplier given to
                            // method_9226 can capture it. A UUID with no online player is printed
                            // as its UUID string. Example: one accepted player online and one
                            // pending player offline yields the header, a list_accepted line with
                            // the name and a list_pending line with the raw UUID.
                            for (java.util.UUID uid : juggs) {
                                net.minecraft.class_3222 p = ctx.getSource().method_9211().method_3760().method_14602(uid);
                                String name = p != null ? p.method_5477().getString() : uid.toString();
                                ctx.getSource().method_9226(() -> class_2561.method_43469("message.weapontu.juggernaut.list_accepted", new Object[]{name}), false);
                            }
                            for (java.util.UUID uid : pending.keySet()) {
                                net.minecraft.class_3222 p = ctx.getSource().method_9211().method_3760().method_14602(uid);
                                String name = p != null ? p.method_5477().getString() : uid.toString();
                                ctx.getSource().method_9226(() -> class_2561.method_43469("message.weapontu.juggernaut.list_pending", new Object[]{name}), false);
                            }
                            // Always 1, whatever was listed.
                            return 1;
                        })
                    )
                    .then(class_2170.method_9247("info")
                        .executes(ctx -> {
                            // info only sends a fixed translatable message and is open to every
                            // source. The start branch above it calls executeJuggernautStart in
                            // three ways. Run bare, it passes a null position and 0 minutes. With
                            // only pos it passes the parsed pos and 0, and with both it passes pos
                            // plus minutes bounded 1 to 60.
                            ctx.getSource().method_9226(() -> class_2561.method_43471("message.weapontu.juggernaut.info"), false);
                            return 1;
                        })
                    )
                )
                // === /weapontu setting ===
                .then(class_2170.method_9247("setting")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("togglemaxhealthhoplite")
                                .executes(ctx -> toggleMaxHealthHoplite(ctx)))
                        .then(class_2170.method_9247("hp")
                                .executes(ctx -> toggleMaxHealthHoplite(ctx)))
                        .then(class_2170.method_9247("toggledamageindicator")
                                .executes(ctx -> toggleDamageIndicator(ctx)))
                        .then(class_2170.method_9247("togglemultiplecrafts")
                                .executes(ctx -> toggleMultipleCrafts(ctx)))
                        .then(class_2170.method_9247("listofsoulboundweapon")
                                .executes(ctx -> openSoulboundListGui(ctx)))
                        .then(class_2170.method_9247("listofsniffer")
                                .executes(ctx -> openSnifferListGui(ctx)))
                        .then(class_2170.method_9247("listofcancraft")
                                .executes(ctx -> openCraftPermissionListGui(ctx)))
                )
                // === /weapontu hp (alias for togglemaxhealthhoplite) ===
                .then(class_2170.method_9247("hp")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> toggleMaxHealthHoplite(ctx)))
                // === /weapontu boss ===
                .then(class_2170.method_9247("boss")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("slasher")
                                .executes(ctx -> {
                                    // The setting branch above routes hp and
                                    // togglemaxhealthhoplite to the same toggleMaxHealthHoplite
                                    // call, and /weapontu hp repeats it at the top level under its
                                    // own gate. boss slasher spawns exactly like bot slasher: the
                                    // entity is built from ModEntities.SLASHER_BOSS in the
                                    // caller's world, placed at the caller, then added.
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        class_3218 sw = player.method_51469();
                                        net.dallavio.weapontu.entity.SlasherBossEntity boss =
                                                new net.dallavio.weapontu.entity.SlasherBossEntity(net.dallavio.weapontu.entity.ModEntities.SLASHER_BOSS, sw);
                                        boss.method_5808(player.method_23317(), player.method_23318(), player.method_23321(),
                                                player.method_36454(), 0.0f);
                                        sw.method_8649(boss);
                                        player.method_7353(class_2561.method_43470("§c⚔ Triệu hồi Boss Slasher thành công!"), true);
                                    }
                                    return 1;
                                }))
                        .then(class_2170.method_9247("cyclone_beast")
                                .executes(ctx -> {
                                    // The cyclone beast uses ModEntities.CYCLONE_BEAST and
                                    // otherwise follows the slasher steps.
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        class_3218 sw = player.method_51469();
                                        net.dallavio.weapontu.entity.CycloneBeastEntity boss =
                                                new net.dallavio.weapontu.entity.CycloneBeastEntity(net.dallavio.weapontu.entity.ModEntities.CYCLONE_BEAST, sw);
                                        // The beast is placed 1.0 above the caller's y, so a
                                        // caller standing at y 64 gets it at y 65; x, z and
                                        // rotation are copied unchanged.
                                        boss.method_5808(player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                                                player.method_36454(), 0.0f);
                                        sw.method_8649(boss);
                                        player.method_7353(class_2561.method_43470("§b🌪 Triệu hồi Quái Thú Lốc Xoáy thành công!"), true);
                                    }
                                    return 1;
                                })))
                // === /weapontu summon (alias for boss) ===
                .then(class_2170.method_9247("summon")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("slasher")
                                .executes(ctx -> {
                                    // summon repeats the boss subcommands line for line. A change
                                    // to a spawn routine has to be made in the boss, summon and
                                    // bot slasher lambdas alike for them to stay identical.
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        class_3218 sw = player.method_51469();
                                        net.dallavio.weapontu.entity.SlasherBossEntity boss =
                                                new net.dallavio.weapontu.entity.SlasherBossEntity(net.dallavio.weapontu.entity.ModEntities.SLASHER_BOSS, sw);
                                        boss.method_5808(player.method_23317(), player.method_23318(), player.method_23321(),
                                                player.method_36454(), 0.0f);
                                        sw.method_8649(boss);
                                        player.method_7353(class_2561.method_43470("§c⚔ Triệu hồi Boss Slasher thành công!"), true);
                                    }
                                    return 1;
                                }))
                        .then(class_2170.method_9247("cyclone_beast")
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        class_3218 sw = player.method_51469();
                                        net.dallavio.weapontu.entity.CycloneBeastEntity boss =
                                                new net.dallavio.weapontu.entity.CycloneBeastEntity(net.dallavio.weapontu.entity.ModEntities.CYCLONE_BEAST, sw);
                                        boss.method_5808(player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                                                player.method_36454(), 0.0f);
                                        sw.method_8649(boss);
                                        player.method_7353(class_2561.method_43470("§b🌪 Triệu hồi Quái Thú Lốc Xoáy thành công!"), true);
                                    }
                                    return 1;
                                })))
                // === /weapontu give <item> [player] (operators, or players in creative mode) ===
                        .then(class_2170.method_9247("give")
                        .requires(src -> src.method_9259(2) || (src.method_9228() instanceof net.minecraft.class_3222 sp && (sp.method_7337() || sp.method_5687(2))))
                        .then(class_2170.method_9244("item", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // The give literal admits a source that passes method_9259(2),
                                    // or one whose entity is a player for whom method_7337 or
                                    // method_5687(2) is true. The pattern variable sp exists only
                                    // inside that test. The suggestions are a fixed list plus hat
                                    // ids appended at the end. giveItem receives whatever word is
                                    // typed, so it alone decides which names are accepted.
                                    builder.suggest("all");
                                    builder.suggest("freezing_chakram");
                                    builder.suggest("magma_cannon");
                                    builder.suggest("elder_eye_of_possession");
                                    builder.suggest("elder_eye");
                                    builder.suggest("elder_of_eyes");
                                    builder.suggest("chrono_sword");
                                    builder.suggest("domain_sword");
                                    builder.suggest("erase_time_clock");
                                    builder.suggest("shadow_clone");
                                    builder.suggest("necro_gauntlet");
                                    builder.suggest("soul_gauntlet");
                                    builder.suggest("hypnosis_staff");
                                    builder.suggest("wrath_chestplate");
                                    builder.suggest("amethyst_leggings");
                                    builder.suggest("axolotl_boots");
                                    builder.suggest("axolot_helm");
                                    builder.suggest("excalibur");
                                    builder.suggest("excalibur_morgan");
                                    builder.suggest("blizzard_sword");
                                    builder.suggest("explosion_sword");
                                    builder.suggest("florentilo");
                                    builder.suggest("wind_blade");
                                    builder.suggest("reinforced_elytra");
                                    builder.suggest("kurumi_gun");
                                    builder.suggest("sonic_crossbow");
                                    builder.suggest("magma_club");
                                    builder.suggest("smelters_pickaxe");
                                    builder.suggest("vampire_sabre");
                                    builder.suggest("dragonbreath");
                                    builder.suggest("dragonflame_catalyst");
                                    builder.suggest("arachne_sceptre");
                                    builder.suggest("sakura_tessen");
                                    builder.suggest("random_box");
                                    builder.suggest("team_join");
                                    builder.suggest("team_invite");
                                    builder.suggest("team_leave");
                                    builder.suggest("horn_of_winter");
                                    builder.suggest("ravager_horn");
                                    builder.suggest("jim_spawn_egg");
                                    builder.suggest("kim_spawn_egg");
                                    builder.suggest("legend_weapon_egg");
                                    builder.suggest("golem_hammer");
                                    builder.suggest("harpoon_launcher");
                                    builder.suggest("shadow_blade");
                                    builder.suggest("corrupted_crossbow");
                                    builder.suggest("villager_wand");
                                    builder.suggest("sculkweavers_lantern");
                                    builder.suggest("death_note");
                                    builder.suggest("mjolnir");
                                    builder.suggest("emerald_sword");
                                    builder.suggest("crimson_chainsword");
                                    builder.suggest("dragon_katana");
                                    builder.suggest("midas_sword");
                                    builder.suggest("reaper_scythe");
                                    builder.suggest("wither_sickles");
                                    builder.suggest("poseidon_trident");
                                    builder.suggest("pufferfish_cannon");
                                    builder.suggest("ribbit_reel");
                                    builder.suggest("artemis_bow");
                                    builder.suggest("eagle_bow");
                                    builder.suggest("ender_bow");
                                    builder.suggest("aiglos");
                                    builder.suggest("beehive_blaster");
                                    builder.suggest("evoker_wand");
                                    builder.suggest("fountain_of_youth");
                                    builder.suggest("ghastly_whistle");
                                    builder.suggest("slasher_mask");
                                    builder.suggest("slasher_mask_fragment");
                                    builder.suggest("slasher_blood");
                                    builder.suggest("spider_silk_sac");
                                    builder.suggest("soul_reaper");
                                    builder.suggest("santas_gift");
                                    builder.suggest("hollow_purple");
                                    builder.suggest("candy_pop");
                                    builder.suggest("bubble_duck");
                                    builder.suggest("axolotl_splash");
                                    builder.suggest("buddha_resurrection");
                                    builder.suggest("lotus");
                                    builder.suggest("compassion_lotus");
                                    builder.suggest("sacred_lotus");
                                    builder.suggest("ice_castle_domain");
                                    builder.suggest("ice_domain");
                                    builder.suggest("lotus_throne");
                                    builder.suggest("mini_warden");
                                    builder.suggest("mini_meomeo");
                                    builder.suggest("love_hug");
                                    builder.suggest("blood_sword");
                                    builder.suggest("cyclone_crossbow");
                                    builder.suggest("cyclone_core");
                                    builder.suggest("dolly_warden");
                                    builder.suggest("flying_sword");
                                    builder.suggest("dragon_breath_crossbow");
                                    builder.suggest("suspicious_soup");
                                    builder.suggest("guardian_cannon");
                                    builder.suggest("lich_staff");
                                    builder.suggest("shrink_ray");
                                    builder.suggest("void_staff");
                                    builder.suggest("cloud_sword");
                                    builder.suggest("phantom_longbow");
                                    builder.suggest("tempest_bow");
                                    builder.suggest("explosion_chestplate");
                                    builder.suggest("armadillo_detonator");
                                    builder.suggest("armadillo");
                                    builder.suggest("random_cosmetic_box");
                                    builder.suggest("bandit_leggings");
                                    builder.suggest("cowboy_boots");
                                    builder.suggest("skeleton_leggings");
                                    builder.suggest("cactus_armor");
                                    builder.suggest("headhunters");
                                    // all_hat, all_skin and all_killeffect, like all at the top of
                                    // the list, are plain suggestion words whose effect is defined
                                    // inside giveItem.
                                    builder.suggest("all_hat");
                                    builder.suggest("all_skin");
                                    builder.suggest("all_killeffect");
                                    builder.suggest("random_skin_box");
                                    builder.suggest("random_killeffect_box");
                                    builder.suggest("random_hat_box");
                                    builder.suggest("goldenhead");
                                    builder.suggest("head");
                                    builder.suggest("final_verdict");
                                    builder.suggest("void_dragon");
                                    builder.suggest("dragons_maw");
                                    builder.suggest("twin_blades");
                                    builder.suggest("blue_rose_garden");
                                    builder.suggest("the_ring");
                                    builder.suggest("nuclear_bomb");
                                    builder.suggest("the_sift");
                                    builder.suggest("lumberjack_axe");
                                    builder.suggest("tracker_pack");
                                    builder.suggest("aqua_staff");
                                    // Each hat id is suggested with a hat_ prefix, so an id x
                                    // appears as hat_x. That keeps hat entries distinct from the
                                    // weapon names in the same list.
                                    for (String h : net.dallavio.weapontu.cosmetics.HatManager.getAllHatIds()) {
                                        builder.suggest("hat_" + h);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    // Without a target, giveItem receives null as the recipient.
                                    // The target child requires method_9259(2) alone, so a
                                    // creative-mode non-operator admitted by the outer check can
                                    // only use this targetless form.
                                    return giveItem(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "item"), null);
                                })
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .requires(src -> src.method_9259(2))
                                        .executes(ctx -> {
                                            // With a target, the resolved player is passed to
                                            // giveItem along with the same item word.
                                            return giveItem(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "item"), class_2186.method_9315(ctx, "target"));
                                        })))));

        // =====================================================================
        // /hat <name> [player] — top-level shortcut that grants a hat (OP only)
        // =====================================================================
        dispatcher.register(class_2170.method_9247("hat")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9244("hat_name", com.mojang.brigadier.arguments.StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Top-level /hat repeats /weapontu hat with the same suggestions, gate
                            // and giveHat calls, so both spellings behave identically.
                            for (String h : net.dallavio.weapontu.cosmetics.HatManager.getAllHatIds()) {
                                builder.suggest(h);
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> giveHat(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "hat_name"), ctx.getSource().method_44023()))
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> giveHat(ctx, com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "hat_name"), class_2186.method_9315(ctx, "target"))))));

        // =====================================================================
        // /wrecipe — open main recipe GUI (any player)
        // =====================================================================
        dispatcher.register(class_2170.method_9247("wrecipe")
                .executes(ctx -> {
                    // Open to every source. A player gets the main recipe GUI at index 0, the
                    // first page, while other sources do nothing yet still return 1.
                    class_3222 player = ctx.getSource().method_44023();
                    if (player != null) net.dallavio.weapontu.gui.RecipeGuiHandler.openMainGui(player, 0);
                    return 1;
                }));

        // =====================================================================
        // /wteam — Công hội (guild/team) management
        // =====================================================================
        dispatcher.register(class_2170.method_9247("wteam")
                .then(class_2170.method_9247("invite")
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> {
                                    // The caller is treated as the inviter and the resolved target
                                    // is passed on unchecked. Membership and permission rules are
                                    // left to TeamHandler.inviteCommand, and a non-player caller
                                    // makes the command a no-op returning 1.
                                    class_3222 inviter = ctx.getSource().method_44023();
                                    class_3222 target = class_2186.method_9315(ctx, "target");
                                    if (inviter != null) TeamHandler.inviteCommand(inviter, target);
                                    return 1;
                                })))
                .then(class_2170.method_9247("accept")
                        .then(class_2170.method_9244("inviter", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Suggestions are per caller, taken from
                                    // TeamHandler.getPendingInviterNames for that player; a
                                    // non-player source gets none.
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        for (String name : TeamHandler.getPendingInviterNames(player)) {
                                            builder.suggest(name);
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    class_3222 joiner = ctx.getSource().method_44023();
                                String inviterName = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "inviter");
                                    // The typed inviter name is resolved by exact name among
                                    // online players. When the inviter has gone offline or the
                                    // name is unknown, the joiner gets team.no_invite instead of
                                    // acceptCommand running, and every path still returns 1.
                                    class_3222 inviter = ctx.getSource().method_9211().method_3760().method_14566(inviterName);
                                    if (joiner != null && inviter != null) TeamHandler.acceptCommand(joiner, inviter);
                                    else if (joiner != null) joiner.method_7353(class_2561.method_43471("message.weapontu.team.no_invite"), false);
                                    return 1;
                                })))
                .then(class_2170.method_9247("leave")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            // leave takes no arguments and has no gate; the caller is handed
                            // straight to TeamHandler.leave.
                            if (player != null) TeamHandler.leave(player);
                            return 1;
                        }))
                .then(class_2170.method_9247("create")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            // Without a name, createTeam is called with null, leaving any default
                            // to TeamHandler. The named form below takes a single word because of
                            // StringArgumentType.word(), so a name cannot contain spaces.
                            if (player != null) TeamHandler.createTeam(player, null);
                            return 1;
                        })
                        .then(class_2170.method_9244("name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_44023();
                                    String name = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "name");
                                    if (player != null) TeamHandler.createTeam(player, name);
                                    return 1;
                                })))
                .then(class_2170.method_9247("kick")
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> {
                                    class_3222 leader = ctx.getSource().method_44023();
                                    class_3222 target = class_2186.method_9315(ctx, "target");
                                    // The caller is passed as the leader. Whether they actually
                                    // lead a team, and whether the target belongs to it, is
                                    // decided by TeamHandler.kickCommand.
                                    if (leader != null) TeamHandler.kickCommand(leader, target);
                                    return 1;
                                })))
                .then(class_2170.method_9247("transfer")
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> {
                                    class_3222 leader = ctx.getSource().method_44023();
                                    class_3222 target = class_2186.method_9315(ctx, "target");
                                    // Same pattern as kick: the caller and the resolved target go
                                    // to TeamHandler.transferCommand, which applies any leadership
                                    // rules.
                                    if (leader != null) TeamHandler.transferCommand(leader, target);
                                    return 1;
                                })))
                .then(class_2170.method_9247("info")
                        .executes(ctx -> {
                            // Bare info shows the caller's team through the same teamInfo used by
                            // /weapontu team info. With a teamName word, teamInfoAdmin handles it
                            // and reads the name from the context.
                            return teamInfo(ctx);
                        })
                        .then(class_2170.method_9244("teamName", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .executes(ctx -> teamInfoAdmin(ctx)))));

        // =====================================================================
        // /allient — Liên minh (alliance) management
        // =====================================================================
        dispatcher.register(class_2170.method_9247("allient")
                .then(class_2170.method_9247("invite")
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> {
                                    // The allient tree calls the very same TeamHandler methods as
                                    // wteam invite, accept and leave. In this code the two trees
                                    // differ only in command name and in allient having no create,
                                    // kick, transfer or info.
                                    class_3222 inviter = ctx.getSource().method_44023();
                                    class_3222 target = class_2186.method_9315(ctx, "target");
                                    if (inviter != null) TeamHandler.inviteCommand(inviter, target);
                                    return 1;
                                })))
                .then(class_2170.method_9247("accept")
                        .then(class_2170.method_9244("inviter", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    class_3222 player = ctx.getSource().method_44023();
                                    if (player != null) {
                                        for (String name : TeamHandler.getPendingInviterNames(player)) {
                                            builder.suggest(name);
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    class_3222 joiner = ctx.getSource().method_44023();
                                    String inviterName = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "inviter");
                                    // Same inviter resolution as wteam accept: an offline or
                                    // unknown inviter gives the joiner no_invite, and the result
                                    // is 1 either way.
                                    class_3222 inviter = ctx.getSource().method_9211().method_3760().method_14566(inviterName);
                                    if (joiner != null && inviter != null) TeamHandler.acceptCommand(joiner, inviter);
                                    else if (joiner != null) joiner.method_7353(class_2561.method_43471("message.weapontu.team.no_invite"), false);
                                    return 1;
                                })))
                .then(class_2170.method_9247("leave")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_44023();
                            // Forwards to TeamHandler.leave exactly as wteam leave does.
                            if (player != null) TeamHandler.leave(player);
                            return 1;
                        })));
    }

    /*
     * Implements the handlers behind the mod's commands: resetting a player's weapon cooldowns across
     * every weapon handler, rerolling a player's stone-age soulbound weapon, toggling three global
     * WeaponTuState flags, opening list GUIs, printing team membership, and the cd subtree that reads
     * and edits per-mode cooldown lengths through WeaponCooldownManager. Each handler takes the
     * brigadier CommandContext and reads its class_2168 source. It returns 1 on success or 0 on
     * refusal, following brigadier's int result convention. Both cooldown-reset entry points funnel
     * into doResetCd, the single place where every handler's per-player state is cleared.
     *
     * Holds only static handlers and no state of its own; everything a command changes lives in
     * WeaponTuState, WeaponCraftState, WeaponCooldownManager or the handler classes.
     */

    private static int resetCdSelf(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Only a class_3222 source can reset its own cooldowns; any other source gets message key
        // 153 and result 0 before any state is touched.
        if (!(src.method_9228() instanceof class_3222 p)) {
            src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.153"));
            return 0;
        }
        boolean isAdmin    = src.method_9259(2);
        boolean isCreative = p.method_7337();
        // Either condition is enough, so a creative player without the method_9259(2) level may
        // still reset their own cooldowns.
        if (!isAdmin && !isCreative) {
            src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.154"));
            return 0;
        }
        doResetCd(p);
        // The success line uses the caller's own name, and false is passed as the second
        // method_9226 argument, unlike the targeted variant below.
        src.method_9226(() -> class_2561.method_43469("message.weapontu.weapontucommand.resetcd_success", new Object[]{p.method_5477().getString()}), false);
        return 1;
    }

    private static int resetCdTarget(CommandContext<class_2168> ctx, class_3222 target) {
        class_2168 src = ctx.getSource();
        String targetName = target.method_5477().getString();
        // The target is notified twice: doResetCd already sends key 157 to them, and this method
        // adds key 155 afterwards.
        doResetCd(target);
        src.method_9226(() -> class_2561.method_43469("message.weapontu.weapontucommand.resetcd_success", new Object[]{targetName}), true);
        target.method_7353(class_2561.method_43471("message.weapontu.weapontucommand.155"), false);
        return 1;
    }

    private static int rerollWeaponTarget(CommandContext<class_2168> ctx, class_3222 target) {
        class_2168 src = ctx.getSource();
        String targetName = target.method_5477().getString();
        // Xóa vũ khí linh hồn
        for (int i = 0; i < target.method_31548().method_5439(); i++) {
            class_1799 stack = target.method_31548().method_5438(i);
            if (!stack.method_7960() && WeaponTuState.isSoulbound(stack)
                    && !stack.method_31574(ModItems.RANDOM_KILLEFFECT_BOX) && !stack.method_31574(ModItems.RANDOM_HAT_BOX)) target.method_31548().method_5447(i, class_1799.field_8037);
        }
        // Xóa trạng thái craft __stone_age_reward__ → được roll lại lần sau
        WeaponCraftState st = WeaponCraftState.get(target.method_51469());
        // This must run before onPlayerJoin: with the reward marker still set, the join logic
        // would treat the player as already rewarded and the reroll would give nothing.
        st.unmarkCrafted(target.method_5845(), "__stone_age_reward__");
        // Roll ngay luôn
        StoneAgeHandler.onPlayerJoin(target);
        src.method_9226(() -> class_2561.method_43469("message.weapontu.reroll.admin_success", new Object[]{targetName}), true);
        target.method_7353(class_2561.method_43471("message.weapontu.reroll.target_notify"), false);
        return 1;
    }

    private static int toggleMaxHealthHoplite(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // The flag is flipped before method_80 is called on the WeaponCraftState, so that call
        // sees the new value; the loop below then brings every online player's attribute in line
        // with it.
        WeaponTuState.maxHealthHopliteEnabled = !WeaponTuState.maxHealthHopliteEnabled;
        boolean enabled = WeaponTuState.maxHealthHopliteEnabled;
        WeaponCraftState.get(src.method_9211().method_30002()).method_80();

        // Cập nhật Modifier cho tất cả online players
        MinecraftServer server = src.method_9211();
        for (class_3222 p : server.method_3760().method_14571()) {
            class_1324 attr = p.method_5996(class_5134.field_23716);
            if (attr != null) {
                // The same identifier is used for adding, finding and removing the modifier, so
                // each player holds at most one such bonus.
                class_2960 id = class_2960.method_60655("weapontu", "hoplite_health");
                boolean hasMod = attr.method_6199(id) != null;

                // Migration: +20 baked into the base value is moved into the modifier
                if (attr.method_6201() >= 40.0 && !hasMod) {
                    attr.method_6192(attr.method_6201() - 20.0);
                    attr.method_26837(new class_1322(id, 20.0, class_1322.class_1323.field_6328));
                    hasMod = true;
                }

                if (enabled) {
                    // The bonus is added only when it is missing, so toggling on twice never
                    // stacks it; the method_6032 value is raised by the same 20 so the new
                    // capacity is filled rather than left empty.
                    if (!hasMod) {
                        attr.method_26837(new class_1322(id, 20.0, class_1322.class_1323.field_6328));
                        p.method_6033(p.method_6032() + 20.0f);
                    }
                } else {
                    if (hasMod) {
                        attr.method_6200(id);
                        // After the modifier is removed, the method_6032 value is clamped down to
                        // the attribute's new method_6194 value, so a player at 38 with a
                        // recomputed value of 20 is set to 20; a lower value is left unchanged.
                        if (p.method_6032() > (float) attr.method_6194()) {
                            p.method_6033((float) attr.method_6194());
                        }
                    }
                }
            }
        }

        // The key is picked after the loop from the captured boolean, so the message always
        // matches the state that was just applied.
        String msgKey = enabled ? "command.weapontu.toggle_health_hoplite.on" : "command.weapontu.toggle_health_hoplite.off";
        src.method_9226(() -> class_2561.method_43471(msgKey), true);
        return 1;
    }

    private static int toggleDamageIndicator(CommandContext<class_2168> ctx) {
        // This flip has no per-player effect here; like the other toggles it only changes the
        // static flag and then calls method_80 on the WeaponCraftState.
        WeaponTuState.rangedDamageIndicatorEnabled = !WeaponTuState.rangedDamageIndicatorEnabled;
        boolean enabled = WeaponTuState.rangedDamageIndicatorEnabled;
        WeaponCraftState.get(ctx.getSource().method_9211().method_30002()).method_80();
        
        String msgKey = enabled ? "command.weapontu.toggle_damage_indicator.on" : "command.weapontu.toggle_damage_indicator.off";
        ctx.getSource().method_9226(() -> class_2561.method_43471(msgKey), true);
        return 1;
    }

    private static int toggleMultipleCrafts(CommandContext<class_2168> ctx) {
        // Same pattern as the other toggles: flip the static field, call method_80 on the
        // WeaponCraftState, then report the new value.
        WeaponTuState.multipleCraftsEnabled = !WeaponTuState.multipleCraftsEnabled;
        boolean enabled = WeaponTuState.multipleCraftsEnabled;
        class_2168 src = ctx.getSource();
        WeaponCraftState.get(src.method_9211().method_30002()).method_80();
        String msgKey = enabled ? "command.weapontu.toggle_multiple_crafts.on" : "command.weapontu.toggle_multiple_crafts.off";
        src.method_9226(() -> class_2561.method_43471(msgKey), true);
        return 1;
    }

    private static int openSoulboundListGui(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Each GUI command needs a class_3222 source; any other source gets the player_only
        // message and result 0.
        if (src.method_9228() instanceof class_3222 player) {
            SoulboundListGuiHandler.openGui(player);
            return 1;
        }
        src.method_9226(() -> class_2561.method_43471("message.weapontu.player_only"), false);
        return 0;
    }

    private static int openSnifferListGui(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (src.method_9228() instanceof class_3222 player) {
            SnifferWeaponListGuiHandler.openGui(player);
            return 1;
        }
        src.method_9226(() -> class_2561.method_43471("message.weapontu.player_only"), false);
        return 0;
    }

    private static int openCraftPermissionListGui(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        if (src.method_9228() instanceof class_3222 player) {
            CraftPermissionListGuiHandler.openGui(player);
            return 1;
        }
        src.method_9226(() -> class_2561.method_43471("message.weapontu.player_only"), false);
        return 0;
    }

    private static int teamInfo(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // A non-player source returns 0 with no message, even if it would pass the method_9259(2)
        // check below.
        if (!(src.method_9228() instanceof class_3222 player)) return 0;

        // Admin sử dụng teamInfo -> Hiện ra toàn bộ teams
        if (src.method_9259(2)) {
            List<String> acts = TeamHandler.getAllActiveTeamIds(src.method_9211());
            src.method_9226(() -> class_2561.method_43471("message.weapontu.team.admin_list_all"), false);
            for (String tid : acts) {
                // Team ids that start with "solo_" are left out of the admin listing, so only
                // shared teams are printed.
                if (tid.startsWith("solo_")) continue; // Bỏ qua các đội solo cho sạch
                src.method_9226(() -> class_2561.method_43470("§e- " + tid), false);
            }
            src.method_9226(() -> class_2561.method_43471("message.weapontu.team.admin_info_help"), false);
            return 1;
        }

        // Người chơi thường
        UUID uid = player.method_5667();
        Set<UUID> members = TeamHandler.getTeamMembers(uid);
        // Nếu team chỉ có 1 người (là chính bạn) hoặc trống
        if (members.isEmpty() || (members.size() == 1 && members.contains(uid))) {
            src.method_9226(() -> class_2561.method_43471("message.weapontu.weapontucommand.156"), false);
            return 1;
        }

        src.method_9226(() -> class_2561.method_43471("message.weapontu.team.member_list"), false);
        for (UUID m : members) {
            // Lấy tên thành viên (thử lấy từ OnlinePlayer hoặc GameProfile)
            String name = m.toString().substring(0, 8);
            class_3222 online = src.method_9211().method_3760().method_14602(m);
            if (online != null) {
                name = online.method_5477().getString();
            } else {
                Optional<GameProfile> profile = src.method_9211().method_3793().method_14512(m);
                if (profile.isPresent()) {
                    name = profile.get().getName();
                }
            }
            
            // The lambdas passed to method_9226 need an effectively final value, and name is
            // reassigned above, so it is copied first.
            final String finalName = name;
            boolean isSelf = m.equals(uid);
            if (isSelf) {
                src.method_9226(() -> class_2561.method_43469("message.weapontu.team.member_self", new Object[]{finalName}), false);
            } else {
                src.method_9226(() -> class_2561.method_43470("§e" + finalName), false);
            }
            
            // Hiển thị quái đã thuần hóa
            List<String> mobs = HypnosisHandler.getTamedMobNamesFormatted(src.method_9211().method_30002(), m);
            if (!mobs.isEmpty()) {
                String mobList = String.join(", ", mobs);
                src.method_9226(() -> class_2561.method_43470(" §7- " + mobList), false);
            }
        }
        return 1;
    }

    private static int teamInfoAdmin(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Unlike the cd subtree, this permission check is done inside the handler, so a caller
        // that fails it still reaches this point and gets key 154.
        if (!src.method_9259(2)) {
            src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.154"));
            return 0;
        }

        String targetTeamName = StringArgumentType.getString(ctx, "teamName");
        
        // Kiểm tra xem team này có tồn tại không (trong danh sách active teams)
        List<String> acts = TeamHandler.getAllActiveTeamIds(src.method_9211());
        // The team name must exactly match an id returned by getAllActiveTeamIds; an unknown name
        // gets team_not_exists and result 0.
        if (!acts.contains(targetTeamName)) {
            src.method_9213(class_2561.method_43471("message.weapontu.team.team_not_exists"));
            return 0;
        }

        // This empty set is always replaced by one of the two lookups below; it only gives the
        // variable a starting value.
        Set<UUID> members = new HashSet<>();
        // Thử lấy uuid của 1 người online bất kỳ trong team này để dùng getTeamMembers (vì getTeamMembers cần UUID player)
        UUID anon = null;
        for (class_3222 p : src.method_9211().method_3760().method_14571()) {
            // Each online player's team id comes from TeamHandler.getOrSetupPlayerTeam, and the
            // first match supplies a UUID for getTeamMembers.
            if (targetTeamName.equals(TeamHandler.getOrSetupPlayerTeam(p))) {
                anon = p.method_5667();
                break;
            }
        }

        if (anon != null) {
            members = TeamHandler.getTeamMembers(anon);
        } else {
            // When no online player belongs to the team, the members are looked up by the team id
            // itself.
            members = TeamHandler.getTeamMembersById(targetTeamName);
        }

        src.method_9226(() -> class_2561.method_43469("message.weapontu.team.admin_list_members", new Object[]{targetTeamName}), false);
        for (UUID m : members) {
            // Members are named the same way as in teamInfo: UUID prefix first, then the online
            // name, then the profile name.
            String name = m.toString().substring(0, 8);
            class_3222 online = src.method_9211().method_3760().method_14602(m);
            if (online != null) name = online.method_5477().getString();
            else {
                Optional<GameProfile> profile = src.method_9211().method_3793().method_14512(m);
                if (profile.isPresent()) name = profile.get().getName();
            }
            final String finalName = name;
            src.method_9226(() -> class_2561.method_43470("§e- " + finalName), false);
            
            // Hiển thị quái đã thuần hóa
            List<String> mobs = HypnosisHandler.getTamedMobNamesFormatted(src.method_9211().method_30002(), m);
            if (!mobs.isEmpty()) {
                String mobList = String.join(", ", mobs);
                src.method_9226(() -> class_2561.method_43470("   §7- " + mobList), false);
            }
        }
        return 1;
    }

    // ── Helper ───────────────────────────────────────────────────────────────

    private static void doResetCd(class_3222 p) {
        UUID uid = p.method_5667();
        // The map is cleared in place instead of being removed, so the player keeps their entry in
        // COOLDOWNS, only empty; a player with no entry skips this and the removals below.
        Map<WeaponKind, Long> cdMap = WeaponTuState.COOLDOWNS.get(uid);
        if (cdMap != null) cdMap.clear();
        KurumiHandler.resetCooldowns(uid);
        // Every item from getWeaponTuItems gets a method_7906 call with 0.
        for (class_1792 item : getWeaponTuItems()) p.method_7357().method_7906(item, 0);
        // The invisibility is ended only when the UUID is in INVIS_ACTIVE, so endInvis is never
        // called for a player who is not invisible.
        if (ShadowBladeHandler.INVIS_ACTIVE.contains(uid)) ShadowBladeHandler.endInvis(p, uid);
        ElderEyeOfPossessionHandler.resetCooldown(uid);
        // Each handler resets its own per-player state; some take the player and some only the
        // UUID, as their signatures require.
        FreezingChakramHandler.reset(p);
        MagmaCannonHandler.reset(p);
        LichStaffHandler.reset(p);
        DragonflameHandler.reset(p);
        BloodRainHandler.reset(uid);
        CycloneCrossbowHandler.reset(uid);
        FlyingSwordsHandler.reset(uid);
        IceCastleDomainHandler.reset(p);
        EvokerWandHandler.reset(p);
        CompassionLotusItem.reset(uid);
        LotusSanctuaryEffect.cleanup(uid);
        AquaStaffHandler.reset(p);

        if (cdMap != null) {
            // These four removals act on the map cleared above, so each key is already gone by
            // this point.
            cdMap.remove(WeaponKind.DRAGON_BREATH_CROSSBOW);
            cdMap.remove(WeaponKind.EVOKER_WAND_RIGHT);
            cdMap.remove(WeaponKind.DOLLY_WARDEN);
            cdMap.remove(WeaponKind.AQUA_STAFF);
        }
        // These six items get the same method_7906 call with 0 by name, on top of the
        // getWeaponTuItems loop.
        p.method_7357().method_7906(ModItems.DRAGON_BREATH_CROSSBOW,  0);
        p.method_7357().method_7906(ModItems.ICE_CASTLE_DOMAIN,       0);
        p.method_7357().method_7906(ModItems.COMPASSION_LOTUS,        0);
        p.method_7357().method_7906(ModItems.EVOKER_WAND,             0);
        p.method_7357().method_7906(ModItems.DOLLY_WARDEN,            0);
        p.method_7357().method_7906(ModItems.AQUA_STAFF, 0);
        // A log line is written for every reset, whether it came from resetCdSelf or
        // resetCdTarget.
        WeaponTuMod.LOGGER.info("[WeaponTu] resetcd applied to {}", p.method_5477().getString());
        p.method_7353(class_2561.method_43471("message.weapontu.weapontucommand.157"), false);
    }

    // ── cd subcommand ────────────────────────────────────────────────────────

    private static LiteralArgumentBuilder<class_2168> registerCooldownSubcommand() {
        // The requires check covers the whole cd branch, so every subcommand below needs the
        // method_9259(2) level; brigadier refuses the others before any handler runs.
        return class_2170.method_9247("cd")
            .requires(src -> src.method_9259(2))
            // cd list [page]
            .then(class_2170.method_9247("list")
                .executes(ctx -> listCooldowns(ctx, 1))
                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                    .executes(ctx -> listCooldowns(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
            // cd get <key>
            .then(class_2170.method_9247("get")
                .then(class_2170.method_9244("weapon_mode", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        // The suggestions list both registered keys and their aliases, but a
                        // word() argument accepts any token, so the handlers still have to check
                        // the key through getEntry.
                        for (String k : WeaponCooldownManager.getAllRegisteredAndAliases())
                            builder.suggest(k);
                        return builder.buildFuture();
                    })
                    .executes(ctx -> getCooldown(ctx, StringArgumentType.getString(ctx, "weapon_mode")))))
            // cd set <key> <seconds>
            .then(class_2170.method_9247("set")
                .then(class_2170.method_9244("weapon_mode", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String k : WeaponCooldownManager.getAllRegisteredAndAliases())
                            builder.suggest(k);
                        return builder.buildFuture();
                    })
                    .then(class_2170.method_9244("seconds", DoubleArgumentType.doubleArg(0.0))
                        .executes(ctx -> setCooldown(ctx, StringArgumentType.getString(ctx, "weapon_mode"), DoubleArgumentType.getDouble(ctx, "seconds"))))))
            // cd reset <key>  — reset một weaponmode về mặc định
            .then(class_2170.method_9247("reset")
                .then(class_2170.method_9244("weapon_mode", StringArgumentType.word())
                    .suggests((ctx, builder) -> {
                        for (String k : WeaponCooldownManager.getAllRegisteredAndAliases())
                            builder.suggest(k);
                        return builder.buildFuture();
                    })
                    .executes(ctx -> resetSingleCooldown(ctx, StringArgumentType.getString(ctx, "weapon_mode")))))
            // cd resetall
            .then(class_2170.method_9247("resetall")
                .executes(ctx -> resetAllCooldowns(ctx)));
    }

    /**
     * Pages are clamped instead of rejected. Example: 23 entries give maxPage 3; a request for
     * page 5 becomes page 3, so indices 20 to 22 are shown. With no entries, maxPage is 1 and only
     * the header is sent.
     */
    private static int listCooldowns(CommandContext<class_2168> ctx, int page) {
        class_2168 src = ctx.getSource();
        // The entries are copied into an ArrayList so that they can be read by index for the page
        // slice.
        List<WeaponCooldownManager.WeaponModeEntry> entries = new ArrayList<>(WeaponCooldownManager.getAllEntries());
        int pageSize   = 10;
        int maxPage    = Math.max(1, (int) Math.ceil((double) entries.size() / pageSize));
        int curPage    = Math.max(1, Math.min(page, maxPage));
        int startIdx   = (curPage - 1) * pageSize;
        int endIdx     = Math.min(startIdx + pageSize, entries.size());

        src.method_9226(() -> class_2561.method_43469("command.weapontu.cd.list_header", new Object[]{curPage, maxPage}), false);
        for (int i = startIdx; i < endIdx; i++) {
            WeaponCooldownManager.WeaponModeEntry entry = entries.get(i);
            double currentSec = WeaponCooldownManager.getCooldownSeconds(entry.key);
            double defSec     = entry.getDefaultSeconds();
            boolean custom    = WeaponCooldownManager.isCustomized(entry.key);
            // When the mode is not customized, method_43473() fills the slot, so the list_entry
            // key always receives five arguments.
            class_2561 customTag = custom ? class_2561.method_43471("command.weapontu.cd.customized_tag") : class_2561.method_43473();
            src.method_9226(() -> class_2561.method_43469(
                "command.weapontu.cd.list_entry",
                new Object[]{ entry.key, entry.getDisplayName(), String.format(Locale.ROOT, "%.1f", currentSec), String.format(Locale.ROOT, "%.1f", defSec), customTag }
            ), false);
        }
        return 1;
    }

    private static int getCooldown(CommandContext<class_2168> ctx, String rawKey) {
        class_2168 src = ctx.getSource();
        // rawKey may be any string the player typed, alias or not; once getEntry resolves it, only
        // entry.key is used for the cooldown lookups.
        WeaponCooldownManager.WeaponModeEntry entry = WeaponCooldownManager.getEntry(rawKey);
        if (entry == null) {
            src.method_9213(class_2561.method_43469("command.weapontu.cd.not_found", new Object[]{rawKey}));
            return 0;
        }
        double currentSec = WeaponCooldownManager.getCooldownSeconds(entry.key);
        double defSec     = entry.getDefaultSeconds();
        boolean custom    = WeaponCooldownManager.isCustomized(entry.key);
        class_2561 customTag = custom ? class_2561.method_43471("command.weapontu.cd.customized_tag") : class_2561.method_43473();
        src.method_9226(() -> class_2561.method_43469(
            "command.weapontu.cd.get",
            new Object[]{ entry.getDisplayName(), entry.getModeDescription(), String.format(Locale.ROOT, "%.1f", currentSec), String.format(Locale.ROOT, "%.1f", defSec), customTag }
        ), false);
        return 1;
    }

    private static int setCooldown(CommandContext<class_2168> ctx, String rawKey, double seconds) {
        class_2168 src = ctx.getSource();
        WeaponCooldownManager.WeaponModeEntry entry = WeaponCooldownManager.getEntry(rawKey);
        if (entry == null) {
            src.method_9213(class_2561.method_43469("command.weapontu.cd.not_found", new Object[]{rawKey}));
            return 0;
        }
        // A false result from setCooldownSeconds returns 0 without any message to the caller.
        boolean ok = WeaponCooldownManager.setCooldownSeconds(entry.key, seconds);
        if (ok) {
            // The reported tick count assumes 20 ticks per second and is rounded. Example: 2.5
            // seconds gives 50 ticks, and 0.03 seconds gives 0.6, which rounds to 1.
            long ticks = Math.round(seconds * 20.0);
            src.method_9226(() -> class_2561.method_43469(
                "command.weapontu.cd.set",
                new Object[]{ entry.getDisplayName(), entry.getModeDescription(), String.format(Locale.ROOT, "%.1f", seconds), ticks }
            ), true);
            return 1;
        }
        return 0;
    }

    /*
     * Holds the handlers behind the WeaponTU cooldown commands, which clear cooldowns in
     * WeaponCooldownManager and send result messages to the command source, plus a fixed list of the
     * mod's items. Each handler returns 1 when it succeeds and 0 when it fails.
     */

    /** Resets the cooldown of a single weapon mode and reports its default cooldown. */
    private static int resetSingleCooldown(CommandContext<class_2168> ctx, String rawKey) {
        class_2168 src = ctx.getSource();
        // The typed key is looked up as given. A null entry means no weapon mode matches, so the
        // error message echoes the raw text and nothing is reset.
        WeaponCooldownManager.WeaponModeEntry entry = WeaponCooldownManager.getEntry(rawKey);
        if (entry == null) {
            src.method_9213(class_2561.method_43469("command.weapontu.cd.not_found", rawKey));
            return 0;
        }
        // Resets by the entry's own key rather than the typed text, so the manager gets the key it
        // stores.
        WeaponCooldownManager.resetCooldown(entry.key);
        double defSec = entry.getDefaultSeconds();
        // 20 ticks per second
        long defTicks = Math.round(defSec * 20);
        src.method_9226(() -> class_2561.method_43469(
            "command.weapontu.cd.reset",
            entry.getDisplayName(),
            entry.getModeDescription(),
            String.format(Locale.ROOT, "%.1f", defSec),
            defTicks
        ), true);
        return 1;
    }

    /** Reset every cooldown so all tracked WeaponTU weapons can be used immediately. */
    private static int resetAllCooldowns(CommandContext<class_2168> ctx) {
        class_2168 src = ctx.getSource();
        // Clears everything in one call and sends a single message, with no per-weapon detail. It
        // always reports success.
        WeaponCooldownManager.resetAll();
        src.method_9226(() -> class_2561.method_43471("command.weapontu.cd.reset_all"), true);
        return 1;
    }

    private static List<class_1792> getWeaponTuItems() {
        // List.of returns an unmodifiable list and throws NullPointerException if any ModItems
        // field is still null when this runs.
        return List.of(
                ModItems.CHRONO_SWORD, ModItems.DOMAIN_SWORD, ModItems.ERASE_TIME_CLOCK,
                ModItems.SHADOW_CLONE, ModItems.NECRO_GAUNTLET, ModItems.SOUL_GAUNTLET, ModItems.HYPNOSIS_STAFF,
                ModItems.EXCALIBUR, ModItems.EXCALIBUR_MORGAN, ModItems.BLIZZARD_SWORD,
                ModItems.EXPLOSION_SWORD, ModItems.FLORENTILO, ModItems.WIND_BLADE,
                ModItems.KURUMI_GUN, ModItems.SONIC_CROSSBOW, ModItems.MAGMA_CLUB,
                ModItems.SMELTERS_PICKAXE, ModItems.LICH_STAFF, ModItems.VILLAGER_WAND,
                ModItems.REINFORCED_ELYTRA,
                ModItems.SHADOW_BLADE, ModItems.VAMPIRE_SABRE, ModItems.DRAGONBREATH,
                ModItems.ARACHNE_SCEPTRE, ModItems.SAKURA_TESSEN, ModItems.GOLEM_HAMMER,
                ModItems.HARPOON_LAUNCHER, ModItems.SCULKWEAVERS_LANTERN, ModItems.DEATH_NOTE,
                ModItems.ARMADILLO_DETONATOR, ModItems.CORRUPTED_CROSSBOW,
                ModItems.AIGLOS, ModItems.POSEIDON_TRIDENT, ModItems.REAPER_SCYTHE, ModItems.WITHER_SICKLES,
                ModItems.CLOUD_SWORD, ModItems.CRIMSON_CHAINSWORD, ModItems.DRAGON_KATANA,
                ModItems.HORN_OF_WINTER, ModItems.RAVAGER_HORN, ModItems.RIBBIT_REEL,
                ModItems.SHRINK_RAY, ModItems.VOID_STAFF, ModItems.FOUNTAIN_OF_YOUTH, ModItems.GHASTLY_WHISTLE,
                ModItems.GUARDIAN_CANNON, ModItems.PUFFERFISH_CANNON, ModItems.BEEHIVE_BLASTER,
                ModItems.FREEZING_CHAKRAM, ModItems.MAGMA_CANNON, ModItems.ELDER_EYE_OF_POSSESSION,
                ModItems.SLASHER_MASK,
                ModItems.BLOOD_SWORD, ModItems.CYCLONE_CROSSBOW, ModItems.FLYING_SWORD, ModItems.DRAGON_BREATH_CROSSBOW,
                ModItems.COMPASSION_LOTUS,
                ModItems.SACRED_LOTUS,
                ModItems.ICE_CASTLE_DOMAIN, ModItems.DOLLY_WARDEN, ModItems.AQUA_STAFF
        );
    }

    /*
     * Resolves the player who should receive something, then turns an item key string into either a
     * bulk grant or a single item. Bulk keys build lists of stacks that go to spawnItemChests, except
     * kill effects, which are unlocked in KillEffectManager without any stack being built. Hat keys go
     * to giveHat, the two head keys build their stack here, and every other key goes through an
     * exact-match alias switch to one ModItems entry that goes to giveSingleItem. Every path reports
     * to the command source through translation keys and returns an int count, where 0 means nothing
     * was given.
     *
     * Holds only static code, so no state is shared between calls; each call works only on its own
     * arguments and the player it resolves.
     */

    /**
     * Branches are tested in order and the first match wins, so a new key must not collide with an
     * earlier branch or prefix. The return value is the command result: 0 when no player or no
     * item is found, 1 for a single grant, or the number of stacks or effects for the bulk hat,
     * skin and kill effect keys.
     */
    private static int giveItem(CommandContext<class_2168> ctx, String itemName,
                                 class_3222 targetPlayer) {
        // The source is used both to find a fallback recipient and to receive every feedback and
        // error message.
        class_2168 src = ctx.getSource();
        // An explicit target always wins; otherwise the source entity is used only if it is a
        // class_3222. A source whose method_9228 returns null also fails the instanceof test, so
        // it falls through to null.
        class_3222 player = targetPlayer != null ? targetPlayer
                : (src.method_9228() instanceof class_3222 sp ? sp
                    : (class_3222) null);
        // The guard runs before any key is examined, so a source with no player gets the error
        // even for an unknown key, and nothing below needs a null check on player.
        if (player == null) { src.method_9213(class_2561.method_43471("message.weapontu.weapontucommand.158")); return 0; }

        // This test is case-sensitive, unlike the other bulk keys: "all" matches but "ALL" falls
        // through to the switch and ends as item not found.
        if (itemName.equals("all")) {
            // Give every weapontu item to the target player via chest spawn
            List<class_1792> itemsToGive = List.of(
                ModItems.CHRONO_SWORD, ModItems.DOMAIN_SWORD, ModItems.ERASE_TIME_CLOCK,
                ModItems.SHADOW_CLONE, ModItems.NECRO_GAUNTLET, ModItems.SOUL_GAUNTLET,
                ModItems.HYPNOSIS_STAFF, ModItems.WRATH_CHESTPLATE, ModItems.EXPLOSION_CHESTPLATE,
                ModItems.AMETHYST_LEGGINGS, ModItems.AXOLOTL_BOOTS, ModItems.AXOLOT_HELM,
                ModItems.EXCALIBUR, ModItems.EXCALIBUR_MORGAN, ModItems.BLIZZARD_SWORD,
                ModItems.EXPLOSION_SWORD, ModItems.FLORENTILO, ModItems.WIND_BLADE,
                ModItems.REINFORCED_ELYTRA, ModItems.KURUMI_GUN, ModItems.SONIC_CROSSBOW,
                ModItems.MAGMA_CLUB, ModItems.SMELTERS_PICKAXE, ModItems.VAMPIRE_SABRE,
                ModItems.DRAGONBREATH, ModItems.ARACHNE_SCEPTRE, ModItems.SAKURA_TESSEN,
                ModItems.RANDOM_BOX, ModItems.TEAM_JOIN, ModItems.TEAM_INVITE,
                ModItems.TEAM_LEAVE, ModItems.HORN_OF_WINTER, ModItems.RAVAGER_HORN,
                ModItems.JIM_SPAWN_EGG, ModItems.KIM_SPAWN_EGG, ModItems.LEGEND_WEAPON_EGG,
                ModItems.GOLEM_HAMMER, ModItems.HARPOON_LAUNCHER, ModItems.SHADOW_BLADE,
                ModItems.CORRUPTED_CROSSBOW, ModItems.VILLAGER_WAND,
                ModItems.SCULKWEAVERS_LANTERN, ModItems.DEATH_NOTE, ModItems.ARMADILLO_DETONATOR,
                ModItems.MJOLNIR,
                ModItems.EMERALD_SWORD, ModItems.CRIMSON_CHAINSWORD,
                ModItems.DRAGON_KATANA,
                ModItems.REAPER_SCYTHE, ModItems.WITHER_SICKLES,
                ModItems.POSEIDON_TRIDENT, ModItems.PUFFERFISH_CANNON,
                ModItems.RIBBIT_REEL,
                ModItems.ARTEMIS_BOW, ModItems.EAGLE_BOW,
                ModItems.ENDER_BOW, ModItems.AIGLOS,
                ModItems.BEEHIVE_BLASTER, ModItems.EVOKER_WAND,
                ModItems.FOUNTAIN_OF_YOUTH, ModItems.GHASTLY_WHISTLE,
                ModItems.GUARDIAN_CANNON, ModItems.LICH_STAFF,
                ModItems.SHRINK_RAY, ModItems.VOID_STAFF,
                ModItems.CLOUD_SWORD, ModItems.PHANTOM_LONGBOW,
                ModItems.WARPICK, ModItems.GRIMOITRE, ModItems.MIDAS_SWORD, ModItems.TEMPEST_BOW,
                ModItems.ARIES, ModItems.FREEZING_CHAKRAM, ModItems.MAGMA_CANNON,
                ModItems.ELDER_EYE_OF_POSSESSION,
                ModItems.SLASHER_MASK,
                ModItems.BLOOD_SWORD,
                ModItems.CYCLONE_CROSSBOW,
                ModItems.FLYING_SWORD,
                ModItems.DRAGON_BREATH_CROSSBOW,
                ModItems.COMPASSION_LOTUS, ModItems.SACRED_LOTUS,
                ModItems.ICE_CASTLE_DOMAIN,
                ModItems.DOLLY_WARDEN,
                ModItems.AQUA_STAFF
            );
            // The list is fixed and is not derived from the switch below, so an item added to the
            // switch is not included here unless it is also added to this list.
            List<class_1799> stacks = new ArrayList<>();
            // Each item becomes its own new stack, so the chests receive one stack per list entry.
            for (class_1792 it : itemsToGive) stacks.add(new class_1799(it));
            // The whole list is passed in one call, which decides how the stacks are placed.
            spawnItemChests(player, stacks);
            // Returns 1 and not the stack count, unlike the hat and skin branches.
            src.method_9226(() -> class_2561.method_43471("message.weapontu.weapontucommand.159"), false);
            return 1;
        } else if (itemName.equalsIgnoreCase("all_hat") || itemName.equalsIgnoreCase("all_hats")) {
            // Give all weapontu hats as chest
            List<class_1799> hatStacks = new ArrayList<>();
            // Ids come from HatManager, and an id whose getHat lookup returns null is skipped
            // without an error.
            for (String hId : HatManager.getAllHatIds()) {
                HatManager.HatEntry entry = HatManager.getHat(hId);
                // Only entries that resolve are counted: with 10 ids where 2 look up to null, 8
                // stacks are built and 8 is returned.
                if (entry != null) hatStacks.add(HatManager.createHatStack(entry));
            }
            // An empty list is still passed on when HatManager has no hats, and the method then
            // reports and returns 0.
            spawnItemChests(player, hatStacks);
            // The captured count matches the stacks actually built, not the number of ids.
            int finalCount = hatStacks.size();
            // Passes true as the second feedback argument, where the single-item paths pass false.
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.give_all_hat_chest_success", finalCount, player.method_5477().getString()), true);
            return finalCount;
        } else if (itemName.equalsIgnoreCase("all_skin") || itemName.equalsIgnoreCase("all_skins")) {
            // Give all custom skins as chest
            List<class_1799> skinStacks = new ArrayList<>();
            // Walks every skin of every weapon group, so a group with three usable skins yields
            // three separate weapon stacks of that group's base item.
            for (SkinManager.WeaponGroup grp : SkinManager.getAllGroups())
                for (SkinManager.SkinEntry sk : grp.getSkins()) {
                    // A skin with cmd() of 0 or below produces no stack and is left out of the
                    // count.
                    if (sk.cmd() > 0) {
                        // A new stack of the group's base item is built for each skin, so stacks
                        // never share components.
                        class_1799 weapon = new class_1799(grp.getItem());
                        // The skin's cmd() value is stored as a class_9280 under field_49637, the
                        // same component the golden head fallback sets with its own fixed value.
                        weapon.method_57379(class_9334.field_49637, new class_9280(sk.cmd()));
                        // The display name goes through method_27661 before method_27694 applies a
                        // style that sets class_124.field_1075, method_10982(true) and
                        // method_10978(false).
                        weapon.method_57379(class_9334.field_49631, sk.getDisplayName().method_27661().method_27694(s -> s.method_10977(class_124.field_1075).method_10982(true).method_10978(false)));
                        skinStacks.add(weapon);
                    }
                }
            // Uses the same chest hand-off as the hat and "all" keys.
            spawnItemChests(player, skinStacks);
            int finalCount = skinStacks.size();
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.give_all_skin_chest_success", finalCount, player.method_5477().getString()), true);
            return finalCount;
        } else if (itemName.equalsIgnoreCase("all_killeffect") || itemName.equalsIgnoreCase("all_killeffects")
                || itemName.equalsIgnoreCase("all_kill_effect") || itemName.equalsIgnoreCase("all_kill_effects")) {
            // Unlock all kill effects directly for the player
            int count = 0;
            // Covers every constant of the enum, so a new KillEffectType is included without any
            // change here.
            for (KillEffectManager.KillEffectType eff : KillEffectManager.KillEffectType.values()) {
                // Keyed by the server from method_5682 and by the player's method_5667 value.
                KillEffectManager.unlockEffect(player.method_5682(), player.method_5667(), eff);
                // The count goes up whatever unlockEffect does, so with 12 constants the result is
                // always 12, even if some were unlocked before.
                count++;
            }
            int finalCount = count;
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.give_all_killeffect_success", finalCount, player.method_5477().getString()), true);
            // The target player also gets a message of their own, which the other branches do not
            // send.
            player.method_7353(class_2561.method_43469("message.weapontu.command.give_all_killeffect_player", finalCount), false);
            return finalCount;
        } else if (itemName.startsWith("hat_") && !itemName.equals("hat_box")) {
            // Give specific hat: hat_<id>
            return giveHat(ctx, itemName.substring(4), player);
        } else if (itemName.equalsIgnoreCase("goldenhead") || itemName.equalsIgnoreCase("golden_head")) {
            // Give a Golden Head, taken from its crafting recipe when available
            class_1799 goldenHead = null;
            // Looks the recipe up by the id weapontu:golden_head in the server's method_3772
            // result, and orElse(null) turns an empty Optional into null for the check below.
            class_8786<?> recipeEntry =
                player.method_5682().method_3772()
                    .method_8130(class_2960.method_60655("weapontu", "golden_head"))
                    .orElse(null);
            // The recipe is used only when its comp_1933 value is a class_3955; a missing recipe
            // or a recipe of any other kind takes the fallback.
            if (recipeEntry != null && recipeEntry.comp_1933() instanceof class_3955 cr) {
                // Asks the recipe for its result with the player's method_56673 value and applies
                // method_7972 before the stack is handed on.
                goldenHead = cr.method_8110(player.method_56673()).method_7972();
            } else {
                // fallback: build directly
                goldenHead = new class_1799(class_1802.field_8575);
                // The stored value is a fixed constant, not one read from the recipe.
                goldenHead.method_57379(class_9334.field_49637,
                    new class_9280(268));
                // The name gets class_124.field_1065 applied, and both lore lines below get
                // field_1080.
                goldenHead.method_57379(class_9334.field_49631,
                    class_2561.method_43471("item.weapontu.golden_head")
                        .method_27694(s -> s.method_10977(
                            class_124.field_1065)));
                goldenHead.method_57379(class_9334.field_49632,
                    new class_9290(
                        List.of(class_2561.method_43471(
                                "item.weapontu.golden_head.desc1")
                                .method_27692(class_124.field_1080),
                            class_2561.method_43471(
                                    "item.weapontu.golden_head.desc2")
                                .method_27692(class_124.field_1080))));
            }
            // When method_7394 returns false, the stack is passed to method_7328 instead.
            if (!player.method_31548().method_7394(goldenHead)) {
                player.method_7328(goldenHead, false);
            }
            // The message always names the golden head by its translation key, whichever way the
            // stack was built.
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.item_received", class_2561.method_43471("item.weapontu.golden_head").getString()), false);
            return 1;
        } else if (itemName.equalsIgnoreCase("head") || itemName.equalsIgnoreCase("player_head")) {
            // Give a plain player head
            class_1799 headStack = new class_1799(class_1802.field_8575);
            // Unlike the golden head, the message uses the stack's own name from method_7964, read
            // before method_7394 empties the stack.
            String headName = headStack.method_7964().getString();
            // Uses the same method_7394 and method_7328 fallback as the golden head.
            if (!player.method_31548().method_7394(headStack)) {
                player.method_7328(headStack, false);
            }
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.item_received", headName), false);
            return 1;
        }

        // Null marks "no match" and decides between the give path and the error path after the
        // switch.
        class_1792 item = null;
        // Matching is exact and case-sensitive: "excalibur" matches but "Excalibur" does not and
        // ends as item not found. Each line maps several aliases to one item, and Java rejects a
        // repeated case label, so an alias can belong to only one item.
        switch (itemName) {
            case "random_cosmetic_box", "cosmetic_box" -> item = ModItems.RANDOM_COSMETIC_BOX;
            case "random_skin_box", "skin_box" -> item = ModItems.RANDOM_SKIN_BOX;
            case "random_killeffect_box", "killeffect_box" -> item = ModItems.RANDOM_KILLEFFECT_BOX;
            case "random_hat_box", "hat_box" -> item = ModItems.RANDOM_HAT_BOX;
            case "bandit_leggings" -> item = ModItems.BANDIT_LEGGINGS;
            case "cowboy_boots" -> item = ModItems.COWBOY_BOOTS;
            case "skeleton_leggings" -> item = ModItems.SKELETON_LEGGINGS;
            case "cactus_armor", "cactus_chestplate" -> item = ModItems.CACTUS_CHESTPLATE;
            case "headhunters" -> item = ModItems.HEADHUNTERS_CHESTPLATE;
            case "chrono_sword" -> item = ModItems.CHRONO_SWORD;
            case "domain_sword" -> item = ModItems.DOMAIN_SWORD;
            case "erase_time_clock" -> item = ModItems.ERASE_TIME_CLOCK;
            case "shadow_clone" -> item = ModItems.SHADOW_CLONE;
            case "necro_gauntlet" -> item = ModItems.NECRO_GAUNTLET;
            case "soul_gauntlet" -> item = ModItems.SOUL_GAUNTLET;
            case "hypnosis_staff" -> item = ModItems.HYPNOSIS_STAFF;
            case "wrath_chestplate" -> item = ModItems.WRATH_CHESTPLATE;
            case "amethyst_leggings" -> item = ModItems.AMETHYST_LEGGINGS;
            case "axolotl_boots" -> item = ModItems.AXOLOTL_BOOTS;
            case "axolot_helm" -> item = ModItems.AXOLOT_HELM;
            case "excalibur" -> item = ModItems.EXCALIBUR;
            case "excalibur_morgan" -> item = ModItems.EXCALIBUR_MORGAN;
            case "blizzard_sword" -> item = ModItems.BLIZZARD_SWORD;
            case "explosion_sword" -> item = ModItems.EXPLOSION_SWORD;
            case "explosion_chestplate" -> item = ModItems.EXPLOSION_CHESTPLATE;
            case "florentilo" -> item = ModItems.FLORENTILO;
            case "wind_blade" -> item = ModItems.WIND_BLADE;
            case "reinforced_elytra" -> item = ModItems.REINFORCED_ELYTRA;
            case "kurumi_gun" -> item = ModItems.KURUMI_GUN;
            case "sonic_crossbow" -> item = ModItems.SONIC_CROSSBOW;
            case "magma_club" -> item = ModItems.MAGMA_CLUB;
            case "smelters_pickaxe" -> item = ModItems.SMELTERS_PICKAXE;
            case "vampire_sabre" -> item = ModItems.VAMPIRE_SABRE;
            case "dragonbreath", "dragonflame_catalyst" -> item = ModItems.DRAGONBREATH;
            case "arachne_sceptre" -> item = ModItems.ARACHNE_SCEPTRE;
            case "sakura_tessen" -> item = ModItems.SAKURA_TESSEN;
            case "random_box" -> item = ModItems.RANDOM_BOX;
            case "team_join" -> item = ModItems.TEAM_JOIN;
            case "team_invite" -> item = ModItems.TEAM_INVITE;
            case "team_leave" -> item = ModItems.TEAM_LEAVE;
            case "horn_of_winter" -> item = ModItems.HORN_OF_WINTER;
            case "ravager_horn" -> item = ModItems.RAVAGER_HORN;
            case "jim_spawn_egg" -> item = ModItems.JIM_SPAWN_EGG;
            case "kim_spawn_egg" -> item = ModItems.KIM_SPAWN_EGG;
            case "legend_weapon_egg" -> item = ModItems.LEGEND_WEAPON_EGG;
            case "golem_hammer" -> item = ModItems.GOLEM_HAMMER;
            case "harpoon_launcher" -> item = ModItems.HARPOON_LAUNCHER;
            case "shadow_blade" -> item = ModItems.SHADOW_BLADE;
            case "corrupted_crossbow" -> item = ModItems.CORRUPTED_CROSSBOW;
            case "villager_wand" -> item = ModItems.VILLAGER_WAND;
            case "sculkweavers_lantern" -> item = ModItems.SCULKWEAVERS_LANTERN;
            case "death_note" -> item = ModItems.DEATH_NOTE;
            case "armadillo_detonator", "armadillo", "armadilo" -> item = ModItems.ARMADILLO_DETONATOR;
            case "mjolnir" -> item = ModItems.MJOLNIR;
            case "emerald_sword" -> item = ModItems.EMERALD_SWORD;
            case "crimson_chainsword" -> item = ModItems.CRIMSON_CHAINSWORD;
            case "dragon_katana" -> item = ModItems.DRAGON_KATANA;
            case "midas_sword" -> item = ModItems.MIDAS_SWORD;
            case "freezing_chakram", "chakram", "charkam" -> item = ModItems.FREEZING_CHAKRAM;
            case "magma_cannon", "cannon" -> item = ModItems.MAGMA_CANNON;
            case "reaper_scythe" -> item = ModItems.REAPER_SCYTHE;
            case "wither_sickles" -> item = ModItems.WITHER_SICKLES;
            case "poseidon_trident" -> item = ModItems.POSEIDON_TRIDENT;
            case "pufferfish_cannon" -> item = ModItems.PUFFERFISH_CANNON;
            case "ribbit_reel" -> item = ModItems.RIBBIT_REEL;
            case "artemis_bow" -> item = ModItems.ARTEMIS_BOW;
            case "eagle_bow" -> item = ModItems.EAGLE_BOW;
            case "ender_bow" -> item = ModItems.ENDER_BOW;
            case "aiglos" -> item = ModItems.AIGLOS;
            case "beehive_blaster" -> item = ModItems.BEEHIVE_BLASTER;
            case "evoker_wand" -> item = ModItems.EVOKER_WAND;
            case "fountain_of_youth" -> item = ModItems.FOUNTAIN_OF_YOUTH;
            case "ghastly_whistle" -> item = ModItems.GHASTLY_WHISTLE;
            case "guardian_cannon" -> item = ModItems.GUARDIAN_CANNON;
            case "lich_staff" -> item = ModItems.LICH_STAFF;
            case "shrink_ray" -> item = ModItems.SHRINK_RAY;
            case "void_staff" -> item = ModItems.VOID_STAFF;
            case "cloud_sword" -> item = ModItems.CLOUD_SWORD;
            case "phantom_longbow" -> item = ModItems.PHANTOM_LONGBOW;
            case "warpick" -> item = ModItems.WARPICK;
            case "tempest_bow" -> item = ModItems.TEMPEST_BOW;
            case "elder_eye_of_possession", "elder_eye", "elder_of_eyes", "elder_eyes", "elder_eye_of_eyes" -> item = ModItems.ELDER_EYE_OF_POSSESSION;
            case "slasher_mask", "slasher", "killer_mount", "killer" -> item = ModItems.SLASHER_MASK;
            case "slasher_mask_fragment", "fragment", "slasher_fragment" -> item = ModItems.SLASHER_MASK_FRAGMENT;
            case "slasher_blood", "blood", "slasher_mau", "mau_slasher" -> item = ModItems.SLASHER_BLOOD;
            case "spider_silk_sac", "silk_sac", "spider_sac", "sac", "tui_to_nhen" -> item = ModItems.SPIDER_SILK_SAC;
            case "soul_reaper", "soulreaper", "soul_reaper_fx", "thu_hon" -> item = ModItems.SOUL_REAPER;
            case "santas_gift", "santa_gift", "santa" -> item = ModItems.SANTA_GIFT;
            case "hollow_purple", "hollowpurple", "purple" -> item = ModItems.HOLLOW_PURPLE;
            case "candy_pop", "candypop" -> item = ModItems.CANDY_POP;
            case "bubble_duck", "bubbleduck", "duck" -> item = ModItems.BUBBLE_DUCK;
            case "axolotl_splash", "axolotlsplash", "axolotl" -> item = ModItems.AXOLOTL_SPLASH;
            case "buddha_resurrection", "buddha", "phat_quang" -> item = ModItems.BUDDHA_RESURRECTION;
            case "lotus_throne", "lotus", "dai_sen" -> item = ModItems.LOTUS_THRONE;
            case "sacred_lotus", "hoa_sen", "sen_co" -> item = ModItems.SACRED_LOTUS;
            case "compassion_lotus", "tu_bi", "long_tu_bi", "hoa_sen_tu_bi" -> item = ModItems.COMPASSION_LOTUS;
            case "ice_castle_domain", "ice_domain", "icedomain" -> item = ModItems.ICE_CASTLE_DOMAIN;
            case "mini_warden", "miniwarden", "mini_meomeo", "meomeo" -> item = ModItems.MINI_WARDEN;
            case "love_hug", "lovehug", "teddy" -> item = ModItems.LOVE_HUG;
            case "blood_sword" -> item = ModItems.BLOOD_SWORD;
            case "cyclone_crossbow" -> item = ModItems.CYCLONE_CROSSBOW;
            case "cyclone_core", "cyclonecore", "loi_loc_xoay", "loilocxoay" -> item = ModItems.CYCLONE_CORE;
            case "dolly_warden", "dollywarden", "warden_dolly" -> item = ModItems.DOLLY_WARDEN;
            case "flying_sword", "kiem_chi_ton", "chiton" -> item = ModItems.FLYING_SWORD;
            case "dragon_breath_crossbow", "dragonbreath_crossbow", "dragon_crossbow", "no_hoi_tho_rong" -> item = ModItems.DRAGON_BREATH_CROSSBOW;
            case "suspicious_soup", "soup", "sup_dang_ngo" -> item = ModItems.SUSPICIOUS_SOUP;
            case "son_ha", "sonha", "song_nui_nuoc_nam" -> item = ModItems.SON_HA;
            case "ocean_fx", "oceanfx", "ocean", "dai_duong" -> item = ModItems.OCEAN_FX;
            case "nether_fx", "netherfx", "nether", "dia_nguc" -> item = ModItems.NETHER_FX;
            case "final_verdict", "verdict", "phan_quyet", "phanquyet" -> item = ModItems.FINAL_VERDICT;
            case "void_dragon", "voiddragon", "dragon_void", "hu_khong_long_hon", "hukhonglonghon" -> item = ModItems.VOID_DRAGON;
            case "dragons_maw", "dragonsmaw", "dragon_maw", "ham_rong", "hamrong" -> item = ModItems.DRAGONS_MAW;
            case "twin_blades", "twinblades", "song_kiem", "songkiem", "song_kiem_thap_luc_tram" -> item = ModItems.TWIN_BLADES;
            case "blue_rose_garden", "bluerosegarden", "blue_rose", "bluerose", "vuon_hong_bang", "vuonhongbang", "vuon_hong_bang_xanh" -> item = ModItems.BLUE_ROSE_GARDEN;
            case "the_ring", "thering", "ring", "sadako", "the_ring_fx", "oan_hon_sadako", "chiec_nhan" -> item = ModItems.THE_RING;
            case "nuclear_bomb", "nuclear", "nuke", "bom_hat_nhan" -> item = ModItems.NUCLEAR_BOMB;
            case "the_sift", "thesift", "sift", "sift_fx", "siftfx" -> item = ModItems.THE_SIFT;
            case "lumberjack_axe", "lumberjack", "lumber", "lumbur", "lumburjack" -> item = ModItems.LUMBERJACK_AXE;
            case "tracker_pack", "tracker", "tracking_pack", "tracking", "traking_pack", "traking" -> item = ModItems.TRACKER_PACK;
            case "aqua_staff", "magic_staff", "gay_phep_nuoc", "gay_nuoc", "gay_aqua" -> item = ModItems.AQUA_STAFF;
        }

        // Reached only for keys that none of the earlier branches handled.
        if (item != null) {
            // Give weapontu item directly to player
            giveSingleItem(player, item);
            // The switch assigns item more than once, so it is not effectively final and the
            // lambda below cannot capture it; this copy can be captured.
            class_1792 finalItem = item;
            // The message uses the item's own method_7848 text, not the key that was typed, so
            // every alias gives the same message.
            src.method_9226(() -> class_2561.method_43469("message.weapontu.command.item_received", finalItem.method_7848().getString()), false);
            return 1;
        } else {
            // Echoes the raw key so the sender can see the string that failed to match, including
            // its case.
            src.method_9213(class_2561.method_43469("message.weapontu.command.item_not_found", itemName));
            return 0;
        }
    }

    /*
     * Hands out mod items, cosmetics and kill effects to players, summons companion bots and starts
     * the juggernaut event, all on behalf of a command source. Each handler takes the Brigadier
     * CommandContext, checks its own preconditions, hands the real work to a manager or handler class,
     * and replies with a translatable message. Handlers return 0 on failure and 1, or a count, on
     * success. Stacks that a player's inventory rejects go to method_7328 instead, while bulk hat
     * grants are written into double chests built in front of the player. The juggernaut start reads
     * pending setup that is held statically in JuggernautEventManager, and buildBotGearNode builds the
     * argument tree whose executes lambdas lead into spawnAdminBot.
     */

    /**
     * Builds a one-item stack and, for a few mod items, attaches components before giving it to
     * the player. Each special case starts a fresh builder from class_9304.field_49385, adds
     * entries looked up through the player's registry access (method_56673) with a level, and
     * stores the built result under class_9334.field_49633, so a later block for the same item
     * replaces what an earlier block stored.
     */
    private static void giveSingleItem(class_3222 player, class_1792 item) {
        class_1799 stack = new class_1799(item);
        // The lumberjack axe gets two integer components, 250 under field_50072 and 0 under
        // field_49629.
        if (item == ModItems.LUMBERJACK_AXE) {
            stack.method_57379(class_9334.field_50072, 250);
            stack.method_57379(class_9334.field_49629, 0);
        }
        if (item == ModItems.TEMPEST_BOW) {
            class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9103).get(),
                3
            );
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9125).get(),
                1
            );
            stack.method_57379(class_9334.field_49633, builder.method_57549());
        }
        // All four bows get a level-3 field_9103 entry; only the Tempest bow also gets field_9125
        // at level 1. This block makes a new builder and sets the same key, so its result replaces
        // whatever the Tempest block above stored.
        if (item == ModItems.ARTEMIS_BOW || item == ModItems.ENDER_BOW || item == ModItems.PHANTOM_LONGBOW || item == ModItems.TEMPEST_BOW) {
            class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9103).get(),
                3
            );
            if (item == ModItems.TEMPEST_BOW) {
                builder.method_57550(
                    player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9125).get(),
                    1
                );
            }
            stack.method_57379(class_9334.field_49633, builder.method_57549());
        }
        // Bandit leggings: field_9111 at level 2 and field_9119 at level 3.
        if (item == ModItems.BANDIT_LEGGINGS) {
            class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9111).get(),
                2
            );
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9119).get(),
                3
            );
            stack.method_57379(class_9334.field_49633, builder.method_57549());
        }
        // Skeleton leggings: a single field_9096 entry at level 2.
        if (item == ModItems.SKELETON_LEGGINGS) {
            class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9096).get(),
                2
            );
            stack.method_57379(class_9334.field_49633, builder.method_57549());
        }
        // Cactus chestplate gets three entries, with field_9119 at level 10 where the other items
        // here use 3.
        if (item == ModItems.CACTUS_CHESTPLATE) {
            class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9111).get(),
                2
            );
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9097).get(),
                2
            );
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9119).get(),
                10
            );
            stack.method_57379(class_9334.field_49633, builder.method_57549());
        }
        // Gets the same two entries as the bandit leggings, plus a second component, field_49637
        // set to new class_9280(1).
        if (item == ModItems.ELDER_EYE_OF_POSSESSION) {
            class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9111).get(),
                2
            );
            builder.method_57550(
                player.method_56673().method_30530(class_7924.field_41265).method_40264(class_1893.field_9119).get(),
                3
            );
            stack.method_57379(class_9334.field_49633, builder.method_57549());
            stack.method_57379(class_9334.field_49637, new class_9280(1));
        }
        // These two calls run for every item, not only the special ones above, so any check on the
        // item type has to happen inside the handlers.
        SmeltersPickaxeHandler.applyEfficiency(stack, player.method_56673());
        MagmaClubHandler.applyFireAspect(stack, player.method_56673());
        // Runs after all component writes above, so the Midas setup sees the finished stack.
        if (item == ModItems.MIDAS_SWORD) {
            MidasSwordHandler.initialize(stack, player.method_56673());
        }
        // If method_7394 returns false, the stack is handed to method_7328 with false as a
        // fallback rather than being discarded here.
        if (!player.method_31548().method_7394(stack)) {
            player.method_7328(stack, false);
        }
    }

    /**
     * Places double chests starting two blocks ahead of the player and fills them in list order,
     * 54 items per pair. Example with 60 items: at i=0 a pair is placed at height 0 and takes
     * items 0..53; at i=54 a second pair goes one block up and items 54..59 land in slots 0..5 of
     * its first half. An empty list places nothing, and no upper bound is put on how high the
     * stack of chests grows.
     */
    public static void spawnItemChests(class_3222 player, List<class_1799> itemsToGive) {
        // Base position is the player's block position moved 2 blocks along method_5735(); every
        // chest pair sits above it at a height of chestIndex.
        class_2338 pos = player.method_24515().method_10079(player.method_5735(), 2);
        class_3218 world = player.method_51469();
        // chestIndex counts the pairs placed so far and doubles as the vertical offset for the
        // next pair.
        int chestIndex = 0;
        // These stay null until a placed block yields a class_1263; while one is null, items meant
        // for that half are not written.
        class_1263 currentInv1 = null;
        class_1263 currentInv2 = null;

        // Every 54 items a new double chest is stacked on top; slots 0-26 go in one half, 27-53 in the other.
        for (int i = 0; i < itemsToGive.size(); i++) {
            // A new pair is placed exactly when i reaches 0, 54, 108 and so on, before that item's
            // slot is filled.
            if (i % 54 == 0) {
                class_2338 p = pos.method_10086(chestIndex);
                // The second half sits one block to the side, in the direction method_10170 gives
                // for the player's direction.
                class_2338 p2 = p.method_10093(player.method_5735().method_10170());
                // Both halves face method_10153 of the player's direction and get field_12574 and
                // field_12571 for field_10770, one value per half, so the pair is placed as one
                // double chest.
                world.method_8501(p, class_2246.field_10034.method_9564()
                        .method_11657(class_2281.field_10768, player.method_5735().method_10153())
                        .method_11657(class_2281.field_10770, class_2745.field_12574));
                world.method_8501(p2, class_2246.field_10034.method_9564()
                        .method_11657(class_2281.field_10768, player.method_5735().method_10153())
                        .method_11657(class_2281.field_10770, class_2745.field_12571));
                // The inventory is read from the block entity right after placement; if it isn't a
                // class_1263, the variable keeps its earlier value.
                if (world.method_8321(p) instanceof class_1263 inv1) {
                    currentInv1 = inv1;
                }
                if (world.method_8321(p2) instanceof class_1263 inv2) {
                    currentInv2 = inv2;
                }
                chestIndex++;
            }
            // Example: i=40 gives slot 40, which is 27 or more, so the item goes to slot 13 of the
            // second half; i=100 gives 46 in the second pair, slot 19 of its second half.
            int localSlot = i % 54;
            class_1799 stack = itemsToGive.get(i);
            if (localSlot < 27 && currentInv1 != null) {
                currentInv1.method_5447(localSlot, stack);
            } else if (localSlot >= 27 && currentInv2 != null) {
                currentInv2.method_5447(localSlot - 27, stack);
            }
        }
    }

    /**
     * Gives hats to a target: an all alias fills chests with every hat, random gives a hat box,
     * and any other name grants that one hat. For all, the return value is the number of stacks
     * placed, not 1.
     */
    private static int giveHat(CommandContext<class_2168> ctx, String hatName, class_3222 target) {
        if (target == null) {
            ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.command.invalid_player"));
            return 0;
        }
        // Aliases match case-insensitively and are checked before the name lookup, so a hat whose
        // id equals all, all_hat, all_hats or random can't be granted by name.
        if (hatName.equalsIgnoreCase("all") || hatName.equalsIgnoreCase("all_hat") || hatName.equalsIgnoreCase("all_hats")) {
            List<class_1799> hatStacks = new ArrayList<>();
            // Ids for which getHat returns null are skipped, so finalCount can be lower than the
            // number of ids.
            for (String hId : HatManager.getAllHatIds()) {
                HatManager.HatEntry entry = HatManager.getHat(hId);
                if (entry != null) {
                    hatStacks.add(HatManager.createHatStack(entry));
                }
            }
            spawnItemChests(target, hatStacks);
            int finalCount = hatStacks.size();
            // The message is passed as a supplier and built only if the source sends it; the true
            // flag is passed along with it.
            ctx.getSource().method_9226(
                    () -> class_2561.method_43469("message.weapontu.command.give_all_hat_chest_success", finalCount, target.method_5477().getString()),
                    true
            );
            return finalCount;
        }
        if (hatName.equalsIgnoreCase("random")) {
            class_1799 box = new class_1799(ModItems.RANDOM_HAT_BOX);
            if (!target.method_31548().method_7394(box)) {
                target.method_7328(box, false);
            }
            ctx.getSource().method_9226(
                    () -> class_2561.method_43469("message.weapontu.command.grant_hat_box_success", target.method_5477().getString()),
                    true
            );
            return 1;
        }
        // The typed name goes to HatManager as given; any case folding is up to getHat.
        HatManager.HatEntry hatEntry = HatManager.getHat(hatName);
        if (hatEntry == null) {
            ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.command.hat_not_found", hatName));
            return 0;
        }
        class_1799 hatStack = HatManager.createHatStack(hatEntry);
        if (!target.method_31548().method_7394(hatStack)) {
            target.method_7328(hatStack, false);
        }
        ctx.getSource().method_9226(
                () -> class_2561.method_43469("message.weapontu.command.grant_hat_success", hatEntry.getDisplayName(), target.method_5477().getString()),
                true
        );
        return 1;
    }

    /**
     * Same three forms as giveHat, but all unlocks every skin directly instead of giving items,
     * and a single skin is unlocked by the entry's skinId() rather than the typed string.
     */
    private static int grantSkin(CommandContext<class_2168> ctx, class_3222 target, String skinId) {
        if (target == null) {
            ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.command.invalid_player"));
            return 0;
        }
        if (skinId.equalsIgnoreCase("all") || skinId.equalsIgnoreCase("all_skin") || skinId.equalsIgnoreCase("all_skins")) {
            SkinManager.unlockAllSkins(target);
            ctx.getSource().method_9226(
                    () -> class_2561.method_43469("message.weapontu.command.grant_all_skin_success", target.method_5477().getString()),
                    true
            );
            return 1;
        }
        if (skinId.equalsIgnoreCase("random")) {
            class_1799 box = new class_1799(ModItems.RANDOM_SKIN_BOX);
            if (!target.method_31548().method_7394(box)) {
                target.method_7328(box, false);
            }
            ctx.getSource().method_9226(
                    () -> class_2561.method_43469("message.weapontu.command.grant_skin_box_success", target.method_5477().getString()),
                    true
            );
            return 1;
        }
        SkinManager.SkinEntry sk = SkinManager.getSkin(skinId);
        if (sk == null) {
            ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.command.skin_not_found", skinId));
            return 0;
        }
        SkinManager.unlockSkin(target, sk.skinId());
        ctx.getSource().method_9226(
                () -> class_2561.method_43469("message.weapontu.command.grant_skin_success", sk.getDisplayName(), target.method_5477().getString()),
                true
        );
        return 1;
    }

    /**
     * Gives random cosmetic boxes; amount is used as the stack count as given, and the result is 1
     * whatever the amount.
     */
    private static int giveBox(CommandContext<class_2168> ctx, class_3222 target, int amount) {
        if (target == null) {
            ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.command.invalid_player"));
            return 0;
        }
        // Example: amount 5 builds one stack of 5 boxes, which goes to method_7328 as a whole if
        // method_7394 returns false.
        class_1799 box = new class_1799(ModItems.RANDOM_COSMETIC_BOX, amount);
        if (!target.method_31548().method_7394(box)) {
            target.method_7328(box, false);
        }
        ctx.getSource().method_9226(
                () -> class_2561.method_43469("message.weapontu.command.give_box_success", amount, target.method_5477().getString()),
                true
        );
        return 1;
    }

    /**
     * Of the helpers here, only this one checks a permission level itself. With level 2 the effect
     * name picks one of three paths: an all alias unlocks every type, a known id unlocks and
     * equips that type, and null, empty or random gives a kill-effect box.
     */
    private static int grantKillEffect(CommandContext<class_2168> ctx, class_3222 target, String effectName) {
        // Runs before the target check, so a caller below level 2 gets this error even when the
        // target is null.
        if (!ctx.getSource().method_9259(2)) {
            ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.weapontucommand.154"));
            return 0;
        }
        if (target == null) {
            ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.command.invalid_player"));
            return 0;
        }
        KillEffectManager.KillEffectType[] all = KillEffectManager.KillEffectType.values();
        // Null is tested first because grantKillEffect takes effectName without checking it, and
        // the aliases match case-insensitively.
        if (effectName != null && (effectName.equalsIgnoreCase("all")
                || effectName.equalsIgnoreCase("all_killeffect")
                || effectName.equalsIgnoreCase("all_killeffects")
                || effectName.equalsIgnoreCase("all_kill_effect")
                || effectName.equalsIgnoreCase("all_kill_effects"))) {
            // Unlocks through the server (method_5682) and the player's UUID (method_5667); this
            // path doesn't equip anything.
            for (KillEffectManager.KillEffectType eff : all) {
                KillEffectManager.unlockEffect(target.method_5682(), target.method_5667(), eff);
            }
            target.method_7353(
                    class_2561.method_43469("message.weapontu.command.give_all_killeffect_player", all.length),
                    false
            );
            ctx.getSource().method_9226(
                    () -> class_2561.method_43469("message.weapontu.command.give_all_killeffect_success", all.length, target.method_5477().getString()),
                    true
            );
            // Returns the number of effect types, e.g. 8 if the enum has 8 values.
            return all.length;
        }
        // A null or empty name fails this test and falls through to the box, just as random does.
        if (effectName != null && !effectName.isEmpty() && !effectName.equalsIgnoreCase("random")) {
            KillEffectManager.KillEffectType effectType = KillEffectManager.KillEffectType.fromId(effectName);
            if (effectType == null) {
                ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.killeffect.not_found", effectName));
                return 0;
            }
            KillEffectManager.unlockEffect(target.method_5682(), target.method_5667(), effectType);
            // Only the single-effect path equips the effect, right after unlocking it.
            KillEffectManager.setEquippedEffect(target.method_5667(), effectType);
            target.method_7353(
                    class_2561.method_43469("message.weapontu.killeffect.received", effectType.getDisplayName()),
                    false
            );
            ctx.getSource().method_9226(
                    () -> class_2561.method_43469("message.weapontu.command.grant_killeffect_success", effectType.getDisplayName(), target.method_5477().getString()),
                    true
            );
            return 1;
        }
        // Reached for null, empty or random names.
        class_1799 box = new class_1799(ModItems.RANDOM_KILLEFFECT_BOX);
        if (!target.method_31548().method_7394(box)) {
            target.method_7328(box, false);
        }
        ctx.getSource().method_9226(
                () -> class_2561.method_43469("message.weapontu.command.grant_killeffect_box_success", target.method_5477().getString()),
                true
        );
        return 1;
    }

    /**
     * Summons an ordinary bot next to the calling player, but not while a juggernaut event is
     * running (isIdle false). method_9207 needs a player source; any exception it or the spawn
     * throws is caught and reported with its message.
     */
    private static int spawnBot(CommandContext<class_2168> ctx, Boolean isAlly) {
        try {
            if (!JuggernautEventManager.isIdle()) {
                ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.juggernaut.cannot_spawn_normal"));
                return 0;
            }
            class_3222 player = ctx.getSource().method_9207();
            CompanionEntity bot = BotSpawnHandler.spawnBotForPlayer(player, isAlly);
            if (bot != null) {
                // The ally or enemy label comes from the bot's bot_ally tag, not from isAlly, so
                // it shows what was actually spawned.
                class_2561 type = bot.method_5752().contains("bot_ally")
                        ? class_2561.method_43471("weapontu.bot.type.ally")
                        : class_2561.method_43471("weapontu.bot.type.enemy");
                ctx.getSource().method_45068(
                        class_2561.method_43469("message.weapontu.bot.summon.success", type.getString(), bot.method_5477().getString())
                );
                return 1;
            }
            // A null bot from spawnBotForPlayer is reported as a failure rather than an error.
            ctx.getSource().method_45068(class_2561.method_43471("message.weapontu.bot.summon.fail"));
            return 0;
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.juggernaut.spawn_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Summons a bot with the chosen gear and optional weapon at targetPlayer, or at the caller
     * when targetPlayer is null. Unlike spawnBot, it doesn't check whether the juggernaut event is
     * idle.
     */
    private static int spawnAdminBot(CommandContext<class_2168> ctx, Boolean isAlly, String gearType, String weaponName, class_3222 targetPlayer) {
        try {
            class_3222 spawnAt = targetPlayer != null
                    ? targetPlayer
                    : ctx.getSource().method_9207();
            CompanionEntity bot = BotSpawnHandler.spawnAdminBotForPlayer(spawnAt, isAlly, gearType, weaponName);
            if (bot != null) {
                class_2561 type = bot.method_5752().contains("bot_ally")
                        ? class_2561.method_43471("weapontu.bot.type.ally")
                        : class_2561.method_43471("weapontu.bot.type.enemy");
                // Example: weapon name scythe gives " (scythe)" in the message; a null name gives
                // an empty string.
                String weaponStr = weaponName != null ? " (" + weaponName + ")" : "";
                ctx.getSource().method_45068(
                        class_2561.method_43469("message.weapontu.bot.summon_admin.success", type.getString(), gearType, weaponStr, spawnAt.method_5477().getString())
                );
                return 1;
            }
            ctx.getSource().method_45068(class_2561.method_43471("message.weapontu.bot.summon.fail"));
            return 0;
        } catch (Exception e) {
            ctx.getSource().method_9213(class_2561.method_43469("message.weapontu.juggernaut.spawn_admin_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Starts a juggernaut event that was set up earlier; it needs the manager idle and a pending
     * setup. With bots pending it starts a bot event, using pos if given or else the stored
     * pendingBotPos, with minutes as the countdown; with no bots it starts a player-only event and
     * minutes is unused.
     */
    private static int executeJuggernautStart(CommandContext<class_2168> ctx, class_243 pos, int minutes) {
        if (!JuggernautEventManager.isIdle()) {
            ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.juggernaut.already_running"));
            return 0;
        }
        if (!JuggernautEventManager.hasPendingSetup()) {
            ctx.getSource().method_9213(class_2561.method_43471("message.weapontu.juggernaut.nothing_to_start"));
            return 0;
        }
        // Invites are cleared before the setup is read; the player count comes from JUGG_PLAYERS,
        // not from the invites.
        JuggernautEventManager.PENDING_JUGG_INVITES.clear();
        int botCount = JuggernautEventManager.pendingBotCount;
        // method_49638 turns the exact pos into a block position.
        class_2338 botPos = pos != null ? class_2338.method_49638(pos) : JuggernautEventManager.pendingBotPos;
        int playerCount = JuggernautEventManager.JUGG_PLAYERS.size();

        if (botCount > 0) {
            JuggernautEventManager.startEventBot(ctx.getSource().method_9211(), botCount, botPos, minutes);
            // Example: 3 bots, 2 players and 5 minutes send starting_countdown with 5, 3 and " + 2
            // player(s)"; minutes 0 sends starting_immediately instead. The player suffix is built
            // here in English, not from a translation key.
            if (minutes > 0) {
                ctx.getSource().method_9226(
                        () -> class_2561.method_43469("message.weapontu.juggernaut.starting_countdown",
                                minutes, botCount, playerCount > 0 ? " + " + playerCount + " player(s)" : ""),
                        false
                );
            } else {
                ctx.getSource().method_9226(
                        () -> class_2561.method_43469("message.weapontu.juggernaut.starting_immediately",
                                botCount, playerCount > 0 ? " + " + playerCount + " player(s)" : ""),
                        false
                );
            }
        } else {
            // The player-only path spawns no bots (startEvent's count is the bot count); pos and
            // minutes play no part.
            JuggernautEventManager.startEvent(ctx.getSource().method_9211(), 0);
            ctx.getSource().method_9226(
                    () -> class_2561.method_43469("message.weapontu.juggernaut.starting_players", playerCount),
                    false
            );
        }
        return 1;
    }

    /**
     * Builds gear gear_type [weapon_name [target]], where every level has its own executes, so the
     * trailing arguments are optional and missing ones reach spawnAdminBot as null. Both string
     * arguments are single words, so they can't hold spaces.
     */
    private static LiteralArgumentBuilder<class_2168> buildBotGearNode(Boolean isAlly) {
        return class_2170.method_9247("gear")
                .then(class_2170.method_9244("gear_type", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            for (String gear : GEAR_TYPES) {
                                builder.suggest(gear);
                            }
                            return builder.buildFuture();
                        })
                        .executes(ctx -> spawnAdminBot(ctx, isAlly, StringArgumentType.getString(ctx, "gear_type"), null, null))
                        .then(class_2170.method_9244("weapon_name", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Weapon suggestions come from BotSpawnHandler.LEGEND_WEAPONS;
                                    // like gear_type, a value outside the list is still accepted.
                                    for (String w : BotSpawnHandler.LEGEND_WEAPONS) {
                                        builder.suggest(w);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> spawnAdminBot(ctx, isAlly,
                                        StringArgumentType.getString(ctx, "gear_type"),
                                        StringArgumentType.getString(ctx, "weapon_name"),
                                        null))
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(ctx -> spawnAdminBot(ctx, isAlly,
                                                StringArgumentType.getString(ctx, "gear_type"),
                                                StringArgumentType.getString(ctx, "weapon_name"),
                                                class_2186.method_9315(ctx, "target")))
                                )
                        )
                );
    }

    /*
     * Builds operator-gated Brigadier command trees and the handlers behind them for two server-wide
     * settings and for spawning, locating and teleporting to structures. The nerf branch reads or
     * writes a clone limit and the buff branch flips a boolean, both kept in the per-server
     * WeaponTuSavedData so every execution sees the same values. The structure handlers take the
     * executing player and do one of three things from the player's block position: spawn there or at
     * an offset, search from there, or move the player to a computed height above the found position.
     * Results are reported through translation keys. The doGeneric methods route a free-form name to
     * the dedicated arena, temple, mansion, ruin and ice dungeon handlers, and otherwise pass it
     * through mapStructureName to a structure id in the weapontu namespace.
     *
     * Holds only static builders and handlers and keeps no fields, so all lasting state lives in
     * WeaponTuSavedData or in the world itself.
     */

    /**
     * Builds, without registering, the nerf literal: run bare it prints a guide to the current
     * clone limit, and with an amount it stores a new limit.
     */
    private static LiteralArgumentBuilder<class_2168> buildNerfCommand() {
        // The requires predicate is tested against the command source; when method_9259(2) is
        // false, Brigadier treats this node and all its children as unavailable to that source.
        return class_2170.method_9247("nerf")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("gautlent_clone")
                        .executes(ctx -> {
                            // Read-only path: the saved data is loaded only to report it, so the
                            // bare subcommand never changes state.
                            WeaponTuSavedData data = WeaponTuSavedData.getServerState(ctx.getSource().method_9211());
                            int current = data.getMaxGauntletClones();
                            // A stored value of 0 or below is read as no limit, matching how the
                            // setter below treats 0.
                            if (current <= 0) {
                                // Passes false as the second argument, while the setter's notices
                                // pass true, so the guide and the change notices are sent with
                                // different flags.
                                ctx.getSource().method_9226(() -> class_2561.method_43471("command.weapontu.nerf.gauntlet_clone.guide_unlimited"), false);
                            } else {
                                ctx.getSource().method_9226(() -> class_2561.method_43469("command.weapontu.nerf.gauntlet_clone.guide_limited", current), false);
                            }
                            // Brigadier takes the returned int as the command result; 1 marks one
                            // successful execution.
                            return 1;
                        })
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 100))
                                .suggests((ctx, builder) -> {
                                    // Suggestions only offer 0, 2, 5 and 10 with tooltips; any
                                    // other whole number from 0 to 100 can still be typed, and
                                    // values outside that range are rejected by the argument type
                                    // before executes runs.
                                    builder.suggest("0", class_2561.method_43471("command.weapontu.nerf.gauntlet_clone.suggest_unlimited"));
                                    builder.suggest("2", class_2561.method_43469("command.weapontu.nerf.gauntlet_clone.suggest_amount", 2));
                                    builder.suggest("5", class_2561.method_43469("command.weapontu.nerf.gauntlet_clone.suggest_amount", 5));
                                    builder.suggest("10", class_2561.method_43469("command.weapontu.nerf.gauntlet_clone.suggest_amount", 10));
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    // amount is already within 0..100 here because
                                    // IntegerArgumentType.integer(0, 100) bounds the parse.
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    WeaponTuSavedData data = WeaponTuSavedData.getServerState(ctx.getSource().method_9211());
                                    // Written to the shared saved data, so a later bare nerf
                                    // gautlent_clone and any other reader of getMaxGauntletClones
                                    // see the new value.
                                    data.setMaxGauntletClones(amount);
                                    // Since the range starts at 0, this branch runs only for
                                    // amount 0, which is reported with the disabled key.
                                    if (amount <= 0) {
                                        ctx.getSource().method_9226(() -> class_2561.method_43471("command.weapontu.nerf.gauntlet_clone.disabled"), true);
                                    } else {
                                        ctx.getSource().method_9226(() -> class_2561.method_43469("command.weapontu.nerf.gauntlet_clone.set", amount), true);
                                    }
                                    return 1;
                                })
                        )
                );
    }

    /**
     * Same permission gate as nerf; the single child takes no arguments, and each run toggles the
     * setting.
     */
    private static LiteralArgumentBuilder<class_2168> buildBuffCommand() {
        return class_2170.method_9247("buff")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("eggdragon_to_crystal")
                        .executes(WeaponTuCommand::toggleEggDragonToCrystal));
    }

    /**
     * Flips the stored flag rather than setting it, so two runs restore the original value: false
     * becomes true, then true becomes false again.
     */
    private static int toggleEggDragonToCrystal(CommandContext<class_2168> ctx) {
        WeaponTuSavedData data = WeaponTuSavedData.getServerState(ctx.getSource().method_9211());
        boolean nextVal = !data.isDragonEggToCrystal();
        data.setDragonEggToCrystal(nextVal);
        
        // The message follows the new value, not the one that was stored before the call.
        if (nextVal) {
            ctx.getSource().method_9226(() -> class_2561.method_43471("command.weapontu.buff.eggdragon_to_crystal.enabled"), true);
        } else {
            ctx.getSource().method_9226(() -> class_2561.method_43471("command.weapontu.buff.eggdragon_to_crystal.disabled"), true);
        }
        return 1;
    }

    // ── Arena: spawn | locate | tp ────────────────────────────────────────────

    /**
     * Đặt arena lệch 40 block so với vị trí người chơi.
     */
    private static int doArenaSpawn(net.minecraft.class_3222 player) {
        // A null player skips all work, yet the method still returns 1, so the command counts as
        // successful.
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            // The origin handed to the handler is the player's block position shifted by -40 on x
            // and z; a player at (100, 70, 200) gives an origin of (60, 70, 160).
            net.minecraft.class_2338 origin = player.method_24515().method_10069(-40, 0, -40);
            NetherArenaHandler.spawnArenaManually(sw, origin);
            // The message shows the player's own block position raised by 3, (100, 73, 200) in
            // that example, not the origin passed to spawnArenaManually.
            net.minecraft.class_2338 center = player.method_24515().method_10069(0, 3, 0);
            player.method_7353(class_2561.method_43469("message.weapontu.arena.spawned",
                    center.method_23854()), false);
        }
        return 1;
    }

    /**
     * Tìm arena gần nhất trong cùng dimension.
     */
    private static int doArenaLocate(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            // Searches the player's current world starting from their block position; a null
            // result selects the not_found message.
            net.minecraft.class_2338 found = NetherArenaHandler.locateNearestArena(sw, player.method_24515());
            if (found != null) {
                // Only x and z of the found position are reported.
                player.method_7353(class_2561.method_43469("message.weapontu.arena.locate",
                        found.method_10263(), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.arena.not_found"), false);
            }
        }
        return 1;
    }

    /**
     * Dịch chuyển trực tiếp người chơi tới arena.
     */
    private static int doArenaTp(net.minecraft.class_3222 player) {
        if (player != null) {
            MinecraftServer server = player.method_5682();
            // Returns 0 rather than 1 when the server or the target world is missing, unlike the
            // null-player case, which returns 1.
            if (server == null) return 0;
            net.minecraft.class_3218 nether =
                    server.method_3847(net.minecraft.class_1937.field_25180);
            if (nether == null) return 0;
            net.minecraft.class_2338 found = NetherArenaHandler.locateNearestArena(nether, player.method_24515());
            if (found != null) {
                // Teleport height is 3 above the found y with a floor of 35: found y 20 gives 35,
                // found y 50 gives 53.
                int safeY = Math.max(35, found.method_10264() + 3);
                // x and z get +0.5 so the player lands in the middle of the block column; the
                // player's method_36454 value is passed through and the final argument is fixed at
                // 0.
                player.method_14251(nether,
                        found.method_10263() + 0.5, safeY, found.method_10260() + 0.5,
                        player.method_36454(), 0.0f);
                player.method_7353(class_2561.method_43469("message.weapontu.arena.tp",
                        found.method_10263(), safeY, found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.arena.not_found"), false);
            }
        }
        return 1;
    }

    // ── Temple: spawn | locate | tp | repair ──────────────────────────────────

    /**
     * Đặt chùa Phật tử ngay tại chỗ người chơi đứng.
     */
    private static int doTempleSpawn(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            // Unlike the arena, the temple origin is the player's own block position with no
            // offset.
            net.minecraft.class_2338 origin = player.method_24515();
            boolean ok = BuddhistTempleHandler.spawnTempleManually(sw, origin);
            // A false result from spawnTempleManually is reported with the not_found key; there is
            // no separate failure message.
            if (ok) {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.temple.spawned"), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.temple.not_found"), false);
            }
        }
        return 1;
    }

    /**
     * Tìm chùa Phật tử gần nhất.
     */
    private static int doTempleLocate(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            // Searches the player's current world, whereas doTempleTp always searches the world
            // fetched by field_25179, so the two can find different temples when the player is in
            // another world.
            net.minecraft.class_2338 found = BuddhistTempleHandler.locateNearestTemple(sw, player.method_24515());
            if (found != null) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure.temple.locate",
                        found.method_10263(), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.temple.not_found"), false);
            }
        }
        return 1;
    }

    /**
     * Dịch chuyển trực tiếp người chơi tới chùa.
     */
    private static int doTempleTp(net.minecraft.class_3222 player) {
        if (player != null) {
            MinecraftServer server = player.method_5682();
            if (server == null) return 0;
            net.minecraft.class_3218 overworld =
                    server.method_3847(net.minecraft.class_1937.field_25179);
            if (overworld == null) return 0;
            net.minecraft.class_2338 found = BuddhistTempleHandler.locateNearestTemple(overworld, player.method_24515());
            if (found != null) {
                // Height comes from the method_8624 heightmap lookup of type field_13202 at the
                // found x and z, ignoring the found y; the player is placed one above it with a
                // floor of 64, so a reading of 70 gives 71 and a reading of 40 gives 64.
                int safeY = overworld.method_8624(net.minecraft.class_2902.class_2903.field_13202,
                        found.method_10263(), found.method_10260());
                player.method_14251(overworld,
                        found.method_10263() + 0.5, Math.max(64, safeY + 1), found.method_10260() + 0.5,
                        player.method_36454(), 0.0f);
                player.method_7353(class_2561.method_43469("message.weapontu.structure.temple.tp",
                        found.method_10263(), Math.max(64, safeY + 1), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.temple.not_found"), false);
            }
        }
        return 1;
    }

    /**
     * Khôi phục chùa gần nhất; số âm nghĩa là không tìm thấy chùa.
     */
    private static int doTempleRepair(net.minecraft.class_3222 player) {
        if (player != null) {
            // repairNearestTemple is given the player itself and returns a count; any value from 0
            // up, including 0, is reported as repaired.
            int restored = BuddhistTempleHandler.repairNearestTemple(player);
            if (restored >= 0) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure.temple.repaired", restored), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.temple.not_found"), false);
            }
        }
        return 1;
    }

    // ── Mansion: spawn | locate | tp ──────────────────────────────────────────

    private static int doMansionSpawn(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            net.minecraft.class_2338 origin = player.method_24515();
            // No result from spawnMansionManually is checked, so the spawned message is always
            // sent once the player is non-null.
            net.dallavio.battlemansion.BattleMansion.spawnMansionManually(sw, origin);
            player.method_7353(class_2561.method_43471("message.weapontu.structure.mansion.spawned"), false);
        }
        return 1;
    }

    private static int doMansionLocate(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            // Searches the player's current world from their block position.
            net.minecraft.class_2338 found = net.dallavio.battlemansion.BattleMansion.locateNearestMansion(sw, player.method_24515());
            if (found != null) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure.mansion.locate",
                        found.method_10263(), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.mansion.not_found"), false);
            }
        }
        return 1;
    }

    private static int doMansionTp(net.minecraft.class_3222 player) {
        if (player != null) {
            MinecraftServer server = player.method_5682();
            if (server == null) return 0;
            net.minecraft.class_3218 overworld =
                    server.method_3847(net.minecraft.class_1937.field_25179);
            if (overworld == null) return 0;
            // Searches the world fetched by key field_25179 rather than the player's own, using
            // the player's current coordinates.
            net.minecraft.class_2338 found = net.dallavio.battlemansion.BattleMansion.locateNearestMansion(overworld, player.method_24515());
            if (found != null) {
                // Same height rule as doTempleTp: one above the heightmap reading at the found
                // column, floored at 64.
                int safeY = overworld.method_8624(net.minecraft.class_2902.class_2903.field_13202,
                        found.method_10263(), found.method_10260());
                player.method_14251(overworld,
                        found.method_10263() + 0.5, Math.max(64, safeY + 1), found.method_10260() + 0.5,
                        player.method_36454(), 0.0f);
                player.method_7353(class_2561.method_43469("message.weapontu.structure.mansion.tp",
                        found.method_10263(), Math.max(64, safeY + 1), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.mansion.not_found"), false);
            }
        }
        return 1;
    }

    // ── Blaze ruin: spawn | locate | tp ───────────────────────────────────────

    private static int doRuinSpawn(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            net.minecraft.class_2338 feet = player.method_24515();
            // The ruin is placed at the player's block position, and the message shows that same
            // position.
            net.dallavio.weapontu.handler.BlazeRuinHandler.spawnRuinManually(sw, feet);
            player.method_7353(class_2561.method_43469("message.weapontu.structure.ruin.spawned",
                    feet.method_23854()), false);
        }
        return 1;
    }

    private static int doRuinLocate(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            net.minecraft.class_2338 found = net.dallavio.weapontu.handler.BlazeRuinHandler.locateNearestRuin(sw, player.method_24515());
            if (found != null) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure.ruin.locate",
                        found.method_10263(), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.ruin.not_found"), false);
            }
        }
        return 1;
    }

    private static int doRuinTp(net.minecraft.class_3222 player) {
        if (player != null) {
            MinecraftServer server = player.method_5682();
            if (server == null) return 0;
            net.minecraft.class_3218 overworld =
                    server.method_3847(net.minecraft.class_1937.field_25179);
            if (overworld == null) return 0;
            // Searches the world fetched by key field_25179, whatever world the player is in.
            net.minecraft.class_2338 found = net.dallavio.weapontu.handler.BlazeRuinHandler.locateNearestRuin(overworld, player.method_24515());
            if (found != null) {
                // Unlike temple and mansion, height comes from the found y rather than a
                // heightmap: 7 above it with a floor of 64, so found y 50 gives 64 and found y 80
                // gives 87.
                int safeY = Math.max(64, found.method_10264() + 7);
                player.method_14251(overworld,
                        found.method_10263() + 0.5, safeY, found.method_10260() + 0.5,
                        player.method_36454(), 0.0f);
                player.method_7353(class_2561.method_43469("message.weapontu.structure.ruin.tp",
                        found.method_10263(), safeY, found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.ruin.not_found"), false);
            }
        }
        return 1;
    }

    // ── Ice dungeon: spawn | locate | tp ──────────────────────────────────────

    private static int doIceDungeonSpawn(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            net.minecraft.class_2338 feet = player.method_24515();
            // A false result from place is reported with the not_found key.
            boolean ok = IceDungeonPlacer.place(sw, feet);
            if (ok) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure.ice_dungeon.spawned",
                        feet.method_23854()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.ice_dungeon.not_found"), false);
            }
        }
        return 1;
    }

    private static int doIceDungeonLocate(net.minecraft.class_3222 player) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            net.minecraft.class_2338 found = IceDungeonPlacer.locateNearestDungeon(sw, player.method_24515());
            if (found != null) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure.ice_dungeon.locate",
                        found.method_10263(), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.ice_dungeon.not_found"), false);
            }
        }
        return 1;
    }

    private static int doIceDungeonTp(net.minecraft.class_3222 player) {
        if (player != null) {
            MinecraftServer server = player.method_5682();
            if (server == null) return 0;
            net.minecraft.class_3218 overworld =
                    server.method_3847(net.minecraft.class_1937.field_25179);
            if (overworld == null) return 0;
            // Searches the world fetched by key field_25179 from the player's current coordinates.
            net.minecraft.class_2338 found = IceDungeonPlacer.locateNearestDungeon(overworld, player.method_24515());
            if (found != null) {
                // Height is 4 above the found y with a floor of 10, so found y -20 gives 10 and
                // found y 30 gives 34.
                int safeY = Math.max(10, found.method_10264() + 4);
                player.method_14251(overworld,
                        found.method_10263() + 0.5, safeY, found.method_10260() + 0.5,
                        player.method_36454(), 0.0f);
                player.method_7353(class_2561.method_43469("message.weapontu.structure.ice_dungeon.tp",
                        found.method_10263(), safeY, found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure.ice_dungeon.not_found"), false);
            }
        }
        return 1;
    }

    // ── Generic custom structures ─────────────────────────────────────────────

    private static int doCustomStructureSpawn(net.minecraft.class_3222 player, String structureName) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            net.minecraft.class_2338 feet = player.method_24515();
            
            // The id always has the weapontu namespace with structureName as its path, and the
            // same name is spliced into the message keys, such as
            // message.weapontu.structure.<name>.spawned.
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("weapontu", structureName);
            boolean ok = net.dallavio.weapontu.structure.CustomStructurePlacer.placeStructure(sw, id, feet);
            
            if (ok) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure." + structureName + ".spawned",
                        feet.method_23854()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure." + structureName + ".not_found"), false);
            }
        }
        return 1;
    }

    private static int doCustomStructureLocate(net.minecraft.class_3222 player, String structureName) {
        if (player != null) {
            net.minecraft.class_3218 sw = player.method_51469();
            
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("weapontu", structureName);
            // Searches the player's current world for the id built from the mapped name.
            net.minecraft.class_2338 found = net.dallavio.weapontu.structure.CustomStructurePlacer.locateNearest(sw, id, player.method_24515());
            
            if (found != null) {
                player.method_7353(class_2561.method_43469("message.weapontu.structure." + structureName + ".locate",
                        found.method_10263(), found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure." + structureName + ".not_found"), false);
            }
        }
        return 1;
    }

    private static int doCustomStructureTp(net.minecraft.class_3222 player, String structureName) {
        if (player != null) {
            // Custom teleports stay in the player's current world; no fixed world is fetched from
            // the server, so unlike the dedicated tp handlers this one never returns 0.
            net.minecraft.class_3218 sw = player.method_51469();
            
            net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("weapontu", structureName);
            net.minecraft.class_2338 found = net.dallavio.weapontu.structure.CustomStructurePlacer.locateNearest(sw, id, player.method_24515());
            
            if (found != null) {
                // Default height is the field_13202 heightmap reading at the found column; the two
                // named structures below replace this value entirely.
                int safeY = sw.method_8624(net.minecraft.class_2902.class_2903.field_13202, found.method_10263(), found.method_10260());
                if ("underwater_ruin".equals(structureName)) {
                    // For underwater_ruin the height is the higher of the found y and one above
                    // the field_13200 reading; found y 40 with a reading of 30 gives 40.
                    safeY = Math.max(found.method_10264(), sw.method_8624(net.minecraft.class_2902.class_2903.field_13200, found.method_10263(), found.method_10260()) + 1);
                } else if ("dao_bay_co_tich".equals(structureName)) {
                    // For dao_bay_co_tich the height is the higher of found y + 30 and the
                    // field_13202 reading + 46; found y 100 with a reading of 70 gives max(130,
                    // 116) = 130.
                    safeY = Math.max(found.method_10264() + 30, sw.method_8624(net.minecraft.class_2902.class_2903.field_13202, found.method_10263(), found.method_10260()) + 46);
                } else {
                    // Every other name lands one above the reading with a floor of 64.
                    safeY = Math.max(64, safeY + 1);
                }
                player.method_14251(sw,
                        found.method_10263() + 0.5, safeY, found.method_10260() + 0.5,
                        player.method_36454(), 0.0f);
                player.method_7353(class_2561.method_43469("message.weapontu.structure." + structureName + ".tp",
                        found.method_10263(), safeY, found.method_10260()), false);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.structure." + structureName + ".not_found"), false);
            }
        }
        return 1;
    }

    private static int doGenericStructureSpawn(net.minecraft.class_3222 player, String structure) {
        // Exact names, compared ignoring case, go to the dedicated handlers first; the ruin
        // accepts three spellings and the ice dungeon two, and none of these ever reach
        // mapStructureName.
        if ("arena".equalsIgnoreCase(structure)) return doArenaSpawn(player);
        if ("temple".equalsIgnoreCase(structure)) return doTempleSpawn(player);
        if ("mansion".equalsIgnoreCase(structure)) return doMansionSpawn(player);
        if ("ruin".equalsIgnoreCase(structure) || "blaze_ruin".equalsIgnoreCase(structure) || "cyclone_ruin".equalsIgnoreCase(structure)) return doRuinSpawn(player);
        if ("ice_dungeon".equalsIgnoreCase(structure) || "ice_pit".equalsIgnoreCase(structure)) return doIceDungeonSpawn(player);
        
        // Anything else, including names that merely contain a dedicated name, such as
        // temple_ruin, is mapped and handled as a custom structure.
        String mapped = mapStructureName(structure);
        return doCustomStructureSpawn(player, mapped);
    }

    private static int doGenericStructureLocate(net.minecraft.class_3222 player, String structure) {
        // Same routing order as doGenericStructureSpawn; the three routers must stay in step so a
        // name resolves to the same structure for spawn, locate and tp.
        if ("arena".equalsIgnoreCase(structure)) return doArenaLocate(player);
        if ("temple".equalsIgnoreCase(structure)) return doTempleLocate(player);
        if ("mansion".equalsIgnoreCase(structure)) return doMansionLocate(player);
        if ("ruin".equalsIgnoreCase(structure) || "blaze_ruin".equalsIgnoreCase(structure) || "cyclone_ruin".equalsIgnoreCase(structure)) return doRuinLocate(player);
        if ("ice_dungeon".equalsIgnoreCase(structure) || "ice_pit".equalsIgnoreCase(structure)) return doIceDungeonLocate(player);
        
        String mapped = mapStructureName(structure);
        return doCustomStructureLocate(player, mapped);
    }

    private static int doGenericStructureTp(net.minecraft.class_3222 player, String structure) {
        // Same routing as the spawn and locate routers; here the dedicated handlers may search a
        // fixed world, while the custom fallback stays in the player's world.
        if ("arena".equalsIgnoreCase(structure)) return doArenaTp(player);
        if ("temple".equalsIgnoreCase(structure)) return doTempleTp(player);
        if ("mansion".equalsIgnoreCase(structure)) return doMansionTp(player);
        if ("ruin".equalsIgnoreCase(structure) || "blaze_ruin".equalsIgnoreCase(structure) || "cyclone_ruin".equalsIgnoreCase(structure)) return doRuinTp(player);
        if ("ice_dungeon".equalsIgnoreCase(structure) || "ice_pit".equalsIgnoreCase(structure)) return doIceDungeonTp(player);
        
        String mapped = mapStructureName(structure);
        return doCustomStructureTp(player, mapped);
    }

    /**
     * The checks run top to bottom and the first substring match wins, so their order decides
     * overlaps.
     */
    private static String mapStructureName(String name) {
        if (name == null) return "";
        // The input is lower-cased first, so every check below ignores case, and the unmatched
        // fallback is the lower-cased name.
        String s = name.toLowerCase();
        // bastion is checked first, so bastion_castle maps to bastion_fortress rather than
        // lau_dai_3_tang.
        if (s.contains("bastion")) return "bastion_fortress";
        if (s.contains("mushroom")) return "mushroom_oasis_house";
        // ocean counts only without light: ocean_ruin maps to underwater_ruin, while
        // ocean_lighthouse falls through to sea_lighthouse further down.
        if (s.contains("underwater") || (s.contains("ocean") && !s.contains("light"))) return "underwater_ruin";
        // spawner without outdoor maps here; outdoor_spawner skips this line and is caught by the
        // outdoor check as long_spawn_outdoor.
        if (s.contains("spawner_house") || (s.contains("spawner") && !s.contains("outdoor"))) return "spawner_house";
        // Checked before castle, so floating_castle maps to dao_bay_co_tich.
        if (s.contains("dao_bay") || s.contains("sky_island") || s.contains("floating")) return "dao_bay_co_tich";
        if (s.contains("lau_dai") || s.contains("castle")) return "lau_dai_3_tang";
        if (s.contains("outdoor") || s.contains("long_spawn")) return "long_spawn_outdoor";
        if (s.contains("nhacay") || s.contains("treehouse")) return "nhacay_khong_lo";
        if (s.contains("an_toan") || s.contains("safehouse") || s.contains("bunker")) return "nha_an_toan_2_tang_ham";
        // temple together with ruin maps to the crypt; plain temple never gets here from the
        // doGeneric methods, because it is matched exactly first.
        if (s.contains("crypt") || (s.contains("temple") && s.contains("ruin"))) return "ruined_temple_crypt";
        if (s.contains("lighthouse") || s.contains("hai_dang")) return "sea_lighthouse";
        return s; // no alias matched: use the lower-cased name as given
    }
}
