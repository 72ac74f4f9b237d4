/*
 * Finds a nearby standing spot for a mob and moves it there. tryTeleportToOwner samples up to 20
 * random offsets around the owner. When the owner is airborne, it searches straight down from the
 * owner's height using findSafeSurfaceBelow. Otherwise it also picks a random vertical offset,
 * then either accepts that spot or searches down from one block above it. A spot is used only if
 * its block holds no fluid or excluded block, the mob's box passes the collision check, and every
 * block that box touches avoids fluid and four excluded blocks.
 */
package net.dallavio.weapontu.util;

public class TeleportUtil {
    /**
     * Walks down one block at a time from startY to the world's minimum height. The walk returns
     * null at the first block that holds fluid, is a class_2404 or is one of two excluded blocks.
     * The first block that passes either support check decides the result: null if it is one of
     * six excluded blocks or if the block above it holds fluid or either excluded block, and
     * otherwise the position above it. Other blocks, such as empty ones, let the walk continue,
     * and reaching the bottom returns null.
     */
    public static net.minecraft.class_2338 findSafeSurfaceBelow(net.minecraft.class_3218 world, int x, int startY, int z) {
        int minHeight = world.method_31607();
        net.minecraft.class_2338.class_2339 mutablePos = new net.minecraft.class_2338.class_2339(x, startY, z);
        while (mutablePos.method_10264() >= minHeight) {
            net.minecraft.class_2680 state = world.method_8320(mutablePos);
            net.minecraft.class_3610 fluidState = state.method_26227();
            if (fluidState.method_15769() && !(state.method_26204() instanceof net.minecraft.class_2404) && !state.method_27852(net.minecraft.class_2246.field_10164) && !state.method_27852(net.minecraft.class_2246.field_10382)) {
                if (state.method_26206(world, mutablePos, net.minecraft.class_2350.field_11036) || state.method_26212(world, mutablePos)) {
                    if (state.method_27852(net.minecraft.class_2246.field_10092) || state.method_27852(net.minecraft.class_2246.field_10029) ||
                        state.method_27852(net.minecraft.class_2246.field_17350) || state.method_27852(net.minecraft.class_2246.field_23860) ||
                        state.method_27852(net.minecraft.class_2246.field_10036) || state.method_27852(net.minecraft.class_2246.field_22089)) {
                        return null;
                    }
                    net.minecraft.class_2338 playerPos = mutablePos.method_10084();
                    net.minecraft.class_2680 aboveState = world.method_8320(playerPos);
                    if (aboveState.method_26227().method_15769() && 
                        !aboveState.method_27852(net.minecraft.class_2246.field_10164) && 
                        !aboveState.method_27852(net.minecraft.class_2246.field_10382)) {
                        return playerPos.method_10062();
                    }
                    return null;
                }
            } else {
                return null;
            }
            mutablePos.method_10098(net.minecraft.class_2350.field_11033);
        }
        return null;
    }

    public static boolean tryTeleportToOwner(net.minecraft.class_1308 mob, net.minecraft.class_3218 world, net.minecraft.class_1309 owner, int horizontalRange, int verticalRange) {
        net.minecraft.class_2338 ownerPos = owner.method_24515();
        // The owner counts as airborne when it is not on the ground or when the block under it
        // passes method_26215; this picks the downward-search strategy below.
        boolean isOwnerFlyingOrInAir = !owner.method_24828() || world.method_8320(ownerPos.method_10074()).method_26215();

        for (int i = 0; i < 20; i++) {
            // The offset is uniform in [-horizontalRange, horizontalRange]. For example, a range
            // of 3 gives method_43048(7) - 3, so -3..3. With a range of 0 or 1 every offset has
            // magnitude under 2, so a grounded owner skips all 20 attempts.
            int dx = world.method_8409().method_43048(horizontalRange * 2 + 1) - horizontalRange;
            int dz = world.method_8409().method_43048(horizontalRange * 2 + 1) - horizontalRange;

            // On the ground, avoid landing right next to the owner
            if (!isOwnerFlyingOrInAir && Math.abs(dx) < 2 && Math.abs(dz) < 2) continue;

            net.minecraft.class_2338 targetPos;
            if (isOwnerFlyingOrInAir) {
                // The search starts at the owner's own Y, so the owner's block is the first one
                // checked.
                targetPos = findSafeSurfaceBelow(world, ownerPos.method_10263() + dx, ownerPos.method_10264(), ownerPos.method_10260() + dz);
                if (targetPos == null) continue;
            } else {
                // Sampled the same way as dx, using verticalRange.
                int dy = world.method_8409().method_43048(verticalRange * 2 + 1) - verticalRange;
                net.minecraft.class_2338 candidatePos = ownerPos.method_10069(dx, dy, dz);
                net.minecraft.class_2680 groundState = world.method_8320(candidatePos.method_10074());
                net.minecraft.class_3610 groundFluid = groundState.method_26227();
                // The candidate is used as is only when the block under it holds no fluid, is not
                // one of the two excluded blocks and gives support.
                if (groundFluid.method_15769() && !groundState.method_27852(net.minecraft.class_2246.field_10164) && !groundState.method_27852(net.minecraft.class_2246.field_10382)) {
                    if (groundState.method_26206(world, candidatePos.method_10074(), net.minecraft.class_2350.field_11036) || groundState.method_26212(world, candidatePos.method_10074())) {
                        targetPos = candidatePos;
                    } else {
                        // Starting one block above the candidate lets the candidate's own block
                        // act as the floor when it is solid.
                        targetPos = findSafeSurfaceBelow(world, candidatePos.method_10263(), candidatePos.method_10264() + 1, candidatePos.method_10260());
                        if (targetPos == null) continue;
                    }
                } else {
                    // Here the block under the candidate holds fluid or an excluded block, and the
                    // search returns null on reaching it. It can only succeed if candidate+1 or
                    // the candidate itself gives support.
                    targetPos = findSafeSurfaceBelow(world, candidatePos.method_10263(), candidatePos.method_10264() + 1, candidatePos.method_10260());
                    if (targetPos == null) continue;
                }
            }

            // The destination block itself is rechecked, because the direct-acceptance branch
            // never looked at it.
            net.minecraft.class_2680 inBlock = world.method_8320(targetPos);
            if (!inBlock.method_26227().method_15769() || inBlock.method_27852(net.minecraft.class_2246.field_10164) || inBlock.method_27852(net.minecraft.class_2246.field_10382)) continue;

            // The mob is centred on the block in X and Z, and Y is the block's bottom, so it
            // stands on the floor below.
            double destX = targetPos.method_10263() + 0.5D;
            double destY = (double)targetPos.method_10264();
            double destZ = targetPos.method_10260() + 0.5D;
            
            // Check collision using entity dimensions
            net.minecraft.class_238 targetBox = mob.method_18377(mob.method_18376()).method_30231(destX, destY, destZ);
            // Gives the block scan a 0.1 margin on X and Z and none on Y.
            net.minecraft.class_238 collisionBox = targetBox.method_1009(0.1D, 0.0D, 0.1D);
            
            // The per-block scan runs only after method_8587 accepts the box.
            if (world.method_8587(mob, collisionBox)) {
                    boolean safe = true;
                    // Visits every block the box overlaps, from the floor of each minimum to the
                    // ceiling of each maximum minus one. A box ending exactly on a block boundary
                    // therefore leaves out the next block; for example, X from 10.4 to 11.6 covers
                    // blocks 10 and 11.
                    for (net.minecraft.class_2338 pb : net.minecraft.class_2338.method_10094(net.minecraft.class_3532.method_15357(collisionBox.field_1323), net.minecraft.class_3532.method_15357(collisionBox.field_1322), net.minecraft.class_3532.method_15357(collisionBox.field_1321), net.minecraft.class_3532.method_15384(collisionBox.field_1320) - 1, net.minecraft.class_3532.method_15384(collisionBox.field_1325) - 1, net.minecraft.class_3532.method_15384(collisionBox.field_1324) - 1)) {
                        net.minecraft.class_2680 bs = world.method_8320(pb);
                        if (!bs.method_26227().method_15769() || bs.method_27852(net.minecraft.class_2246.field_10164) || bs.method_27852(net.minecraft.class_2246.field_10382) || bs.method_27852(net.minecraft.class_2246.field_10036) || bs.method_27852(net.minecraft.class_2246.field_22089)) {
                            safe = false; break;
                        }
                    }
                    if (safe) {
                        // The move uses an empty flag set and keeps the mob's current method_36454
                        // and method_36455 values.
                        mob.method_48105(world, destX, destY, destZ, java.util.EnumSet.noneOf(net.minecraft.class_2709.class), mob.method_36454(), mob.method_36455());
                        if (mob.method_5942() != null) {
                            mob.method_5942().method_6340();
                        }
                        return true;
                    }
                }
        }
        // All 20 attempts failed, so the mob has not been moved.
        return false;
    }
}
