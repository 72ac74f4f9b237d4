// Stand-in for Fabric API's FabricElytraItem: an item that lets its wearer glide.
package net.fabricmc.fabric.api.entity.event.v1;

import net.minecraft.class_1309;
import net.minecraft.class_1799;

public interface FabricElytraItem {
    default boolean useCustomElytra(class_1309 entity, class_1799 chestStack, boolean tickElytra) {
        return true;
    }

    /** The host's per-tick glide wear; the stand-in does not wear elytras down. */
    default void doVanillaElytraTick(class_1309 entity, class_1799 chestStack) {
    }
}
