/*
 * Holds the last weapon ammo state the server sent, and update overwrites every field at once. The
 * default of 4 charges matches the fallback in WeaponTuSwordItem.getStackCharges.
 */
package net.dallavio.weapontu.client;

import net.dallavio.weapontu.network.WeaponAmmoSyncPayload;

public final class WeaponAmmoClientCache {
    public static String currentWeaponId = "";
    public static int charges = 4;
    public static int maxCharges = 4;
    public static int extraState = 0;
    public static int cooldownTicks = 0;
    public static int maxCooldownTicks = 0;
    /**
     * Stamped with System.currentTimeMillis in update, so it is wall-clock time, not game ticks;
     * it is 0 before the first update.
     */
    public static long lastSyncTime = 0;

    public static void update(WeaponAmmoSyncPayload payload) {
        currentWeaponId = payload.weaponId();
        charges = payload.charges();
        maxCharges = payload.maxCharges();
        extraState = payload.extraState();
        cooldownTicks = payload.cooldownTicks();
        maxCooldownTicks = payload.maxCooldownTicks();
        lastSyncTime = System.currentTimeMillis();
    }
}
