/*
 * Places saved structure templates centred on a foot position, then opens headroom above top-half
 * stairs inside the placed box. placeStructure loads the template, derives a corner origin from
 * the template size, places it with fixed settings and, only on success, runs
 * clearStairObstructions over that same box. locateNearest works separately: it searches for the
 * nearest generated structure of an id and turns every failure into null.
 */
package net.dallavio.weapontu.structure;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2760;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;

public final class CustomStructurePlacer {

    private CustomStructurePlacer() {
    }

    /**
     * These are ids callers can pass in. placeStructure returns false for any id whose template
     * cannot be loaded.
     */
    public static final class_2960 BASTION_FORTRESS_ID =
            class_2960.method_60655("weapontu", "bastion_fortress");

    public static final class_2960 MUSHROOM_OASIS_HOUSE_ID =
            class_2960.method_60655("weapontu", "mushroom_oasis_house");

    public static final class_2960 UNDERWATER_RUIN_ID =
            class_2960.method_60655("weapontu", "underwater_ruin");

    public static final class_2960 SPAWNER_HOUSE_ID =
            class_2960.method_60655("weapontu", "spawner_house");

    public static final class_2960 DAO_BAY_CO_TICH_ID =
            class_2960.method_60655("weapontu", "dao_bay_co_tich");

    public static final class_2960 LAU_DAI_3_TANG_ID =
            class_2960.method_60655("weapontu", "lau_dai_3_tang");

    public static final class_2960 LONG_SPAWN_OUTDOOR_ID =
            class_2960.method_60655("weapontu", "long_spawn_outdoor");

    public static final class_2960 NHACAY_KHONG_LO_ID =
            class_2960.method_60655("weapontu", "nhacay_khong_lo");

    public static final class_2960 NHA_AN_TOAN_2_TANG_HAM_ID =
            class_2960.method_60655("weapontu", "nha_an_toan_2_tang_ham");

    public static final class_2960 RUINED_TEMPLE_CRYPT_ID =
            class_2960.method_60655("weapontu", "ruined_temple_crypt");

    public static final class_2960 SEA_LIGHTHOUSE_ID =
            class_2960.method_60655("weapontu", "sea_lighthouse");

    /**
     * centerFeet sets the Y of the template's bottom layer. The result is false when no template
     * exists, and otherwise is whatever method_15172 reports.
     */
    public static boolean placeStructure(class_3218 world, class_2960 id, class_2338 centerFeet) {
        Optional<class_3499> opt =
                world.method_14183().method_15094(id);

        if (opt.isEmpty()) {
            return false;
        }

        class_3499 template = opt.get();

        class_2382 size = template.method_15160();

        // Centres the box horizontally using integer halves of the size. Example: size x = 15 and
        // centerFeet x = 100 give origin x = 93, so the template spans 93..107 with 100 in the
        // middle. An even size such as 16 gives 92..107, which leaves centerFeet on the +x side of
        // the true middle.
        class_2338 origin = new class_2338(
                centerFeet.method_10263() - size.method_10263() / 2,
                centerFeet.method_10264(),
                centerFeet.method_10260() - size.method_10260() / 2
        );

        // The same fixed settings are used for every template. clearStairObstructions later scans
        // from origin along size's x and z, so any change here must keep that box matching the
        // placed blocks.
        class_3492 data = new class_3492()
                .method_15123(class_2470.field_11467)
                .method_15125(class_2415.field_11302)
                .method_15133(false);

        boolean placed = template.method_15172(
                world,
                origin,
                origin,
                data,
                world.method_8409(),
                2
        );

        // Clearing runs only after a successful placement, so nothing is edited when no template
        // was placed.
        if (placed) {
            clearStairObstructions(world, origin, size);
        }

        return placed;
    }

    /**
     * Scans every cell from origin to origin+size-1 and treats each class_2510 block whose
     * field_11572 is field_12617 as a stair to free. Clearing can reach outside the box: up to
     * three blocks above the top layer, and one block beyond the x/z edges when checking
     * neighbours.
     */
    public static void clearStairObstructions(class_3218 world, class_2338 origin, class_2382 size) {
        class_2338.class_2339 mPos = new class_2338.class_2339();
        class_2338.class_2339 neighborPos = new class_2338.class_2339();
        // Layers are scanned from the bottom up. Clearing above a lower stair can replace a stair
        // one or two layers higher before the loop reaches it, and that stair then triggers
        // nothing.
        for (int y = 0; y < size.method_10264(); ++y) {
            for (int x = 0; x < size.method_10263(); ++x) {
                for (int z = 0; z < size.method_10260(); ++z) {
                    mPos.method_10103(origin.method_10263() + x, origin.method_10264() + y, origin.method_10260() + z);
                    class_2680 state = world.method_8320(mPos);
                    if (state.method_26204() instanceof class_2510 && state.method_28498(class_2510.field_11572)
                            && state.method_11654(class_2510.field_11572) == class_2760.field_12617) {
                        // Detect top stairs; clear two blocks above to ensure access
                        class_2338 up1 = mPos.method_10084();
                        class_2338 up2 = mPos.method_10086(2);
                        if (!world.method_8320(up1).method_26215()) world.method_8652(up1, class_2246.field_10124.method_9564(), 2);
                        if (!world.method_8320(up2).method_26215()) world.method_8652(up2, class_2246.field_10124.method_9564(), 2);
                        // Where a horizontal neighbour one block up is also a stair, clear space above both
                        for (class_2350 dir : class_2350.class_2353.field_11062) {
                            neighborPos.method_10103(mPos.method_10263() + dir.method_10148(), mPos.method_10264() + 1, mPos.method_10260() + dir.method_10165());
                            class_2680 nextState = world.method_8320(neighborPos);
                            // Here any class_2510 counts, whatever its field_11572 value, unlike
                            // the outer check.
                            if (!(nextState.method_26204() instanceof class_2510)) continue;
                            // up3 depends only on the stair, not on dir, so it is the same block
                            // for every matching direction.
                            class_2338 up3 = mPos.method_10086(3);
                            if (!world.method_8320(up3).method_26215()) world.method_8652(up3, class_2246.field_10124.method_9564(), 2);
                            class_2338 nextUp1 = neighborPos.method_10084();
                            class_2338 nextUp2 = neighborPos.method_10086(2);
                            if (!world.method_8320(nextUp1).method_26215()) world.method_8652(nextUp1, class_2246.field_10124.method_9564(), 2);
                            if (!world.method_8320(nextUp2).method_26215()) world.method_8652(nextUp2, class_2246.field_10124.method_9564(), 2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first element of the pair found by the method_12103 search around pos with
     * radius 100. Returns null when the registry, the entry or a result is missing.
     */
    public static class_2338 locateNearest(class_3218 world, class_2960 structureId, class_2338 pos) {
        try {
            Optional<class_2378<class_3195>> optReg =
                    world.method_30349().method_33310(class_7924.field_41246);

            if (optReg.isEmpty()) return null;

            Optional<class_6880.class_6883<class_3195>> entry =
                    optReg.get().method_55841(structureId);

            if (entry.isEmpty()) return null;

            Pair<class_2338, class_6880<class_3195>> pair =
                    world.method_14178().method_12129().method_12103(
                            world,
                            class_6885.method_40246(entry.get()),
                            pos,
                            100,
                            false
                    );

            return pair == null ? null : pair.getFirst();
        } catch (Exception e) {
            return null;
        }
    }
}
