/*
 * Builds an ice dungeon in two stages. place loads the ice_dungeon template, puts its bottom at a
 * fixed height with its 61-wide footprint centred on the anchor, removes one block at the top
 * centre, and then calls carvePit. carvePit digs from roof level up to the surface inside a wavy
 * circle whose random amplitudes and phases are drawn once per call, so every pit outline differs.
 * locateNearestDungeon is independent and returns null on any failure.
 */
package net.dallavio.weapontu.structure;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;

/**
 * Đặt template ice_dungeon quanh một điểm neo rồi khoét hố từ nóc dungeon lên mặt đất.
 */
public final class IceDungeonPlacer {

    private IceDungeonPlacer() {
    }

    public static final class_2960 TEMPLATE_ID =
            class_2960.method_60655("weapontu", "ice_dungeon");

    /** Độ cao đáy dungeon và kích thước ngang của template. */
    private static final int ORIGIN_Y = 6;
    private static final int SIZE_XZ = 61;
    /** Chiều cao dungeon (hố bắt đầu từ nóc), bán kính hố và độ lượn của biên. */
    private static final int DUNGEON_HEIGHT = 24;
    private static final double PIT_RADIUS = 16.5;
    private static final double PIT_WOBBLE = 3.0;

    /**
     * Đặt dungeon với tâm tại {@code anchor} rồi khoét hố phía trên.
     * @return true nếu NBT tồn tại và place OK.
     */
    public static boolean place(class_3218 world, class_2338 anchor) {
        Optional<class_3499> opt =
                world.method_14183().method_15094(TEMPLATE_ID);
        if (opt.isEmpty()) return false;

        // Half of 61 in integer division is 30, so the template spans anchor-30..anchor+30 on x
        // and z, with the anchor in its middle column. The Y value ignores the anchor and is
        // always ORIGIN_Y.
        class_2338 origin = new class_2338(
                anchor.method_10263() - (SIZE_XZ / 2), ORIGIN_Y, anchor.method_10260() - (SIZE_XZ / 2));
        class_3492 data = new class_3492()
                .method_15123(class_2470.field_11467)
                .method_15125(class_2415.field_11302)
                .method_15133(false);
        boolean placed = opt.get().method_15172(
                world, origin, origin, data, world.method_8409(), 2);
        // A failed placement returns before any removal or digging. The later offsets 30 and 23
        // are literals equal to SIZE_XZ / 2 and DUNGEON_HEIGHT - 1, so they must change along with
        // those constants.
        if (!placed) return false;

        // Xoá khối ở tâm lớp trên cùng của dungeon.
        world.method_8652(origin.method_10069(30, 23, 30),
                class_2246.field_10124.method_9564(),
                2);

        // Khoét hố từ nóc dungeon lên mặt đất.
        carvePit(world, anchor.method_10263(), anchor.method_10260(), origin.method_10264() + DUNGEON_HEIGHT);
        // The result reflects only the template placement, because carvePit reports nothing.
        return true;
    }

    /**
     * Khoét một hố quanh (cx, cz) từ bottomY lên tới mặt đất. Biên hố lượn sóng:
     * {@code radius(theta) = PIT_RADIUS + Σ amp[i] * sin(k[i]*theta + phase[i])},
     * với theta = atan2(dz, dx), biên độ và pha ngẫu nhiên.
     */
    public static void carvePit(class_3218 world, int cx, int cz, int bottomY) {
        class_5819 rnd = world.method_8409();
        // Each k sets how many times its term rises and falls around the circle; for example, k =
        // 3 gives three bulges.
        int[] k = {2, 3, 5, 7};
        double[] amp = new double[4];
        double[] phase = new double[4];
        for (int i = 0; i < 4; i++) {
            // Each amplitude is 0.5 to 1.0 times PIT_WOBBLE, divided by √k, so higher harmonics
            // bend the edge less. For k = 2 the amplitude falls between about 1.06 and 2.12. All
            // four together reach at most about 6.3, so the radius stays between roughly 10.2 and
            // 22.8.
            amp[i] = (0.5 + rnd.method_43058() * 0.5) * PIT_WOBBLE / Math.sqrt(k[i]);
            phase[i] = rnd.method_43058() * Math.PI * 2.0;
        }
        // ceil(16.5 + 3 + 2) = 22, so the scan covers a 45 by 45 square of columns around (cx,
        // cz).
        int reach = (int) Math.ceil(PIT_RADIUS + PIT_WOBBLE + 2.0);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = cx - reach; x <= cx + reach; x++) {
            for (int z = cz - reach; z <= cz + reach; z++) {
                double dx = x - cx, dz = z - cz;
                double theta = Math.atan2(dz, dx);
                double radius = PIT_RADIUS;
                for (int i = 0; i < 4; i++) {
                    radius += amp[i] * Math.sin(k[i] * theta + phase[i]);
                }
                if (Math.hypot(dx, dz) > radius) continue;
                // Each column is emptied from bottomY up to, but not including, the height
                // returned for field_13202. If that height is at or below bottomY, the column is
                // left untouched. When called from place, bottomY is 6 + 24 = 30.
                int topY = world.method_8624(class_2902.class_2903.field_13202, x, z);
                for (int y = bottomY; y < topY; y++) {
                    pos.method_10103(x, y, z);
                    world.method_8652(pos, class_2246.field_10124.method_9564(),
                            2);
                }
            }
        }
    }

    /** Tìm structure ice_pit_dungeon gần nhất (bán kính 100 chunk); null nếu không tìm thấy. */
    public static class_2338 locateNearestDungeon(class_3218 world, class_2338 pos) {
        try {
            // This lookup returns the registry itself rather than an Optional, so a failed lookup
            // reaches null only through the catch.
            class_2378<class_3195> registry =
                    world.method_30349().method_30530(class_7924.field_41246);
            Optional<class_6880.class_6883<class_3195>> entry =
                    registry.method_55841(
                            class_2960.method_60655("weapontu", "ice_pit_dungeon"));
            if (entry.isEmpty()) return null;
            // The search uses ice_pit_dungeon, which is not TEMPLATE_ID, the ice_dungeon template
            // that place loads.
            Pair<class_2338, class_6880<class_3195>> pair =
                    world.method_14178().method_12129().method_12103(
                            world, class_6885.method_40246(entry.get()), pos, 100, false);
            return pair == null ? null : pair.getFirst();
        } catch (Exception e) {
            return null;
        }
    }
}
