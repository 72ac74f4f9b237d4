/*
 * Reports one weapon's state, named by a weaponId string: current and maximum charges, an extra
 * state int, and current and maximum cooldown ticks. CODEC sends the string and the five ints in
 * header order and rebuilds the record through its constructor.
 */
package net.dallavio.weapontu.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record WeaponAmmoSyncPayload(
        String weaponId,
        int charges,
        int maxCharges,
        int extraState,
        int cooldownTicks,
        int maxCooldownTicks
) implements class_8710 {

    public static final class_8710.class_9154<WeaponAmmoSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "weapon_ammo_sync"));
    /**
     * The five int fields share one codec, so the order of the accessors is the only thing that
     * keeps, for example, charges from landing in maxCharges on decode.
     */
    public static final class_9139<class_9129, WeaponAmmoSyncPayload> CODEC =
            class_9139.method_58025(class_9135.field_48554, WeaponAmmoSyncPayload::weaponId,
                    class_9135.field_49675, WeaponAmmoSyncPayload::charges,
                    class_9135.field_49675, WeaponAmmoSyncPayload::maxCharges,
                    class_9135.field_49675, WeaponAmmoSyncPayload::extraState,
                    class_9135.field_49675, WeaponAmmoSyncPayload::cooldownTicks,
                    class_9135.field_49675, WeaponAmmoSyncPayload::maxCooldownTicks,
                    WeaponAmmoSyncPayload::new);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
