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
import com.mojang.brigadier.CommandDispatcher;
import net.dallavio.weapontu.handler.TeamHandler;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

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
}
