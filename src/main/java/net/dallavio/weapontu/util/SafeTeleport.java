/*
 * Tries up to 15 random spots around the target and teleports the mob to the first one that passes
 * every check, returning whether it moved. A spot is accepted only when at least one horizontal
 * offset is 2 or more, the block under it passes method_26212, the mob's widened box passes
 * method_8587, and no block inside that box fails the fluid and block checks.
 */
package net.dallavio.weapontu.util;

import java.util.EnumSet;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2709;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3612;

public class SafeTeleport {
    public static boolean teleportNearTarget(class_1308 mob, class_3218 serverWorld, class_1309 target, int minDist, int maxDist) {
        class_2338 targetPos = target.method_24515();
        for(int attempt = 0; attempt < 15; ++attempt) {
            // X and Z offsets span minus minDist to plus minDist, while the Y offset uses maxDist;
            // with minDist 3, the bound is 7, and subtracting 3 centres the range on zero.
            int offsetX = serverWorld.method_8409().method_43048(minDist * 2 + 1) - minDist;
            int offsetY = serverWorld.method_8409().method_43048(maxDist * 2 + 1) - maxDist;
            int offsetZ = serverWorld.method_8409().method_43048(minDist * 2 + 1) - minDist;
            if (Math.abs(offsetX) >= 2 || Math.abs(offsetZ) >= 2) {
                class_2338 checkPos = targetPos.method_10069(offsetX, offsetY, offsetZ);
                if (serverWorld.method_8320(checkPos.method_10074()).method_26212(serverWorld, checkPos.method_10074())) {
                    double destX = (double)checkPos.method_10263() + 0.5D;
                    double destY = (double)checkPos.method_10264();
                    double destZ = (double)checkPos.method_10260() + 0.5D;
                    // The box is widened by 0.1 on X and Z only, so spots with tight side
                    // clearance fail the next test.
                    class_238 mobBox = mob.method_18377(mob.method_18376()).method_30231(destX, destY, destZ).method_1009(0.1D, (double)0.0F, 0.1D);
                    if (serverWorld.method_8587(mob, mobBox)) {
                        boolean safe = true;
                        
                        // Bỏ qua vị trí có dung nham hoặc lửa trong hộp va chạm
                        for(class_2338 boxCheck : class_2338.method_10094(class_3532.method_15357(mobBox.field_1323), class_3532.method_15357(mobBox.field_1322), class_3532.method_15357(mobBox.field_1321), class_3532.method_15384(mobBox.field_1320) - 1, class_3532.method_15384(mobBox.field_1325) - 1, class_3532.method_15384(mobBox.field_1324) - 1)) {
                            class_2680 boxState = serverWorld.method_8320(boxCheck);
                            if (boxState.method_26227().method_39360(class_3612.field_15908) || boxState.method_26227().method_39360(class_3612.field_15907) || boxState.method_26204() == class_2246.field_10036) {
                                safe = false;
                                break;
                            }
                        }

                        if (safe) {
                            // The empty flag set and the mob's current method_36454 and
                            // method_36455 values keep its facing across the teleport.
                            mob.method_48105(serverWorld, destX, destY, destZ, EnumSet.noneOf(class_2709.class), mob.method_36454(), mob.method_36455());
                            // method_5942 may return null, so it is checked before method_6340 is
                            // called.
                            if (mob.method_5942() != null) {
                                mob.method_5942().method_6340();
                            }

                            return true;
                        }
                    }
                }
            }
        }

        // Reached only after all 15 attempts fail; the mob has not moved.
        return false;
    }
}
