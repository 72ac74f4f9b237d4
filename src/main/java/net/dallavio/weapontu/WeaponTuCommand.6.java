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
 */
package net.dallavio.weapontu;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.dallavio.weapontu.handler.BuddhistTempleHandler;
import net.dallavio.weapontu.handler.NetherArenaHandler;
import net.dallavio.weapontu.structure.IceDungeonPlacer;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static builders and handlers and keeps no fields, so all lasting state lives in
 * WeaponTuSavedData or in the world itself.
 */
public final class WeaponTuCommand {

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
                        found.method_10263(), safeY + 1, found.method_10260()), false);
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
                        found.method_10263(), safeY + 1, found.method_10260()), false);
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
