/*
 * Grants a player a short damage shield: use() arms three block charges and an expiry tick per
 * player UUID, onHit() spends one charge per incoming hit and reports whether the damage should be
 * cancelled, and tick() runs every server tick to expire unused shields and draw particles around
 * active holders. The two static maps are shared state keyed by the same UUID and are kept in
 * step: both are written together on activation and both are cleared when the last charge is spent
 * or the expiry tick passes. Because they are ConcurrentHashMaps, tick() can remove entries while
 * iterating the key set.
 */
package net.dallavio.weapontu.handler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponKind;
import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class ExcaliburHandler {

    /**
     * Remaining blocks per UUID; onHit() treats an entry with a positive count as an active shield
     * and never consults the expiry map.
     */
    public static final Map<UUID, Integer> IMMUNITY_CHARGES = new ConcurrentHashMap<>();
    /**
     * Absolute tick at which the shield lapses; tick() iterates only this map, so it alone drives
     * the time-based cleanup of both maps.
     */
    public static final Map<UUID, Long> IMMUNITY_EXPIRATION = new ConcurrentHashMap<>();

    private ExcaliburHandler() {}

    /**
     * Kích hoạt Excalibur: Cấp phép 3 lần miễn sát thương trong 10 giây.
     */
    public static void use(class_3222 player, long now) {
        // Returns silently while on cooldown, leaving any shield already armed untouched.
        if (WeaponTuState.isOnCooldown(player, WeaponKind.EXCALIBUR, now)) {
            return;
        }

        // Đặt số lần miễn nhiễm = 3
        IMMUNITY_CHARGES.put(player.method_5667(), 3);
        // Đặt thời gian hết hạn sau 10 giây (200 ticks)
        IMMUNITY_EXPIRATION.put(player.method_5667(), now + 200L);
        // The cooldown starts at activation, so it runs alongside the 200-tick shield window
        // rather than after it.
        WeaponTuState.setCooldown(player.method_5667(), WeaponKind.EXCALIBUR, now);

        class_3218 sw = player.method_51469();
        // Phát âm thanh kích hoạt
        sw.method_8396(null, player.method_24515(), class_3417.field_14703, class_3419.field_15248, 1.0f, 1.5f);
        sw.method_8396(null, player.method_24515(), class_3417.field_15127, class_3419.field_15248, 0.5f, 2.0f);

        player.method_7353(class_2561.method_43471("message.weapontu.excaliburhandler.48"), true);
    }

    /**
     * Cập nhật trạng thái khiên mỗi server tick.
     */
    public static void tick(MinecraftServer server) {
        long now = server.method_3780();

        // Removing entries inside this loop is allowed because the concurrent map's iterators are
        // weakly consistent, not fail-fast.
        for (UUID uid : IMMUNITY_EXPIRATION.keySet()) {
            // Example: armed at tick 1000 gives expiry 1200, so at now = 1200 the shield lapses
            // even with charges left.
            if (now >= IMMUNITY_EXPIRATION.get(uid)) {
                IMMUNITY_EXPIRATION.remove(uid);
                // The lapse sound plays only when a charge entry was actually removed here.
                if (IMMUNITY_CHARGES.remove(uid) != null) {
                    class_3222 player = server.method_3760().method_14602(uid);
                    if (player != null) {
                        player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15239, class_3419.field_15248, 1.0f, 0.8f);
                    }
                }
            } else {
                // Đang có sự bảo vệ: Tạo hiệu ứng hạt phát ra từ cơ thể người chơi
                class_3222 player = server.method_3760().method_14602(uid);
                if (player != null && player.method_5805()) {
                    // Particles spawn every fourth tick, two per burst, spread within ±0.4
                    // horizontally and 0 to 1.5 upward from the player.
                    if (now % 4 == 0) {
                        for (int i = 0; i < 2; i++) {
                            double px = player.method_23317() + (Math.random() - 0.5) * 0.8;
                            double py = player.method_23318() + Math.random() * 1.5;
                            double pz = player.method_23321() + (Math.random() - 0.5) * 0.8;
                            player.method_51469().method_14199(class_2398.field_11220, px, py, pz, 0, 0.0, -0.05, 0.0, 1.0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Xử lý khi người chơi nhận sát thương. Trả về 'true' nếu hủy sát thương, tự giảm số lần miễn sát.
     */
    public static boolean onHit(class_3222 player) {
        UUID uid = player.method_5667();
        Integer charges = IMMUNITY_CHARGES.get(uid);

        // A missing or non-positive count means no shield, so the method falls through and returns
        // false.
        if (charges != null && charges > 0) {
            int newCharges = charges - 1;

            class_3218 sw = player.method_51469();
            
            // Phát âm thanh chặn đòn
            sw.method_8396(null, player.method_24515(), class_3417.field_14670, class_3419.field_15248, 1.0f, 1.0f);
            
            // Bắn ra hạt bao bọc quanh người
            sw.method_14199(class_2398.field_11208, player.method_23317(), player.method_23318() + 1.0, player.method_23321(), 50, 0.3, 0.5, 0.3, 0.0);

            // Example: starting at 3, the first hit leaves 2 and the second leaves 1, each with a
            // message carrying the count; the third reaches 0, which clears both maps and ends the
            // shield before its expiry.
            if (newCharges > 0) {
                IMMUNITY_CHARGES.put(uid, newCharges);
                player.method_7353(class_2561.method_43469("message.weapontu.excalibur.blocked", newCharges), true);
            } else {
                IMMUNITY_CHARGES.remove(uid);
                IMMUNITY_EXPIRATION.remove(uid);
                sw.method_8396(null, player.method_24515(), class_3417.field_15239, class_3419.field_15248, 1.0f, 0.8f);
                player.method_7353(class_2561.method_43471("message.weapontu.excalibur.blocked_last"), true);
            }

            return true; // Hủy sát thương thành công
        }

        return false; // Không có khiên hoặc hết lượt, cho phép sát thương xảy ra
    }
}
