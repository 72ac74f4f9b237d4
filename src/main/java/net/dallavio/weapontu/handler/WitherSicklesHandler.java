/*
 * Keeps per-player wither sickle state in concurrent maps keyed by UUID. tickDualWield runs per
 * player: while a real sickle is in the main hand it saves the off-hand stack and puts a tagged
 * copy of the sickle there, otherwise it calls restoreOffhandSafe to put the saved stack back and
 * purge tagged copies. onHit counts consecutive hits, sets a separate melee cooldown every second
 * hit and may apply wither. isFakeSickle and createFakeSickle mark copies with a boolean
 * custom-data key so they can be told apart from the real item.
 */
package net.dallavio.weapontu.handler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.ModItems;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class WitherSicklesHandler {


    // ───── Player state ──────────────────────────
    // UUID → ItemStack thật trong tay phụ trước khi auto-dual-wield
    public static final Map<UUID, class_1799> STORED_OFFHAND = new ConcurrentHashMap<>();
    // UUID → tick hết melee cooldown riêng
    public static final Map<UUID, Long>      MELEE_CD_EXPIRE = new ConcurrentHashMap<>();

    /**
     * Combo count per player, removed when 10 or more ticks pass between hits and whenever
     * restoreOffhandSafe runs.
     */
    private static final Map<UUID, Integer> HIT_COUNTER = new ConcurrentHashMap<>();
    private static final Map<UUID, Long>    LAST_HIT_TICK = new ConcurrentHashMap<>();

    private static final long   COMBO_RESET_TICKS = 10L;
    private static final double WITHER_CHANCE     = 0.20;
    private static final int    WITHER_DURATION   = 60;
    private static final int    WITHER_LEVEL      = 1;
    private static final int    MELEE_CD_TICKS    = 13;

    /**
     * True only while now is strictly before the stored expiry: with expiry 118, tick 117 is on
     * cooldown and tick 118 is not. A player with no entry is never on cooldown.
     */
    public static boolean isOnMeleeCooldown(UUID uid, long now) {
        Long expire = MELEE_CD_EXPIRE.get(uid);
        return expire != null && now < expire;
    }

    // ───── onHit — tăng combo, Wither, APS ─────────────────────────────────────
    public static void onHit(class_3222 player, class_1309 target) {
        UUID uid = player.method_5667();
        long now = player.method_51469().method_8503().method_3780();

        // Trace with hits at ticks 100, 105 and 120: the first finds no last hit and counts 1, the
        // second comes 5 ticks later and counts 2, and the third comes 15 ticks later, at least
        // 10, so the counter is dropped and restarts at 1.
        Long lastHit = LAST_HIT_TICK.get(uid);
        if (lastHit != null && (now - lastHit) >= COMBO_RESET_TICKS)
            HIT_COUNTER.remove(uid);
        LAST_HIT_TICK.put(uid, now);

        // merge starts a missing counter at 1 and otherwise adds 1, so hitCount includes this hit.
        int hitCount = HIT_COUNTER.merge(uid, 1, Integer::sum);

        // Only even counts get here: hit 2 at tick 105 sets the melee cooldown expiry to 118.
        if (hitCount % 2 == 0) {
            // Giảm APS melee: set riêng thời điểm hết cooldown
            MELEE_CD_EXPIRE.put(uid, now + MELEE_CD_TICKS);

            // Reset tick animation trên sickle trong tay phụ — buộc client replay
            class_1799 offHandItem = player.method_6079();
            if (offHandItem.method_31574(ModItems.WITHER_SICKLES)) {
                // AnimTick is added to a copy of the existing custom data, so the
                // WeaponTu_FakeSickle marker stays. Any exception while parsing or writing the
                // AnimTick data is swallowed, so the method_7623 call below still runs.
                try {
                    class_2487 nbt = offHandItem.method_57825(class_9334.field_49628, class_9279.field_49302).method_57463().method_10553();
                    nbt.method_10566("AnimTick", class_2512.method_32260("{AnimTick:" + now + "b}").method_10580("AnimTick"));
                    offHandItem.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
                } catch (Exception ignored) {
                }
                player.field_7498.method_7623();
            }

            // Hiệu ứng mỗi 2 đòn
            player.method_51469().method_14199(
                    class_2398.field_11227,
                    target.method_23317(), target.method_23323(0.5), target.method_23321(),
                    2, 0.2, 0.2, 0.2, 0.0);

        }

        // Wither: 20% chance
        if (Math.random() < WITHER_CHANCE) {
            // Math.random below 0.20 gives a one-in-five chance on every hit, whatever the combo
            // count; the effect lasts 60 ticks at amplifier 1.
            target.method_6092(new class_1293(
                    class_1294.field_5920, WITHER_DURATION, WITHER_LEVEL, false, true, true));
            player.method_51469().method_8396(null,
                    class_2338.method_49638(target.method_19538()),
                    class_3417.field_14588, class_3419.field_15248, 0.8f, 1.0f);

        }
    }

    // ───── tickDualWield — auto dual wield + quản lý tag fake ──────────────────
    public static void tickDualWield(class_3222 player) {
        class_1799 mainStack = player.method_6047();
        class_1799 offStack  = player.method_6079();

        // A tagged copy in the main hand does not count as real, so only stacks without the key
        // can start the dual wield.
        boolean mainIsReal = mainStack.method_31574(ModItems.WITHER_SICKLES) && !isFakeSickle(mainStack);
        boolean offIsFake  = isFakeSickle(offStack);

        if (mainIsReal) {
            // When the off hand already holds a tagged copy, nothing is saved or replaced, so
            // repeated ticks keep the stack saved first.
            if (!offIsFake) {
                // Lưu ItemStack thật trước khi ghi đè
                UUID uid = player.method_5667();
                class_1799 currentStored = STORED_OFFHAND.get(uid);
                class_1799 displaced = class_1799.field_8037;
                // The saved stack is replaced when it is absent, empty or itself tagged, or when a
                // new item sits in the off hand; a replaced real stack goes back to the inventory.
                if (currentStored == null || currentStored.method_7960() || isFakeSickle(currentStored)) {
                    // Lưu stack thật — nếu tay phụ cũng là sickle thật thì clone nó,
                    // nếu là item khác thì clone trực tiếp
                    if (!isFakeSickle(offStack)) {
                        STORED_OFFHAND.put(uid, offStack.method_7972());
                    } else {
                        STORED_OFFHAND.put(uid, class_1799.field_8037);
                    }
                } else if (!offStack.method_7960()) {
                    displaced = currentStored;
                    STORED_OFFHAND.put(uid, offStack.method_7972());
                }
                player.method_31548().field_7544.set(0, createFakeSickle(mainStack));
                if (!displaced.method_7960() && !player.method_31548().method_7394(displaced)) {
                    player.method_7328(displaced, false);
                }
                player.field_7498.method_7623();


            }

        } else {
            // Main không phải sickle thật:
            // 1. Restore offhand thật nếu fake sickle đang ở đó
            restoreOffhandSafe(player);
        }

        // Xóa rác
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            // While a real sickle is held, index 40 is left alone so the copy placed above
            // survives; tagged copies at every other index are cleared.
            if (mainIsReal && i == 40) continue;
            class_1799 stack = player.method_31548().method_5438(i);
            if (isFakeSickle(stack)) {
                player.method_31548().method_5447(i, class_1799.field_8037);
            }
        }
    }

    // ───── restoreOffhandSafe — thủ tục chống mất item ──────────────────────────
    public static void restoreOffhandSafe(class_3222 player) {
        UUID uid = player.method_5667();
        
        // 1. Lấy item thật đã lưu
        class_1799 stored = STORED_OFFHAND.remove(uid);
        // A missing or tagged saved stack becomes empty, so a tagged copy is never put back.
        if (stored == null || isFakeSickle(stored)) {
            stored = class_1799.field_8037;
        }

        // 2. Vét sạch MỌI cái fake sickle đang lẩn trốn trong túi
        int fakeSickleSlot = -1;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            // Index 40 is skipped here; the off-hand check and the final sweep below deal with it.
            if (i == 40) continue; 
            if (isFakeSickle(player.method_31548().method_5438(i))) {
                player.method_31548().method_5447(i, class_1799.field_8037);
            }
        }

        // 3. Khôi phục thẳng vào tay phụ
        class_1799 offStack = player.method_6079();
        boolean offIsFake  = isFakeSickle(offStack);

        // A tagged copy in the off hand is replaced by the saved stack, even when that stack is
        // empty.
        if (offIsFake) {
            player.method_31548().field_7544.set(0, stored);
            player.field_7498.method_7623();

        } else if (!stored.method_7960()) {
            if (offStack.method_7960()) {
                player.method_31548().field_7544.set(0, stored);
            } else if (!class_1799.method_7973(offStack, stored) && !player.method_31548().method_7394(stored)) {
                player.method_7328(stored, false);
            }
            player.field_7498.method_7623();

        }
        // 4. Quét sạch fake sickle còn sót lại
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (isFakeSickle(stack)) {
                player.method_31548().method_5447(i, class_1799.field_8037);
            }
        }
        
        // 5. Xóa dấu vết bộ đếm đòn đánh để tránh rò rỉ ram
        HIT_COUNTER.remove(uid);
        // tickDualWield calls this on every tick without a real sickle in the main hand, so the
        // combo counter, last hit tick and melee cooldown are cleared as soon as the sickle leaves
        // the main hand.
        LAST_HIT_TICK.remove(uid);
        MELEE_CD_EXPIRE.remove(uid);
    }

    // ───── Fake sickle helpers ───────────────────────────────────────────────────────────────────
    public static boolean isFakeSickle(class_1799 stack) {
        // Only wither sickles can be tagged, so any other item returns false. A stack without
        // custom data is read as the default field_49302 component.
        if (!stack.method_31574(ModItems.WITHER_SICKLES)) return false;
        class_9279 customData = stack.method_57825(
                class_9334.field_49628,
                class_9279.field_49302
        );
        return customData.method_57450("WeaponTu_FakeSickle");
    }

    public static class_1799 createFakeSickle(class_1799 realSickle) {
        class_1799 fakeSickle = realSickle.method_7972();
        class_9279 customData = fakeSickle.method_57825(
                class_9334.field_49628,
                class_9279.field_49302
        );
        // The key is set on the compound returned by method_10553 and written back to fakeSickle
        // as a new component; it is the same key isFakeSickle checks.
        class_2487 nbt = customData.method_57463().method_10553();
        nbt.method_10556("WeaponTu_FakeSickle", true);
        fakeSickle.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return fakeSickle;
    }
}
