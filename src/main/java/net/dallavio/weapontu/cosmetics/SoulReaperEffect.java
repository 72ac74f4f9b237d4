/*
 * Runs a timed, server-side kill animation built from item display entities. play() queues an
 * Instance in the shared ACTIVE list, and a caller must invoke tick() once per tick; each call
 * moves every Instance one age step through a fixed timeline. The timeline spawns displays with
 * spawnAt, animates them by replacing their whole transform through updateTransform, and removes
 * them with discardSafe. Every spawned display is also kept in allDisplays, so cleanup() can
 * remove leftovers and the clone when the timeline ends, fails or is stopped early through
 * restoreAll().
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Soul Reaper kill effect. Two crossing slash arcs grow and shrink, 8 soul shards
 * spread out into a ring around the torso, three SOUL_MIST clouds + five SOUL_WISPs
 * rise, then a SOUL_SPIRIT appears while soul particles spawn and the clone
 * vanishes. Running instances advance via {@link #tick()}; {@link #restoreAll()}
 * removes everything that is still active.
 */
public final class SoulReaperEffect {

    private SoulReaperEffect() {}

    /**
     * A copy-on-write list lets tick() remove finished entries while it loops over a snapshot,
     * with no ConcurrentModificationException. An Instance added by play() during a tick() loop is
     * first stepped on the next tick() call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    /**
     * Does no world work itself: the first tick() moves age from -1 to 0, which runs the opening
     * step. A null victimClone is accepted, and the effect is then positioned from deathPos alone.
     */
    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                // Instance.tick() returns true once the timeline is over and its entities are
                // already removed.
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                // Any exception ends only that instance and still removes its displays and clone,
                // so a failing step cannot throw again every tick or leave entities in the world.
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * Removes every display and clone still present at any stage of the timeline and empties the
     * list, so later tick() calls have nothing left to step.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /**
     * State of one running effect. age counts tick() calls since play(). The slot fields let later
     * steps animate or discard a particular display, while allDisplays keeps every spawned display
     * even after its slot is set to null.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 basePos;
        final class_243 centerPos; // torso center
        /**
         * Only grows until cleanup(); discarded displays stay listed, which is harmless because
         * discardSafe skips dead ones.
         */
        final List<class_8113.class_8122> allDisplays = new ArrayList<>();

        /**
         * Starts at -1 so the first increment in tick() gives 0 and triggers the age == 0 step.
         */
        int age = -1;

        class_8113.class_8122 slashA, slashB;
        final class_8113.class_8122[] shards = new class_8113.class_8122[8];
        final class_8113.class_8122[] mists = new class_8113.class_8122[3];
        final class_8113.class_8122[] wisps = new class_8113.class_8122[5];
        class_8113.class_8122 spirit;

        Instance(class_3218 world, class_243 deathPos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            // Feet height: if a supporting block is found, y is its top (block y + 1); otherwise
            // the raw death y is used. Example: a death at y 64.3 with no block hit at 64 but one
            // hit at 63 gives gy 64.0 and a torso center at 64.85.
            class_2338 ground = findGround(world, deathPos);
            double gy = ground != null ? ground.method_10264() + 1.0 : deathPos.field_1351;
            double vx = clone != null ? clone.method_23317() : deathPos.field_1352;
            double vz = clone != null ? clone.method_23321() : deathPos.field_1350;
            this.basePos = new class_243(vx, gy, vz);
            this.centerPos = basePos.method_1031(0, 0.85, 0);
            // Moves the clone onto basePos so the clone and the effect share the same ground
            // point.
            if (clone != null)
                clone.method_5808(basePos.field_1352, basePos.field_1351, basePos.field_1350, clone.method_36454(), 0f);
        }

        boolean tick() {
            age++;
            // Checked before any step, so once the server check fails nothing more is spawned and
            // all displays are removed at once.
            if (!world.method_8503().method_3806() || age > 52) { cleanup(); return true; }
            // Block position of the torso center, used as the origin of every sound in the
            // timeline.
            class_2338 centerBp = class_2338.method_49638(centerPos);

            // ── slash arc A: spawn small, grow, later shrink out ─────────
            if (age == 0) {
                world.method_8396(null, centerBp, class_3417.field_14706, class_3419.field_15248, 1.8f, 0.6f);
                world.method_8396(null, centerBp, class_3417.field_14588, class_3419.field_15251, 0.7f, 1.5f);
                world.method_8396(null, centerBp, class_3417.field_23060.comp_349(), class_3419.field_15248, 1.6f, 0.85f);
                Quaternionf qA = new Quaternionf().rotationZ((float) Math.toRadians(40));
                // Spawned at scale 0.5 and grown to 3 on the next tick, so the growth comes from
                // the later updateTransform with duration 2 rather than from the spawn.
                slashA = spawnAt(centerPos, ModItems.SOUL_SLASH, class_8113.class_8114.field_42409,
                        new Vector3f(0, 0, 0), qA, new Vector3f(0.5f, 0.5f, 0.5f));
                if (clone != null && clone.method_5805()) clone.method_36457(25f); // tilt the head down
            }
            if (age == 1 && slashA != null) {
                // updateTransform replaces the rotation together with the scale, so the 40° tilt
                // must be passed again or the arc would lose it.
                Quaternionf qA = new Quaternionf().rotationZ((float) Math.toRadians(40));
                updateTransform(slashA, new Vector3f(0, 0, 0), qA, new Vector3f(3f, 3f, 3f), 2);
            }
            // slash B from the other side — crosses the first
            if (age == 2) {
                world.method_8396(null, centerBp, class_3417.field_14706, class_3419.field_15248, 1.8f, 0.75f);
                // 140° is 100° past arc A's 40°, so the two arcs cross at the torso.
                Quaternionf qB = new Quaternionf().rotationZ((float) Math.toRadians(140));
                slashB = spawnAt(centerPos, ModItems.SOUL_SLASH, class_8113.class_8114.field_42409,
                        new Vector3f(0, 0, 0), qB, new Vector3f(0.5f, 0.5f, 0.5f));
            }
            if (age == 3) {
                if (slashB != null) {
                    Quaternionf qB = new Quaternionf().rotationZ((float) Math.toRadians(140));
                    updateTransform(slashB, new Vector3f(0, 0, 0), qB, new Vector3f(3f, 3f, 3f), 2);
                }
                world.method_8396(null, centerBp, class_3417.field_26980, class_3419.field_15248, 1.6f, 1.3f);
                world.method_14199(class_2398.field_22246, centerPos.field_1352, centerPos.field_1351, centerPos.field_1350, 25, 0.4, 0.4, 0.4, 0.08);
                // ── 8 shards spawn at the torso center ───────────────────
                for (int i = 0; i < 8; i++) {
                    shards[i] = spawnAt(centerPos, ModItems.SOUL_SHARD, class_8113.class_8114.field_42407,
                            new Vector3f(0, 0, 0), new Quaternionf(), new Vector3f(0.35f, 0.35f, 0.35f));
                }
            }
            // ── shards glide OUTWARD to ring the torso ───────────────────
            if (age == 4) {
                for (int i = 0; i < 8; i++) if (shards[i] != null) {
                    // Shard i sits at i·45° on a ring of radius 1.4, and its height cycles 0.7,
                    // 1.0, 1.3 with i % 3. Example: i = 2 gives a = π/2 and a target of (0, 1.3,
                    // 1.4) relative to the torso center, reached over 14 ticks.
                    double a = i * Math.PI / 4;
                    Vector3f to = new Vector3f((float) Math.cos(a) * 1.4f, 0.7f + (i % 3) * 0.3f, (float) Math.sin(a) * 1.4f);
                    updateTransform(shards[i], to, new Quaternionf(), new Vector3f(0.25f, 0.25f, 0.25f), 14);
                }
                // Each mist starts 0.4 below the torso center at scale 0.8 and is moved up and
                // enlarged to 2.2 on the following tick.
                mists[0] = spawnAt(centerPos.method_1031(0, -0.4, 0), ModItems.SOUL_MIST,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.8f, 0.8f, 0.8f));
            }
            if (age == 5 && mists[0] != null) {
                updateTransform(mists[0], new Vector3f(-0.5f, 0.9f, 0), new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), 18);
            }
            // ── wisp #1 rises ────────────────────────────────────────────
            if (age == 6) {
                world.method_8396(null, centerBp, class_3417.field_17483, class_3419.field_15245, 1.2f, 1.0f);
                wisps[0] = spawnAt(centerPos.method_1031(0, -0.3, 0), ModItems.SOUL_WISP,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f));
            }
            if (age == 7) {
                if (wisps[0] != null) {
                    // The wisps rise to height 1.8 on a ring of radius 1.1, at angles 0, 1.2, 2.4,
                    // 3.6 and 4.8 radians. Example: wisp 1 at 1.2 rad ends near (0.40, 1.8, 1.03).
                    double a = 0;
                    Vector3f to = new Vector3f((float) Math.cos(a) * 1.1f, 1.8f, (float) Math.sin(a) * 1.1f);
                    updateTransform(wisps[0], to, new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f), 24);
                }
                mists[1] = spawnAt(centerPos.method_1031(0, -0.4, 0), ModItems.SOUL_MIST,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.8f, 0.8f, 0.8f));
                // slashes shrink away before the peak
                if (slashA != null) {
                    // The arcs shrink to zero with their own rotations kept, so they collapse in
                    // place over 2 ticks before being discarded at the peak.
                    Quaternionf qA = new Quaternionf().rotationZ((float) Math.toRadians(40));
                    updateTransform(slashA, new Vector3f(0, 0, 0), qA, new Vector3f(0f, 0f, 0f), 2);
                }
                if (slashB != null) {
                    Quaternionf qB = new Quaternionf().rotationZ((float) Math.toRadians(140));
                    updateTransform(slashB, new Vector3f(0, 0, 0), qB, new Vector3f(0f, 0f, 0f), 2);
                }
            }
            // ── PEAK ─────────────────────────────────────────────────────
            if (age == 8) {
                if (mists[1] != null) updateTransform(mists[1], new Vector3f(0, 1.1f, 0), new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), 18);
                world.method_8396(null, centerBp, class_3417.field_14898, class_3419.field_15251, 1.4f, 0.8f);
                world.method_8396(null, centerBp, class_3417.field_23060.comp_349(), class_3419.field_15248, 2.0f, 0.7f);
                world.method_14199(class_2398.field_38002, centerPos.field_1352, centerPos.field_1351 + 0.3, centerPos.field_1350, 30, 0.35, 0.5, 0.35, 0.05);
                spirit = spawnAt(centerPos, ModItems.SOUL_SPIRIT, class_8113.class_8114.field_42407,
                        new Vector3f(0, 0, 0), new Quaternionf(), new Vector3f(1.4f, 1.4f, 1.4f));
                // The slots are nulled after the discard so no later step touches the dead
                // displays; cleanup still finds them in allDisplays and skips them.
                discardSafe(slashA); discardSafe(slashB); slashA = null; slashB = null;
                // The clone is removed here only if it is still alive; a null or already removed
                // clone skips both the particles and the removal.
                if (clone != null && clone.method_5805()) {
                    world.method_14199(class_2398.field_23114,
                            clone.method_23317(), clone.method_23318() + 0.5, clone.method_23321(), 20, 0.25, 0.5, 0.25, 0.06);
                    clone.method_31472();
                }
            }
            if (age == 9) {
                // The spirit drifts up to 1.7 and grows from 1.4 to 2 over 34 ticks; it is shrunk
                // at age 43 and removed by cleanup at age 50.
                if (spirit != null) updateTransform(spirit, new Vector3f(0, 1.7f, 0), new Quaternionf(), new Vector3f(2f, 2f, 2f), 34);
                wisps[1] = spawnAt(centerPos.method_1031(0, -0.3, 0), ModItems.SOUL_WISP,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f));
            }
            if (age == 10) {
                if (wisps[1] != null) {
                    double a = 1.2;
                    Vector3f to = new Vector3f((float) Math.cos(a) * 1.1f, 1.8f, (float) Math.sin(a) * 1.1f);
                    updateTransform(wisps[1], to, new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f), 24);
                }
                mists[2] = spawnAt(centerPos.method_1031(0, -0.4, 0), ModItems.SOUL_MIST,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.8f, 0.8f, 0.8f));
            }
            if (age == 11 && mists[2] != null) {
                updateTransform(mists[2], new Vector3f(0.5f, 1.3f, 0), new Quaternionf(), new Vector3f(2.2f, 2.2f, 2.2f), 18);
            }
            if (age == 12) {
                wisps[2] = spawnAt(centerPos.method_1031(0, -0.3, 0), ModItems.SOUL_WISP,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f));
            }
            if (age == 13 && wisps[2] != null) {
                double a = 2.4;
                Vector3f to = new Vector3f((float) Math.cos(a) * 1.1f, 1.8f, (float) Math.sin(a) * 1.1f);
                updateTransform(wisps[2], to, new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f), 24);
            }
            // ── wisps #4, #5 ─────────────────────────────────────────────
            if (age == 15) {
                wisps[3] = spawnAt(centerPos.method_1031(0, -0.3, 0), ModItems.SOUL_WISP,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f));
            }
            if (age == 16 && wisps[3] != null) {
                double a = 3.5999999999999996;
                Vector3f to = new Vector3f((float) Math.cos(a) * 1.1f, 1.8f, (float) Math.sin(a) * 1.1f);
                updateTransform(wisps[3], to, new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f), 24);
            }
            if (age == 18) {
                wisps[4] = spawnAt(centerPos.method_1031(0, -0.3, 0), ModItems.SOUL_WISP,
                        class_8113.class_8114.field_42407, new Vector3f(0, 0, 0),
                        new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f));
            }
            if (age == 19 && wisps[4] != null) {
                double a = 4.8;
                Vector3f to = new Vector3f((float) Math.cos(a) * 1.1f, 1.8f, (float) Math.sin(a) * 1.1f);
                updateTransform(wisps[4], to, new Quaternionf(), new Vector3f(0.9f, 0.9f, 0.9f), 24);
            }
            // ── wind down ────────────────────────────────────────────────
            if (age == 20) for (int i = 0; i < 8; i++) if (shards[i] != null)
                updateTransform(shards[i], new Vector3f((float) Math.cos(i * Math.PI / 4) * 1.4f, 0.7f + (i % 3) * 0.3f,
                        (float) Math.sin(i * Math.PI / 4) * 1.4f), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            // Every wind-down follows the same pattern: shrink to zero at the display's current
            // offset over 6 ticks, then discard it 6 or 7 ticks later (mists 23→30, 26→33, 29→36;
            // wisps 31→37 through 43→49).
            if (age == 23 && mists[0] != null) updateTransform(mists[0], new Vector3f(-0.5f, 0.9f, 0), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            if (age == 26) {
                for (int i = 0; i < 8; i++) { discardSafe(shards[i]); shards[i] = null; }
                if (mists[1] != null) updateTransform(mists[1], new Vector3f(0, 1.1f, 0), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            }
            if (age == 29 && mists[2] != null) updateTransform(mists[2], new Vector3f(0.5f, 1.3f, 0), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            if (age == 30) { discardSafe(mists[0]); mists[0] = null; }
            // (1.1, 1.8, 0) is wisp 0's risen position, because cos 0 is 1 and sin 0 is 0.
            if (age == 31 && wisps[0] != null) updateTransform(wisps[0], new Vector3f(1.1f, 1.8f, 0), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            if (age == 33) { discardSafe(mists[1]); mists[1] = null; }
            if (age == 34 && wisps[1] != null) updateTransform(wisps[1], new Vector3f((float) Math.cos(1.2) * 1.1f, 1.8f, (float) Math.sin(1.2) * 1.1f), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            if (age == 36) { discardSafe(mists[2]); mists[2] = null; }
            if (age == 37) {
                discardSafe(wisps[0]); wisps[0] = null;
                if (wisps[2] != null) updateTransform(wisps[2], new Vector3f((float) Math.cos(2.4) * 1.1f, 1.8f, (float) Math.sin(2.4) * 1.1f), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            }
            if (age == 40) {
                discardSafe(wisps[1]); wisps[1] = null;
                // Uses the same angle as wisp 3's rise, so the shrink happens in place.
                if (wisps[3] != null) updateTransform(wisps[3], new Vector3f((float) Math.cos(3.5999999999999996) * 1.1f, 1.8f, (float) Math.sin(3.5999999999999996) * 1.1f), new Quaternionf(), new Vector3f(0, 0, 0), 6);
            }
            if (age == 43) {
                discardSafe(wisps[2]); wisps[2] = null;
                if (spirit != null) updateTransform(spirit, new Vector3f(0, 1.7f, 0), new Quaternionf(), new Vector3f(0, 0, 0), 6);
                if (wisps[4] != null) updateTransform(wisps[4], new Vector3f((float) Math.cos(4.8) * 1.1f, 1.8f, (float) Math.sin(4.8) * 1.1f), new Quaternionf(), new Vector3f(0, 0, 0), 6);
                world.method_8396(null, centerBp, class_3417.field_38060, class_3419.field_15251, 0.35f, 1.8f);
            }
            if (age == 46) { discardSafe(wisps[3]); wisps[3] = null; }
            if (age == 49) { discardSafe(wisps[4]); wisps[4] = null; }

            // The normal end of the timeline: the spirit, which has no discard step of its own,
            // and anything else still alive are removed through allDisplays.
            if (age >= 50) { cleanup(); return true; }
            return false;
        }

        /**
         * Builds a display from class_1299.field_42456 and an item stack of the given item, places
         * it at pos, and sets a transform whose second rotation is identity. It adds the labels
         * "killfx" and "killeffect_soul_reaper" and the brightness tag, all before the display is
         * added to the world. The display is then recorded in allDisplays for cleanup.
         */
        class_8113.class_8122 spawnAt(class_243 pos, class_1792 item,
                                      class_8113.class_8114 billboard,
                                      Vector3f t, Quaternionf r, Vector3f s) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, world);
            d.method_48897(new class_1799(item));
            d.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            d.method_48849(new class_4590(t, r, s, new Quaternionf()));
            d.method_48847(billboard);
            d.method_5780("killfx");
            d.method_5780("killeffect_soul_reaper");
            applyBrightness(d);
            world.method_8649(d);
            allDisplays.add(d);
            return d;
        }

        /**
         * Does nothing for a null or dead display. Before the new transform is set, method_52525
         * is given 0 and method_52524 is given duration. Translation, rotation and scale are
         * always replaced together, so callers must repeat any part that should stay the same.
         */
        void updateTransform(class_8113.class_8122 d, Vector3f t, Quaternionf r, Vector3f s, int duration) {
            if (d == null || !d.method_5805()) return;
            d.method_52525(0);
            d.method_52524(duration);
            d.method_48849(new class_4590(t, r, s, new Quaternionf()));
        }

        void applyBrightness(class_8113.class_8122 d) {
            // Full brightness via NBT; failures are ignored.
            try {
                // The tag is first filled from the display, so reading it back keeps the display's
                // other values next to the added brightness compound (block 15, sky 15).
                class_2487 tag = new class_2487();
                d.method_5647(tag);
                class_2487 b = new class_2487();
                b.method_10569("block", 15);
                b.method_10569("sky", 15);
                tag.method_10566("brightness", b);
                d.method_5651(tag);
            } catch (Throwable t) {
            }
        }

        /**
         * Accepts null and already dead displays, so a display discarded by a slot step and again
         * by cleanup() is removed only once.
         */
        void discardSafe(class_8113.class_8122 d) {
            if (d != null && d.method_5805()) d.method_31472();
        }

        /**
         * Ends the effect in any state: removes every display still alive, forgets them, and
         * removes the clone if the peak step has not already done so.
         */
        void cleanup() {
            for (class_8113.class_8122 d : allDisplays) discardSafe(d);
            allDisplays.clear();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }
    }

    /**
     * Starts 0.2 above pos, so a position just below a block boundary still starts in the upper
     * block, and examines at most three blocks downward. It stops at the height from method_31607
     * and returns the first block whose method_26206 check for class_2350.field_11036 passes, or
     * null if none does.
     */
    private static class_2338 findGround(class_3218 world, class_243 pos) {
        class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
        for (int dy = 0; dy <= 2; dy++) {
            class_2338 p = start.method_10087(dy);
            if (p.method_10264() < world.method_31607()) break;
            class_2680 s = world.method_8320(p);
            if (s.method_26206(world, p, class_2350.field_11036)) return p;
        }
        return null;
    }
}
