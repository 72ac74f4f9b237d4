/*
 * Client side of the Buddhist temple ambience. The server sends the known temple areas as
 * TempleSyncPayload, one int[6] box each (minX, minY, minZ, maxX, maxY, maxZ, inclusive, in the
 * overworld; see BuddhistTempleHandler.syncTemplesToPlayer), and updateTemples keeps a copy of the
 * latest list. A client tick hook, registered by init(), checks whether the local player is inside
 * a temple or within NEAR_MARGIN blocks of one while in the overworld, and plays
 * ModSounds.TEMPLE_AMBIENT for the player: once on arriving, then again every REPEAT_TICKS while
 * staying, louder inside than near. Disconnecting forgets the temples.
 */
package net.dallavio.weapontu.client.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.sound.ModSounds;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_746;

public final class TempleSoundClientManager {
    /**
     * Blocks around a temple box that still count as near it.
     */
    private static final int NEAR_MARGIN = 8;
    /**
     * Ticks between two plays of the ambient sound while the player stays at a temple (10 s).
     */
    private static final int REPEAT_TICKS = 200;
    private static final float VOLUME_INSIDE = 0.8f;
    private static final float VOLUME_NEAR = 0.4f;

    /**
     * Latest boxes from the server, each a private copy of six ints. Replaced as a whole by
     * updateTemples on the client thread and read by the tick hook.
     */
    private static final List<int[]> TEMPLES = new CopyOnWriteArrayList<>();
    /**
     * Whether the player was at a temple on the previous tick; arriving plays the sound at once.
     */
    private static boolean wasNear = false;
    /** Ticks left until the sound plays again while the player stays. */
    private static int ticksUntilNext = 0;
    /** Guards init() against registering the hooks twice. */
    private static boolean initialized = false;

    private TempleSoundClientManager() {
    }

    /**
     * Registers the client tick hook and the disconnect cleanup; called once from
     * WeaponTuClientMod.
     */
    public static void init() {
        if (initialized) return;
        initialized = true;
        ClientTickEvents.END_CLIENT_TICK.register(TempleSoundClientManager::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
    }

    /**
     * Replaces the known temples with the boxes of one TempleSyncPayload. Boxes with fewer than six
     * values are skipped; each kept box is copied, so later changes to the payload's arrays do not
     * reach it.
     */
    public static void updateTemples(List<int[]> templeBoxes) {
        List<int[]> copies = new ArrayList<>();
        if (templeBoxes != null) {
            for (int[] box : templeBoxes) {
                if (box != null && box.length >= 6) {
                    copies.add(new int[]{box[0], box[1], box[2], box[3], box[4], box[5]});
                }
            }
        }
        TEMPLES.clear();
        TEMPLES.addAll(copies);
    }

    /** Forgets every temple and the sound state, as on leaving a server. */
    private static void clear() {
        TEMPLES.clear();
        wasNear = false;
        ticksUntilNext = 0;
    }

    /**
     * Runs at the end of every client tick. Without a player, a world or any temple, or outside the
     * overworld, the player counts as away, so coming back plays the sound at once.
     */
    private static void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null || client.field_1687 == null || TEMPLES.isEmpty()
                || client.field_1687.method_27983() != class_1937.field_25179) {
            wasNear = false;
            return;
        }

        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        boolean inside = false;
        boolean near = false;
        for (int[] box : TEMPLES) {
            if (isWithin(box, x, y, z, 0)) {
                inside = true;
                near = true;
                break;
            }
            if (isWithin(box, x, y, z, NEAR_MARGIN)) {
                near = true;
            }
        }

        if (!near) {
            wasNear = false;
            return;
        }
        if (!wasNear || --ticksUntilNext <= 0) {
            ticksUntilNext = REPEAT_TICKS;
            player.method_5783(ModSounds.TEMPLE_AMBIENT, inside ? VOLUME_INSIDE : VOLUME_NEAR, 1.0f);
        }
        wasNear = true;
    }

    /**
     * True when the point lies in the box grown by margin blocks on every side. The box is
     * inclusive of its max block, so the far edge is max + 1.
     */
    private static boolean isWithin(int[] box, double x, double y, double z, int margin) {
        return x >= box[0] - margin && x < box[3] + 1 + margin
                && y >= box[1] - margin && y < box[4] + 1 + margin
                && z >= box[2] - margin && z < box[5] + 1 + margin;
    }
}
