/*
 * Runs a mark-then-countdown kill mechanic. use sends the client a UI payload unless the weapon is
 * on cooldown. processTargetName resolves the written name, first to an online player and then to
 * an entity type, and queues an ExecutionTask of 2400 ticks in EXECUTION_QUEUE, keyed by the
 * target's UUID. A marked player receives a guess prompt and a guess book, and processGuess lets
 * them name the owner once: a right guess cancels the task and a wrong one kills them. Each tick
 * call counts live tasks down by one tick, sends warnings and kills at zero. It also scans
 * inventories for filled fake death notes and guess books and feeds their first page back into
 * processTargetName or processGuess.
 */
package net.dallavio.weapontu.handler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.dallavio.weapontu.network.DeathNoteGuessPromptPayload;
import net.dallavio.weapontu.network.DeathNoteUiPayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9262;
import net.minecraft.class_9279;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class DeathNoteHandler {

    /**
     * remainingTicks is changed in place by tick, while owner and ownerName are used when a guess
     * is checked and a reward is paid.
     */
    public static class ExecutionTask {
        public int remainingTicks;
        public UUID owner;
        public String ownerName;  // Lưu tên owner để check guess
        public boolean isSneaking;
        public ExecutionTask(int remainingTicks, UUID owner, String ownerName, boolean isSneaking) {
            this.remainingTicks = remainingTicks;
            this.owner = owner;
            this.ownerName = ownerName;
            this.isSneaking = isSneaking;
        }
    }

    /**
     * Holds one task per target, so marking a target that is already queued replaces its task,
     * restarting the 2400-tick count with the new owner.
     */
    public static final Map<UUID, ExecutionTask> EXECUTION_QUEUE = new ConcurrentHashMap<>();
    // UUID đang xử lý lượt đoán (Guess)
    private static final Set<UUID> GUESS_USED = ConcurrentHashMap.newKeySet();

    private DeathNoteHandler() {}

    /**
     * Only the cooldown is checked here, and the sneaking state is just passed on in the payload;
     * no target is chosen until processTargetName runs.
     */
    public static void use(class_3222 player, long now) {
        if (WeaponTuState.isOnCooldown(player.method_5667(), WeaponKind.DEATH_NOTE, now)) return;
        boolean isSneaking = player.method_5715();
        ServerPlayNetworking.send(player, new DeathNoteUiPayload(isSneaking));
    }

    public static void processTargetName(class_3222 player, String name, boolean isSneaking) {
        class_3218 world = player.method_51469();
        long now = world.method_8503().method_3780();
        // The name is lowercased and trimmed, and online player names are lowercased before
        // comparing, so the match ignores case and the first matching player in the list wins.
        name = name.toLowerCase().trim();

        // Tìm PLAYER theo tên
        class_3222 targetPlayer = null;
        for (class_3222 p : world.method_8503().method_3760().method_14571()) {
            if (p.method_5477().getString().toLowerCase().equals(name)) {
                targetPlayer = p;
                break;
            }
        }

        if (targetPlayer != null) {
            // Writing your own name is refused with a message, and no cooldown is set.
            if (targetPlayer == player) {
                player.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.28"), true);
                return;
            }
            // Reset guess for this player so new round can happen
            GUESS_USED.remove(targetPlayer.method_5667());
            // 2400 ticks is 120 seconds at 20 ticks per second, the same figure sent in the guess
            // prompt below.
            EXECUTION_QUEUE.put(targetPlayer.method_5667(), new ExecutionTask(2400, player.method_5667(), player.method_5477().getString(), isSneaking));
            targetPlayer.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.29"), false);
            player.method_7353(class_2561.method_43469("message.weapontu.deathnote.mark", targetPlayer.method_5477().getString()), false);
            // The cooldown starts only after a successful mark, in this branch and in the mob
            // branch.
            WeaponTuState.setCooldown(player.method_5667(), WeaponKind.DEATH_NOTE, now);
            // Gửi prompt đoán cho target
            ServerPlayNetworking.send(targetPlayer, new DeathNoteGuessPromptPayload(120));
            
            // Cấp Sách đoán cho nạn nhân
            class_1799 guessBook = new class_1799(class_1802.field_8674);
            // The book gets a display name and the custom-data flag is_death_note_guess, which is
            // the flag tick checks when it picks up a filled guess book.
            guessBook.method_57379(class_9334.field_49631, class_2561.method_43471("item.weapontu.death_note.guess_book"));
            class_2487 guessNbt = new class_2487();
            guessNbt.method_10556("is_death_note_guess", true);
            guessBook.method_57379(class_9334.field_49628, class_9279.method_57456(guessNbt));
            // If the inventory cannot take the book, it is dropped at the target instead.
            if (!targetPlayer.method_31548().method_7394(guessBook)) {
                targetPlayer.method_7328(guessBook, false);
            }
            return;
        }

        class_1299<?> type = null;
        for (class_2960 id : class_7923.field_41177.method_10235()) {
            // Only the path of each entity type id is compared, with or without underscores turned
            // into spaces, so "iron golem" matches iron_golem and the namespace is ignored. The
            // first id in registry order wins, and a player name always takes priority over a type
            // name.
            if (id.method_12832().equals(name) || id.method_12832().replace("_", " ").equals(name)) {
                type = (class_1299) class_7923.field_41177.method_10223(id);
                break;
            }
        }

        if (type != null) {
            // Tìm thấy tên mob hợp lệ -> Lấy mục tiêu gần nhất
            class_1299<?> finalType = type;
            // The search area is the player's box grown by 100 in every direction, which is a cube
            // rather than a sphere. Within it the loop keeps the living entity of the type with
            // the smallest method_5858 value.
            class_238 box = player.method_5829().method_1014(100.0);
            class_1309 closest = null;
            double closestDist = Double.MAX_VALUE;
            for (class_1309 e : world.method_8390(class_1309.class, box, e1 -> e1.method_5864() == finalType && e1.method_5805() && !(e1 instanceof class_3222))) {
                double dist = e.method_5858(player);
                if (dist < closestDist) {
                    closestDist = dist;
                    closest = e;
                }
            }
            if (closest != null) {
                // A marked mob gets only the particle ring and no guess prompt or book, so its
                // countdown can end only at zero in tick.
                EXECUTION_QUEUE.put(closest.method_5667(), new ExecutionTask(2400, player.method_5667(), player.method_5477().getString(), isSneaking));
                // Hiệu ứng dấu ấn vòng hào quang
                world.method_14199(class_2398.field_23114,
                    closest.method_23317(), closest.method_23318() + 1.0, closest.method_23321(), 30, 0.5, 0.5, 0.5, 0.1);
                player.method_7353(class_2561.method_43469("message.weapontu.deathnote.closest", closest.method_5477().getString()), false);
                WeaponTuState.setCooldown(player.method_5667(), WeaponKind.DEATH_NOTE, now);
            } else {
                // No cooldown is set when no living entity of that type is in range.
                player.method_7353(class_2561.method_43471("message.weapontu.deathnote.notfound"), false);
            }
            return;
        }

        // Reached when the name matches neither an online player nor an entity type id.
        player.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.30"), false);
    }

    /**
     * Only a UUID with a queued task may guess. GUESS_USED.add returns false while another guess
     * for the same UUID is still being processed, and the set entry is removed at the end. The
     * task is removed whether the guess is right or wrong, so each mark allows one guess.
     */
    public static void processGuess(class_3222 guesser, String guess) {
        UUID uid = guesser.method_5667();
        ExecutionTask task = EXECUTION_QUEUE.get(uid);
        if (task == null) {
            guesser.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.31"), true);
            return;
        }
        if (!GUESS_USED.add(uid)) {
            guesser.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.32"), true);
            return;
        }
        // The owner may be offline, which makes this null, and then the owner messages are
        // skipped. The guess is compared with the stored owner name after trimming, ignoring case.
        class_3222 owner = guesser.method_5682().method_3760().method_14602(task.owner);
        boolean correct = task.ownerName.equalsIgnoreCase(guess.trim());
        if (correct) {
            // Đúng: dừng đếm, không giết
            EXECUTION_QUEUE.remove(uid);
            guesser.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.34"), false);
            if (owner != null) owner.method_7353(class_2561.method_43469("message.weapontu.deathnote.correct", guesser.method_5477().getString()), false);
        } else {
            // Sai: giết người đoán
            EXECUTION_QUEUE.remove(uid);
            guesser.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.35"), false);
            if (owner != null) owner.method_7353(class_2561.method_43469("message.weapontu.deathnote.wrong", guesser.method_5477().getString()), false);
            // Kill guesser
            if (guesser.method_37908() instanceof class_3218 sw) {
                // The owner is rewarded only if the 1000 damage actually left the guesser dead or
                // at zero health, so damage that was prevented pays nothing.
                guesser.method_5643(sw.method_48963().method_48831(), 1000F);
                if (guesser.method_29504() || guesser.method_6032() <= 0.0f) giveKillReward(task.owner, sw.method_8503());
                sw.method_14199(class_2398.field_22246, guesser.method_23317(), guesser.method_23318() + 1.0, guesser.method_23321(), 50, 0.5, 0.5, 0.5, 0.1);
                sw.method_8396(null, guesser.method_24515(), class_3417.field_15136, class_3419.field_15251, 1.0f, 1.0f);
            }
        }
        GUESS_USED.remove(uid);
    }

    private static final Map<UUID, Integer> KILL_COUNT = new ConcurrentHashMap<>();
    /**
     * Each owner can be rewarded at most five times: counts 0 to 4 pay out and a sixth kill gives
     * nothing. The count goes up only while the owner is online, even when the attribute lookup
     * returns null. Each payout adds 2.0 to the attribute's base value, so five payouts add 10.0.
     * KILL_COUNT is never cleared in this class.
     */
    private static void giveKillReward(UUID ownerUid, MinecraftServer server) {
        int count = KILL_COUNT.getOrDefault(ownerUid, 0);
        if (count < 5) {
            class_3222 owner = server.method_3760().method_14602(ownerUid);
            if (owner != null) {
                KILL_COUNT.put(ownerUid, count + 1);
                class_1324 attr = owner.method_5996(class_5134.field_23716);
                if (attr != null) {
                    attr.method_6192(attr.method_6201() + 2.0);
                    owner.method_7353(class_2561.method_43469("message.weapontu.deathnote.reward", count+1), false);
                }
            }
        }
    }

    /**
     * The loop runs over a copy of the keys, so removing a task during the loop is allowed. The
     * target is looked up by UUID in every world, and only a living class_1309 counts. A target
     * that is offline, unloaded or already dead is skipped, so its task pauses instead of running
     * out.
     */
    public static void tick(MinecraftServer server) {
        for (UUID targetId : List.copyOf(EXECUTION_QUEUE.keySet())) {
            ExecutionTask task = EXECUTION_QUEUE.get(targetId);
            boolean isOnline = false;
            class_1309 targetEntity = null;
            class_3218 targetWorld = null;
            for (class_3218 sw : server.method_3738()) {
                class_1297 e = sw.method_14190(targetId);
                if (e instanceof class_1309 le && le.method_5805()) {
                    isOnline = true;
                    targetEntity = le;
                    targetWorld = sw;
                    break;
                }
            }
            if (isOnline) {
                task.remainingTicks--;
                // At 1200 remaining ticks a marked player is told that 60 seconds are left.
                if (task.remainingTicks == 1200) {
                    if (targetEntity instanceof class_3222 sp) sp.method_7353(class_2561.method_43471("message.weapontu.deathnote.60s"), false);
                } else if (task.remainingTicks <= 200 && task.remainingTicks > 0 && task.remainingTicks % 20 == 0) {
                    int seconds = task.remainingTicks / 20;
                    if (seconds <= 10 && targetEntity instanceof class_3222 sp) sp.method_7353(class_2561.method_43469("message.weapontu.deathnote.countdown", seconds), true);
                }
                // At zero the task is removed first and then the target is killed, with the owner
                // rewarded only if it really died, as in processGuess.
                if (task.remainingTicks <= 0) {
                    EXECUTION_QUEUE.remove(targetId);
                    targetEntity.method_5643(targetWorld.method_48963().method_48831(), 1000F);
                    if (targetEntity.method_29504() || targetEntity.method_6032() <= 0.0f) giveKillReward(task.owner, server);
                    targetWorld.method_14199(class_2398.field_22246, targetEntity.method_23317(), targetEntity.method_23318() + 1.0, targetEntity.method_23321(), 50, 0.5, 0.5, 0.5, 0.1);
                    targetWorld.method_8396(null, targetEntity.method_24515(), class_3417.field_15136, class_3419.field_15251, 1.0f, 1.0f);
                }
            }
        }
        
        // Livebook processing
        for (class_3222 player : server.method_3760().method_14571()) {
            // Every slot of every online player is scanned on each call, and only
            // class_1802.field_8360 stacks with one of the two custom-data flags are handled.
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_31574(class_1802.field_8360)) {
                    class_9279 customData = stack.method_57824(class_9334.field_49628);
                    if (customData != null && customData.method_57463().method_10577("is_fake_death_note")) {
                        boolean isSneaking = customData.method_57463().method_10577("is_sneaking");
                        
                        // Read the first page of the book
                        class_9302 content = stack.method_57824(class_9334.field_49606);
                        // Only the text of the first page is used, and a missing or empty page
                        // list leaves the name empty.
                        String targetName = "";
                        if (content != null && !content.comp_2422().isEmpty()) {
                            try {
                                class_9262<class_2561> page1 = content.comp_2422().get(0);
                                targetName = page1.comp_2369().getString();
                            } catch (Exception e) {
                                targetName = content.comp_2422().get(0).comp_2369().getString();
                            }
                        }
                        
                        // Restore Death Note Item
                        class_1799 realDeathNote = new class_1799(ModItems.DEATH_NOTE);
                        // The slot is swapped for a fresh DEATH_NOTE before the name is processed,
                        // so the same book is never handled twice, even when the name turns out to
                        // be empty or invalid.
                        player.method_31548().method_5447(i, realDeathNote);
                        
                        if (!targetName.trim().isEmpty()) {
                            processTargetName(player, targetName.trim(), isSneaking);
                        } else {
                            player.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.36"), false);
                        }
                    } else if (customData != null && customData.method_57463().method_10577("is_death_note_guess")) {
                        class_9302 content = stack.method_57824(class_9334.field_49606);
                        String guessedName = "";
                        if (content != null && !content.comp_2422().isEmpty()) {
                            try {
                                class_9262<class_2561> page1 = content.comp_2422().get(0);
                                guessedName = page1.comp_2369().getString();
                            } catch (Exception e) {
                                guessedName = content.comp_2422().get(0).comp_2369().getString();
                            }
                        }
                        
                        // Remove the guessing book so they can't abuse
                        player.method_31548().method_5447(i, class_1799.field_8037);
                        
                        if (!guessedName.trim().isEmpty()) {
                            processGuess(player, guessedName.trim());
                        } else {
                            player.method_7353(class_2561.method_43471("message.weapontu.deathnotehandler.36"), false);
                        }
                    }
                }
            }
        }
    }
}
