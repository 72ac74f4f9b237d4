/*
 * Marks living targets when the owner hits them and later detonates every mark at once. onHit
 * records the target's UUID in the static MARK_MAP and plays a marker sound and particles. use
 * walks the whole map. Each marked entity that is still alive gets a zero-power explosion effect
 * plus separate damage, and the map is then emptied. The map is shared by all callers, so use
 * detonates marks no matter which player made them. Only the player passed to use receives the
 * messages and is passed along with the damage.
 */
package net.dallavio.weapontu.handler;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.dallavio.weapontu.WeaponTuState;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class ExplosionHandler {

    /**
     * Keyed by target UUID, with the hit time plus MARK_DELAY as the value. Hitting the same
     * target again overwrites its entry, so a target holds at most one mark.
     */
    private static final Map<UUID, Long> MARK_MAP = new ConcurrentHashMap<>();
    private static final int MARK_DELAY = 20;

    private ExplosionHandler() {}

    public static void onHit(class_3222 player, class_1309 target, long now) {
        UUID tid = target.method_5667();
        MARK_MAP.put(tid, now + MARK_DELAY);

        // Đánh dấu hiệu ứng mục tiêu
        if (player.method_37908() instanceof class_3218 sw) {
            sw.method_8396(null, target.method_24515(), class_3417.field_15079, 
                class_3419.field_15248, 1.0F, 1.5F);
            // Hạt để thể hiện mục tiêu bị đánh dấu
            sw.method_14199(class_2398.field_11240, target.method_23317(), target.method_23318() + 1.0, 
                target.method_23321(), 5, 0.2, 0.2, 0.2, 0.0);
        }

        player.method_7353(class_2561.method_43471("message.weapontu.explosionhandler.56"), true);
    }

    public static boolean use(class_3222 player, long now) {
        if (player.method_37908() instanceof class_3218 sw) {
            boolean exploded = false;

            // Kích nổ tất cả các phát nổ đang đợi
            Iterator<Map.Entry<UUID, Long>> it = MARK_MAP.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Long> entry = it.next();

                UUID tid = entry.getKey();
                class_1297 entity = sw.method_14190(tid);
                // Entities that cannot be found in this world by UUID, or are no longer alive, are
                // skipped but are still removed below.
                if (entity instanceof class_1309 target && target.method_5805()) {
                    // Vụ nổ ảo (sức nổ 0) chỉ để tạo hiệu ứng, sát thương được gây riêng bên dưới
                    sw.method_8537(player, target.method_23317(), target.method_23318(), target.method_23321(),
                        0.0f, false, class_1937.class_7867.field_40888);
                    
                    // Hiệu ứng âm thanh
                    sw.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(), 
                        class_3417.field_15152.comp_349(), class_3419.field_15248, 2.0F, 1.0F);

                    // Gây sát thương theo loại thực thể
                    float explosionDamage = target instanceof class_1657 ? 20f : 50f;
                    // Players take 20 and every other living entity takes 50.
                    // WeaponTuState.damageWithNotify applies the damage and also receives the
                    // player.
                    WeaponTuState.damageWithNotify(target, sw.method_48963().method_48819(player, player), explosionDamage, player);
                    
                    // Truyền hạt
                    sw.method_14199(class_2398.field_11221, target.method_23317(), target.method_23318() + 1.0, 
                        target.method_23321(), 3, 0.5, 0.5, 0.5, 0.0);
                    sw.method_14199(class_2398.field_11236, target.method_23317(), target.method_23318() + 1.0, 
                        target.method_23321(), 30, 1.0, 1.0, 1.0, 0.2);
                    
                    exploded = true;
                }
                // Runs for every entry, found or not, so each use consumes all marks. A later use
                // with no new hits shows message 58 and returns false.
                it.remove();
            }
            
            // Nếu có được kích nổ, in thông báo rõ ràng:
            if (exploded) {
                player.method_7353(class_2561.method_43471("message.weapontu.explosionhandler.57"), true);
            } else {
                player.method_7353(class_2561.method_43471("message.weapontu.explosionhandler.58"), true);
            }
            // True only when at least one marked entity was alive and took the detonation.
            return exploded;
        }
        return false;
    }
}
