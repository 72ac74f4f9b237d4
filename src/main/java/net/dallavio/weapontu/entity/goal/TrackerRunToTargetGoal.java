/*
 * Makes TrackerPackItem's nested run-to-target goal available from the goal package, passing the
 * wolf and target position through unchanged.
 */
package net.dallavio.weapontu.entity.goal;

import net.dallavio.weapontu.item.TrackerPackItem;
import net.minecraft.class_1493;
import net.minecraft.class_243;

public class TrackerRunToTargetGoal extends TrackerPackItem.TrackerRunToTargetGoal {
    public TrackerRunToTargetGoal(class_1493 wolf, class_243 targetPos) {
        super(wolf, targetPos);
    }
}
