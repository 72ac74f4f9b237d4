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
package net.dallavio.weapontu;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import net.dallavio.weapontu.cosmetics.HatManager;
import net.dallavio.weapontu.cosmetics.KillEffectManager;
import net.dallavio.weapontu.cosmetics.SkinManager;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.handler.BotSpawnHandler;
import net.dallavio.weapontu.handler.JuggernautEventManager;
import net.dallavio.weapontu.handler.MagmaClubHandler;
import net.dallavio.weapontu.handler.MidasSwordHandler;
import net.dallavio.weapontu.handler.SmeltersPickaxeHandler;
import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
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
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7924;
import net.minecraft.class_9280;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class WeaponTuCommand {

    /**
     * Used only as tab-completion suggestions for gear_type; because that argument is a plain
     * word, any other value typed is still passed unchanged to spawnAdminBot.
     */
    private static final String[] GEAR_TYPES = {
            "diamond", "diamond_legendweapon", "diamond_prot4", "diamond_prot4_legendweapon",
            "netherite", "netherite_legendweapon", "netherite_prot4", "netherite_prot4_legendweapon"
    };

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
                world.method_8501(p, (class_2680)((class_2680)class_2246.field_10034.method_9564()
                        .method_11657(class_2281.field_10768, player.method_5735().method_10153()))
                        .method_11657(class_2281.field_10770, class_2745.field_12574));
                world.method_8501(p2, (class_2680)((class_2680)class_2246.field_10034.method_9564()
                        .method_11657(class_2281.field_10768, player.method_5735().method_10153()))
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
            // The player-only path passes only the player count; pos and minutes play no part.
            JuggernautEventManager.startEvent(ctx.getSource().method_9211(), playerCount);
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
}
