/*
 * Runs a delayed, two-stage summon of companion minions from a gauntlet item. summon() counts the
 * heads stored in the gauntlet, queues a summon two seconds ahead and picks preview spawn points.
 * tickCleanup(), called for each player every tick, draws those previews, calls doSummon() once
 * the queued tick arrives, and later discards minions whose expiry tick has passed. All state sits
 * in static maps keyed by owner UUID (queue, previews, minion list) or by minion UUID (expiry), so
 * nothing moves unless the per-player tick runs. onOwnerAttack and onOwnerHurt point the owner's
 * live minions at a target.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponTuSavedData;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.dallavio.weapontu.entity.ModEntities;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_747;

public final class SoulGauntletHandler {
    /**
     * Lifetime in ticks: 20 × 15 = 300, fifteen seconds at twenty ticks a second. It is used both
     * as the entity's own despawn countdown and as the offset stored in ZOMBIE_EXPIRE, so the two
     * removal paths agree.
     */
    public static final int ZOMBIE_LIFETIME = 20 * 15;

    /**
     * Maps an owner UUID to the UUIDs of that owner's minions. Ids of minions that are gone are
     * pruned lazily by doSummon and tickCleanup, not when the minion dies.
     */
    private static final Map<UUID, List<UUID>> ZOMBIE_MAP    = new ConcurrentHashMap<>();
    /**
     * Maps a minion UUID to the world tick at or after which tickCleanup discards that minion.
     */
    private static final Map<UUID, Long>       ZOMBIE_EXPIRE = new ConcurrentHashMap<>();
    /**
     * Pending summon per owner as a two-element array: [0] is the tick at which to summon and [1]
     * is the count. Calling summon() again before that tick overwrites the pending entry.
     */
    private static final Map<UUID, long[]>     SUMMON_QUEUE  = new ConcurrentHashMap<>();
    /**
     * Spawn points chosen in summon(). tickCleanup draws them every tick while the summon waits,
     * doSummon spawns at them, and they are removed right after.
     */
    private static final Map<UUID, List<class_243>> PREVIEW_POSITIONS = new ConcurrentHashMap<>();

    private SoulGauntletHandler() {}

    /**
     * The screen's inventory wraps the given gauntlet stack, so changes made in the screen are
     * written back onto that same stack when it closes.
     */
    public static void openUi(class_3222 player, class_1799 stack) {
        player.method_17355(new class_747(
                (syncId, playerInventory, playerEntity) -> new SoulGauntletScreenHandler(syncId, playerInventory, new SoulGauntletInventory(stack)),
                class_2561.method_43471("gui.weapontu.storage.soul")
        ));
    }

    /**
     * Returns 100 per stored head, or 0 outside a server world. Worked example: 3 heads gives 2 +
     * 3 = 5 minions and returns 300. With a saved cap of 4, only 4 minions are queued, but the
     * return value stays 300 because it is based on the heads, not on the capped count.
     */
    public static long summon(class_3222 player, class_1799 stack) {
        if (player.method_37908() instanceof class_3218 sw) {
            long now = sw.method_8510();
            int extraHeads = countHeadsInGauntlet(stack);
            int countToSummon = 2 + extraHeads;
            int maxClones = WeaponTuSavedData.getServerState(sw.method_8503()).getMaxGauntletClones();
            // A cap of zero or less means no limit.
            if (maxClones > 0) {
                countToSummon = Math.min(countToSummon, maxClones);
            }

            // The summon fires 40 ticks (two seconds) later, from tickCleanup.
            SUMMON_QUEUE.put(player.method_5667(), new long[] { now + 40, (long) countToSummon });

            // Pre-calculate positions for visualization
            List<class_243> positions = new ArrayList<>();
            // Each point gets a random whole-number offset from -2 to 2 on X and on Z, at the
            // player's current height. Two points can land on the same spot.
            for(int i = 0; i < countToSummon; i++) {
                positions.add(new class_243(
                        player.method_23317() + sw.method_8409().method_39332(-2, 2),
                        player.method_23318(),
                        player.method_23321() + sw.method_8409().method_39332(-2, 2)
                ));
            }
            PREVIEW_POSITIONS.put(player.method_5667(), positions);

            player.method_7353(class_2561.method_43471("message.weapontu.necrohandler.105"), true);
            sw.method_8396(null, player.method_24515(), class_3417.field_14802, class_3419.field_15248, 1.0f, 1.5f);
            return extraHeads * 100L;
        }
        return 0;
    }

    /**
     * Sums stack sizes rather than occupied slots: one slot holding 3 heads and another holding 2
     * give 5. A fresh inventory is built from the stack, so this reads what is stored on the item
     * now.
     */
    private static int countHeadsInGauntlet(class_1799 stack) {
        SoulGauntletInventory inv = new SoulGauntletInventory(stack);
        int count = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960()) count += s.method_7947();
        }
        return count;
    }

    /**
     * Before adding new minions, prunes ids whose entity can no longer be found in this world, so
     * the owner's list does not keep dead entries.
     */
    private static void doSummon(class_3222 player, int countToSummon) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        UUID uid = player.method_5667();
        List<UUID> myZombies = ZOMBIE_MAP.computeIfAbsent(uid, k -> new ArrayList<>());
        myZombies.removeIf(zid -> { if (sw.method_14190(zid) != null) return false; ZOMBIE_EXPIRE.remove(zid); return true; });

        List<class_243> positions = PREVIEW_POSITIONS.get(uid);

        for (int j = 0; j < countToSummon; j++) {
            CompanionEntity zombie = new CompanionEntity(ModEntities.COMPANION, sw);

            // Falls back to the player's current position if the previews are missing or there are
            // fewer of them than minions.
            class_243 spawnPos = (positions != null && j < positions.size()) ? positions.get(j) : new class_243(player.method_23317(), player.method_23318(), player.method_23321());
            zombie.method_5808(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, player.method_36454(), 0f);

            zombie.setOwnerAndNametag(player);
            // The four armor slots get copies of the player's pieces, so the minion's gear is
            // separate from the player's items.
            zombie.method_5673(class_1304.field_6169, player.method_6118(class_1304.field_6169).method_7972());
            zombie.method_5673(class_1304.field_6174, player.method_6118(class_1304.field_6174).method_7972());
            zombie.method_5673(class_1304.field_6172, player.method_6118(class_1304.field_6172).method_7972());
            zombie.method_5673(class_1304.field_6166, player.method_6118(class_1304.field_6166).method_7972());
            zombie.method_5946(class_1304.field_6169, 0f);
            zombie.method_5946(class_1304.field_6174, 0f);
            zombie.method_5946(class_1304.field_6172, 0f);
            zombie.method_5946(class_1304.field_6166, 0f);

            // A minion with no head piece after copying gets a default helmet item instead.
            if (zombie.method_6118(class_1304.field_6169).method_7960()) {
                class_1799 helmet = new class_1799(class_1802.field_8805);
                zombie.method_5673(class_1304.field_6169, helmet);
            }

            zombie.method_5673(class_1304.field_6173, player.method_6047().method_7972());
            // Drop chance 0 on both hand slots, so copies of the player's held items are never
            // dropped by the minion.
            zombie.method_5946(class_1304.field_6173, 0f);
            zombie.method_5673(class_1304.field_6171,  player.method_6079().method_7972());
            zombie.method_5946(class_1304.field_6171, 0f);

            // Max health is copied from the player before current health is set, so the copied
            // health is not clamped to the entity's default maximum.
            class_1324 maxHealthAttr = zombie.method_5996(class_5134.field_23716);
            if (maxHealthAttr != null) maxHealthAttr.method_6192(player.method_6063());
            class_1324 kbResist = zombie.method_5996(class_5134.field_23718);
            if (kbResist != null) kbResist.method_6192(0.9);

            zombie.method_6033(player.method_6032());
            // This tag is what isSoulMinion checks for.
            zombie.method_5780("soul_minion");
            zombie.method_5971();
            zombie.setTicksUntilDespawn(ZOMBIE_LIFETIME);

            sw.method_8649(zombie);

            // Add to owner's team
            String teamName = TeamHandler.getOrSetupPlayerTeam(player);
            // The minion joins the owner's scoreboard team under its scoreboard name. This happens
            // after it is added to the world.
            sw.method_8503().method_3845().method_1172(zombie.method_5820(), sw.method_8503().method_3845().method_1153(teamName));

            // Same length as the despawn countdown set above, measured from the current tick.
            long expireTick = sw.method_8510() + ZOMBIE_LIFETIME;
            myZombies.add(zombie.method_5667());
            ZOMBIE_EXPIRE.put(zombie.method_5667(), expireTick);
        }
        player.method_7353(class_2561.method_43469("message.weapontu.necro.summon", countToSummon), true);
    }

    public static boolean isSoulMinion(class_1309 entity) {
        // Both checks are needed: a CompanionEntity without the tag does not count.
        return entity instanceof CompanionEntity && entity.method_5752().contains("soul_minion");
    }

    /**
     * Every id that still resolves to a CompanionEntity in the player's current world is given the
     * target. Ids that do not resolve are skipped here, not pruned.
     */
    public static void onOwnerAttack(class_3222 player, class_1309 target) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        List<UUID> zombies = ZOMBIE_MAP.get(player.method_5667());
        if (zombies == null) return;
        for (UUID zid : zombies) {
            if (sw.method_14190(zid) instanceof CompanionEntity zombie) {
                zombie.method_5980(target);
            }
        }
    }

    /**
     * Same loop as onOwnerAttack, aiming the minions at whatever hurt the owner.
     */
    public static void onOwnerHurt(class_3222 player, class_1309 attacker) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        List<UUID> zombies = ZOMBIE_MAP.get(player.method_5667());
        if (zombies == null) return;
        for (UUID zid : zombies) {
            if (sw.method_14190(zid) instanceof CompanionEntity zombie) {
                zombie.method_5980(attacker);
            }
        }
    }

    /**
     * The steps run in a fixed order: due summon, then previews, then expiry. On the tick the
     * summon fires, the previews are already removed, so they are not drawn again. Example:
     * summon() at tick 1000 stores 1040, and doSummon runs on the first call at tick 1040 or
     * later.
     */
    public static void tickCleanup(class_3222 player) {
        if (!(player.method_37908() instanceof class_3218 sw)) return;
        long now = sw.method_8510();

        long[] data = SUMMON_QUEUE.get(player.method_5667());
        if (data != null && now >= data[0]) {
            SUMMON_QUEUE.remove(player.method_5667());
            doSummon(player, (int) data[1]);
            PREVIEW_POSITIONS.remove(player.method_5667());
        }

        List<class_243> positions = PREVIEW_POSITIONS.get(player.method_5667());
        if (positions != null) {
            for (class_243 pos : positions) {
                sw.method_14199(class_2398.field_38908, pos.field_1352, pos.field_1351 + 1.0, pos.field_1350, 1, 0, 0, 0, 0);
            }
            // While the previews show, a sound plays on every tick divisible by 10, so about four
            // times during the 40-tick wait.
            if (sw.method_8510() % 10 == 0) {
                sw.method_8396(null, player.method_24515(), class_3417.field_14624.comp_349(), class_3419.field_15248, 1.0f, 2.0f);
            }
        }

        List<UUID> zombies = ZOMBIE_MAP.get(player.method_5667());
        if (zombies == null) return;
        // An expired minion is discarded if it still exists and its expiry entry is dropped.
        // Otherwise an id stays in the list only while its entity can still be found in the
        // player's current world.
        zombies.removeIf(zid -> {
            class_1297 entity = sw.method_14190(zid);
            Long expire = ZOMBIE_EXPIRE.get(zid);
            if (expire != null && now >= expire) {
                if (entity != null) entity.method_31472();
                ZOMBIE_EXPIRE.remove(zid);
                return true;
            }
            if (entity == null) ZOMBIE_EXPIRE.remove(zid);
            return entity == null;
        });
    }
}
