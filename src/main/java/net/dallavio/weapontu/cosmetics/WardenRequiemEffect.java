/*
 * Plays a timed, server-side death animation at a position and then restores the world. The static
 * methods keep a shared list of Instance objects; an outside caller adds one per death with play
 * and advances them all once per tick. Each Instance tick runs the shadow, chains, clone, fist,
 * block and sound steps in that order against one age counter. The block steps swap ground blocks
 * around the spot and later put back the originals, and cleanup undoes any that remain when an
 * instance ends early or fails.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_5703;
import net.minecraft.class_5705;
import net.minecraft.class_7268;
import net.minecraft.class_7290;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class WardenRequiemEffect {

    /**
     * Horizontal reach of the block effect, counted in blocks from the ground block under the
     * death point.
     */
    private static final int RADIUS = 5;
    private static final int HOLD_TICKS = 60;
    private static final int REVERT_TICKS = 60;
    /**
     * Ticks of delay added per ring of distance, so the placed blocks spread outward one ring at a
     * time.
     */
    private static final int SPREAD_STEP = 3;
    private static final int CHAINS = 6;
    private static final float FIST_SCALE = 2.4f;
    private static final float SHADOW_SCALE = 2.0f;

    /**
     * Timeline in instance ages, where age 0 is the first tick: the body sinks over ages 10 to 38,
     * the fist appears at 30 and lands at 40, the center block is placed at 42 and the shriek
     * happens at 46.
     */
    private static final int DRAG_START = 10;
    private static final int DRAG_END = 38;
    private static final int FIST_SPAWN = 30;
    private static final int IMPACT = 40;
    private static final int SHRIEKER_PLACE = 42;
    private static final int SHRIEK = 46;
    /**
     * Blocks begin to revert at age 106, after the 60 tick hold that follows the shriek.
     */
    private static final int REVERT_START = SHRIEK + HOLD_TICKS;
    /**
     * Final height of the body relative to the ground top, reached at DRAG_END, so it ends partly
     * below the surface.
     */
    private static final double SINK = -1.35;

    /**
     * Tip heights above the body, reused in turn: chain i uses entry i % 3.
     */
    private static final double[] CHAIN_H = {1.3, 0.9, 0.5};
    /**
     * Update flags passed unchanged to every block write in this class.
     */
    private static final int FLAGS = 18;

    /**
     * Copy-on-write list, so tick can remove finished instances while it iterates over a snapshot,
     * and play can add safely during that loop.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    private static final Random RNG = new Random();

    private WardenRequiemEffect() {}

    // ---- lifecycle ----

    public static void play(class_3218 world, class_243 deathPos, CompanionEntity victimClone) {
        // The instance grabs the ground, builds its cells and spawns its entities here, so the
        // first tick runs on an instance that is already set up.
        ACTIVE.add(new Instance(world, deathPos, victimClone));
    }

    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                // An instance returns true once it has cleaned itself up, so removal here never
                // skips the restore step.
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                // If any step throws, the instance still puts back its blocks and removes its
                // entities before it is dropped, so a failure never leaves the swapped blocks in
                // place.
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * Undoes every live instance at once, reverting placed blocks and removing spawned entities
     * without effects, and then empties the list.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    // ---- instance ----

    private static final class Cell {
        /**
         * One column of the block effect: the captured original states at pos and above it, the
         * states to write there, and the ticks at which to write and restore them.
         */
        class_2338 pos;
        class_2680 origGround, origAbove;
        class_2680 placedGround, placedAbove;
        double dist;
        int appearTick, revertTick;
        /**
         * These one-shot flags keep place and revert from running twice, and let cleanup revert
         * only what was placed and not yet restored.
         */
        boolean placed, reverted;
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        /**
         * Height of the death point above the ground top, never below 0; bodyRel starts the body
         * here.
         */
        final double y0rel;
        final boolean hasGround;

        final List<Cell> cells = new ArrayList<>();
        Cell shriekerCell, sensorCell;

        final class_8113.class_8122[] chains = new class_8113.class_8122[CHAINS];
        final double[] angle = new double[CHAINS];
        class_8113.class_8122 shadow;
        class_8113.class_8122 fist;
        /**
         * Picked once, so every fist transform in this instance keeps the same yaw.
         */
        final float fistYaw = (float) (RNG.nextDouble() * Math.PI * 2);

        /**
         * Starts at -1 because tick increments first, so the first tick runs at age 0.
         */
        int age = -1;
        int endTick;

        Instance(class_3218 world, class_243 death, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            class_2338 ground = findGround(world, death);
            this.hasGround = ground != null;
            // The base sits on the top face of the found ground block, which is its y plus 1; with
            // no ground the death height is used as it is.
            double groundY = hasGround ? ground.method_10264() + 1.0 : death.field_1351;
            this.base = new class_243(death.field_1352, groundY, death.field_1350);
            this.y0rel = Math.max(0.0, death.field_1351 - groundY);

            if (hasGround) buildCells(ground);
            // This relies on buildCells having already run. With no cells the instance ends at age
            // 70, after the fist is gone. Otherwise it ends at age 168 (106 + 60 + 2), past the
            // latest revertTick of 160.
            this.endTick = cells.isEmpty()
                    ? IMPACT + 30
                    : REVERT_START + HOLD_TICKS + 2;

            if (hasGround) {
                // Spawned small at 0.3 scale; stepShadow grows it at age 1.
                shadow = spawn(ModItems.WARDEN_REQUIEM_SHADOW,
                        new class_243(base.field_1352, base.field_1351 + 0.03, base.field_1350),
                        xform(new Vector3f(), new Quaternionf(), new Vector3f(0.3f, 1f, 0.3f)));
            }
            for (int i = 0; i < CHAINS; i++) {
                // Six chains spaced 60 degrees apart, offset by 15: 15, 75, 135 and so on.
                angle[i] = Math.toRadians(i * (360.0 / CHAINS) + 15);
                chains[i] = spawn(ModItems.WARDEN_REQUIEM_CHAIN, base,
                        xform(new Vector3f(), new Quaternionf(), new Vector3f(0.01f, 0.01f, 0.01f)));
            }
        }

        boolean tick() {
            age++;
            // If the server check on the world returns false, the instance cleans up and ends at
            // once.
            if (!world.method_8503().method_3806()) { cleanup(); return true; }
            stepShadow();
            stepChains();
            stepClone();
            stepFist();
            stepBlocks();
            stepSounds();
            // The steps run before this check, so effects scheduled for age endTick still fire on
            // the last tick.
            if (age >= endTick) {
                cleanup();
                return true;
            }
            return false;
        }

        // ---- shadow on ground: grow after spawn, shrink after the shriek, then remove ----

        void stepShadow() {
            if (shadow == null || !shadow.method_5805()) return;
            // The growth to full size at age 1 and the shrink at age 48 are blended over 14 and 12
            // ticks by update; from age 62 on the entity is removed.
            if (age == 1) update(shadow, xform(new Vector3f(), new Quaternionf(),
                    new Vector3f(SHADOW_SCALE, 1f, SHADOW_SCALE)), 14);
            if (age == 48) update(shadow, xform(new Vector3f(), new Quaternionf(),
                    new Vector3f(0.2f, 1f, 0.2f)), 12);
            if (age >= 62) shadow.method_31472();
            if (age <= 40 && age % 2 == 0) {
                // Every other tick up to the fist impact, particles rise at a random point on a
                // ring of radius 1 to 3 around the base.
                double a = RNG.nextDouble() * Math.PI * 2;
                double r = 1.0 + RNG.nextDouble() * 2.0;
                world.method_14199(class_2398.field_11233,
                        base.field_1352 + Math.cos(a) * r, base.field_1351 + 0.1, base.field_1350 + Math.sin(a) * r,
                        2, 0.1, 0.05, 0.1, 0.01);
                world.method_14199(class_2398.field_38002,
                        base.field_1352 + Math.cos(a) * r, base.field_1351 + 0.2, base.field_1350 + Math.sin(a) * r,
                        1, 0.05, 0.1, 0.05, 0.02);
            }
        }

        // ---- chains: reach from a ring on the ground into the sinking clone, retract, vanish ----

        double bodyRel(int t) {
            // Eases in quadratically from y0rel to SINK. Example with y0rel 0 at t 24: u = 14 / 28
            // = 0.5, so the result is -1.35 * 0.25 = -0.3375.
            if (t <= DRAG_START) return y0rel;
            double u = Math.min(1.0, (t - DRAG_START) / (double) (DRAG_END - DRAG_START));
            return y0rel + (SINK - y0rel) * u * u;
        }

        void stepChains() {
            // After age 54 every chain is removed, and each later tick only repeats that removal.
            if (age > IMPACT + 14) {
                for (var c : chains) if (c != null) c.method_31472();
                return;
            }
            double body = bodyRel(age);
            double frac;
            // Extension fraction: the chains ease out to full length over ages 0 to 8 (age 4 gives
            // 1 - 0.5^3 = 0.875), hold until age 42, then shrink by one tenth per tick, giving 0.5
            // at age 47 and 0 at age 52.
            if (age <= 8) frac = 1 - Math.pow(1 - age / 8.0, 3);
            else if (age <= IMPACT + 2) frac = 1.0;
            else frac = Math.max(0.0, 1.0 - (age - IMPACT - 2) / 10.0);
            // While the body is being dragged, the anchor radius wobbles by up to 0.05.
            double shake = age > DRAG_START && age < IMPACT ? Math.sin(age * 1.9) * 0.05 : 0.0;

            for (int i = 0; i < CHAINS; i++) {
                var c = chains[i];
                if (c == null || !c.method_5805()) continue;
                double cos = Math.cos(angle[i]), sin = Math.sin(angle[i]);
                // Each chain runs from a ground anchor on a ring of radius about 1.9 to a point
                // near the axis at body height plus that chain's tip height.
                Vector3f anchor = new Vector3f(
                        (float) (cos * (1.9 + shake)), 0.03f, (float) (sin * (1.9 + shake)));
                Vector3f top = new Vector3f(
                        (float) (cos * 0.2), (float) (body + CHAIN_H[i % CHAIN_H.length]),
                        (float) (sin * 0.2));
                Vector3f span = top.sub(anchor, new Vector3f());
                // Only the frac part of the span is drawn, starting at the anchor; len keeps a
                // floor of 0.02 so the scale never reaches zero.
                Vector3f tip = span.mul((float) frac, new Vector3f());
                float len = Math.max(tip.length(), 0.02f);
                Vector3f tipPos = anchor.add(tip, new Vector3f());
                // The entity is placed at the midpoint of the drawn segment and turned so its
                // local +Y lines up with the full span's direction.
                Vector3f translation = new Vector3f(anchor).add(tipPos).mul(0.5f);
                Quaternionf rot = new Quaternionf().rotationTo(
                        new Vector3f(0, 1, 0), span.normalize(new Vector3f()));
                // The Y scale is len / 3. Each frame is blended over 2 ticks so the chain moves
                // smoothly from tick to tick.
                update(c, xform(translation, rot, new Vector3f(1.5f, len / 3.0f, 1.5f)), 2);
            }
            if (age % 6 == 0 && age < IMPACT) {
                world.method_14199(class_2398.field_22246, base.field_1352, base.field_1351 + 0.2, base.field_1350,
                        4, 0.6, 0.1, 0.6, 0.02);
            }
        }

        // ---- clone body: sink, twitch, vanish at impact ----

        void stepClone() {
            if (clone == null || !clone.method_5805()) return;
            // The clone's position tracks the same bodyRel curve as the chain tips, so the chains
            // stay attached as it sinks.
            clone.method_5814(base.field_1352, base.field_1351 + bodyRel(age), base.field_1350);
            // Sends entity status 2 for the clone on ages 6, 12 and so on up to 36, the multiples
            // of 6 from 4 to 39.
            if (age >= DRAG_START - 6 && age < IMPACT && age % 6 == 0) {
                world.method_8421(clone, (byte) 2);
            }
            if (age == IMPACT) {
                world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 0.5, base.field_1350,
                        25, 0.4, 0.4, 0.4, 0.05);
                world.method_14199(class_2398.field_23114, base.field_1352, base.field_1351 + 0.5, base.field_1350,
                        20, 0.3, 0.4, 0.3, 0.08);
                // The clone vanishes on the same tick the fist lands and the impact particles
                // burst.
                clone.method_31472();
            }
        }

        // ---- fist: drops from above, slams, then rises and shrinks away ----

        void stepFist() {
            // The fist exists only from age 30 to 60; on the spawn tick it appears 9 above the
            // base and the method returns, so motion starts the next tick.
            if (age < FIST_SPAWN || age > IMPACT + 20) return;
            // The resting height is offset by the scale, so a larger fist rests higher.
            float restY = -0.05f + FIST_SCALE;
            float s = FIST_SCALE;
            if (age == FIST_SPAWN) {
                fist = spawn(ModItems.WARDEN_REQUIEM_FIST,
                        new class_243(base.field_1352, base.field_1351, base.field_1350),
                        xform(new Vector3f(0, 9f, 0), new Quaternionf().rotationY(fistYaw),
                                new Vector3f(s, s, s)));
                return;
            }
            if (fist == null || !fist.method_5805()) return;
            float y;
            if (age <= IMPACT) {
                float u = (age - FIST_SPAWN) / (float) (IMPACT - FIST_SPAWN);
                // Falls quadratically from 9 to the rest height of 2.35. At age 35, u = 0.5, so y
                // = 9 - 6.65 * 0.25 = 7.3375.
                y = 9f + (restY - 9f) * u * u;
            } else if (age <= IMPACT + 8) {
                // Stays at rest for 8 ticks after impact.
                y = restY;
            } else {
                float u = (age - IMPACT - 8) / 12f;
                // Then it rises 4 blocks over 12 ticks while its scale shrinks toward a floor of 5
                // percent. At age 54, u = 0.5, so y = 4.35 and the scale is 1.2.
                y = restY + 4f * u;
                s = FIST_SCALE * Math.max(0.05f, 1f - u);
            }
            update(fist, xform(new Vector3f(0, y, 0), new Quaternionf().rotationY(fistYaw),
                    new Vector3f(s, s, s)), 2);
            if (age >= IMPACT + 20) fist.method_31472();

            // The impact bursts also need a live fist, because the early return above runs first.
            if (age == IMPACT) {
                world.method_14199(class_2398.field_11236, base.field_1352, base.field_1351 + 0.4, base.field_1350,
                        3, 0.6, 0.2, 0.6, 0.05);
                world.method_14199(class_2398.field_38908, base.field_1352, base.field_1351 + 0.6, base.field_1350,
                        1, 0, 0, 0, 0);
                world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_28888.method_9564()),
                        base.field_1352, base.field_1351 + 0.3, base.field_1350, 70, 1.6, 0.3, 1.6, 0.25);
                world.method_14199(class_2398.field_11237, base.field_1352, base.field_1351 + 0.3, base.field_1350,
                        30, 1.4, 0.2, 1.4, 0.06);
            }
        }

        // ---- sounds ----

        void stepSounds() {
            // Every sound plays at the block containing the base.
            class_2338 bp = class_2338.method_49638(base);
            if (age == 0) {
                world.method_8396(null, bp, class_3417.field_24063, class_3419.field_15248, 2f, 0.6f);
                world.method_8396(null, bp, class_3417.field_38068, class_3419.field_15248, 2f, 0.8f);
            }
            // Growls at ages 6, 20 and 30 with a slightly random pitch; ages 14, 40 and 46 have
            // their own cues below.
            if (age == DRAG_START - 4 || age == IMPACT - 20 || age == IMPACT - 10) {
                world.method_8396(null, bp, class_3417.field_24062, class_3419.field_15248,
                        1.8f, 0.5f + RNG.nextFloat() * 0.2f);
            }
            if (age == DRAG_START + 4) {
                world.method_8396(null, bp, class_3417.field_38831, class_3419.field_15248, 1.6f, 0.9f);
            }
            if (age == IMPACT) {
                world.method_8396(null, bp, class_3417.field_38064, class_3419.field_15248, 2.5f, 0.7f);
                world.method_8396(null, bp, class_3417.field_15152.comp_349(),
                        class_3419.field_15248, 1.4f, 0.8f);
                world.method_8396(null, bp, class_3417.field_28973, class_3419.field_15248, 2f, 0.5f);
                world.method_8396(null, bp, class_3417.field_24065, class_3419.field_15248, 1.8f, 0.7f);
            }
            if (age == SHRIEK) {
                world.method_8396(null, bp, class_3417.field_38060, class_3419.field_15248, 2.5f, 0.8f);
                world.method_8396(null, bp, class_3417.field_38075, class_3419.field_15248, 2f, 1f);
            }
        }

        // ---- block effect: staggered outward spread, staggered inward revert ----

        void stepBlocks() {
            // With no cells the shriek particles still play at age 46, but no blocks change.
            if (cells.isEmpty()) {
                if (age == SHRIEK) shriekFx();
                return;
            }
            for (Cell c : cells) {
                // Places each cell once its appear tick is reached: the center at 42, then rings
                // at 46 + 3 * ceil(dist), for example 49 for dist 1 and 52 for dist 1.41.
                if (!c.placed && age >= c.appearTick) place(c);
            }
            // These checks are skipped once the shrieker cell has reverted, so no shrieking state
            // is written to a restored block.
            if (shriekerCell != null && shriekerCell.placed && !shriekerCell.reverted) {
                class_2338 sp = shriekerCell.pos.method_10084();
                // It shrieks at age 46 and again visually at 68, and its shrieking state is
                // switched off at age 90.
                if (age == SHRIEK) { setShrieking(sp, true); shriekFx(); }
                if (age == SHRIEK + 22) shriekFx();
                if (age == SHRIEK + 44) setShrieking(sp, false);
            }
            if (sensorCell != null && sensorCell.placed && !sensorCell.reverted
                    && age >= SHRIEK && age < REVERT_START) {
                class_2338 sp = sensorCell.pos.method_10084();
                // Toggles in a 24-tick cycle from the shriek: on at ages 46, 70 and 94, off at 56,
                // 80 and 104, all before the revert starts at 106.
                int ph = (age - SHRIEK) % 24;
                if (ph == 0 || ph == 10) {
                    class_2680 cur = world.method_8320(sp);
                    // The block state is read again and changed only if the sensor block is still
                    // there, so a block someone else changed is left alone.
                    if (cur.method_27852(class_2246.field_28108)) {
                        boolean on = ph == 0;
                        world.method_8652(sp, cur.method_11657(class_5703.field_28111,
                                on ? class_5705.field_28122 : class_5705.field_28121), FLAGS);
                        if (on) world.method_8396(null, sp, class_3417.field_28081,
                                class_3419.field_15245, 1.5f, 1.0f);
                    }
                }
            }
            if (age >= REVERT_START) {
                int k = 0;
                // Walks from the farthest cell to the nearest; k counts this tick's reverts, so
                // only every third plays particles and sound.
                for (int i = cells.size() - 1; i >= 0; i--) {
                    Cell c = cells.get(i);
                    if (c.placed && !c.reverted && age >= c.revertTick) revert(c, k++ % 3 == 0);
                }
            }
        }

        void shriekFx() {
            double x = base.field_1352, y = base.field_1351 + 0.5, z = base.field_1350;
            for (int i = 0; i < 5; i++) {
                // Five of these particles with arguments 0, 5, 10, 15 and 20, all spawned at once.
                world.method_14199(new class_7290(5 * i), x, y, z, 1, 0, 0, 0, 0);
            }
            world.method_14199(class_2398.field_38908, x, y, z, 1, 0, 0, 0, 0);
            world.method_14199(class_2398.field_38002, x, y, z, 30, 0.8, 0.6, 0.8, 0.06);
        }

        void setShrieking(class_2338 sp, boolean on) {
            class_2680 cur = world.method_8320(sp);
            // Changes the shrieking property only while the block there is still the type that was
            // placed.
            if (cur.method_27852(class_2246.field_37571)) {
                world.method_8652(sp, cur.method_11657(class_7268.field_38229, on), FLAGS);
            }
        }

        void place(Cell c) {
            c.placed = true;
            // The ground block is written before the block above it. A placedAbove of the plain
            // default state replaces a non-empty original above.
            world.method_8652(c.pos, c.placedGround, FLAGS);
            if (c.placedAbove != null) world.method_8652(c.pos.method_10084(), c.placedAbove, FLAGS);
            world.method_14199(class_2398.field_38004,
                    c.pos.method_10263() + 0.5, c.pos.method_10264() + 1.05, c.pos.method_10260() + 0.5,
                    2, 0.25, 0.05, 0.25, 0.01);
            if (c == shriekerCell) {
                world.method_8396(null, c.pos, class_3417.field_38067, class_3419.field_15245, 1.2f, 1.4f);
            } else if (c.appearTick == SHRIEK + SPREAD_STEP * (int) Math.ceil(c.dist) && RNG.nextInt(4) == 0) {
                world.method_8396(null, c.pos, class_3417.field_37357, class_3419.field_15245,
                        1f, 0.8f + RNG.nextFloat() * 0.4f);
            }
        }

        void revert(Cell c, boolean fx) {
            c.reverted = true;
            // Each position is restored only if it still holds the placed block type; anything
            // changed since then is left as it is.
            if (c.placedAbove != null) {
                class_2680 cur = world.method_8320(c.pos.method_10084());
                if (cur.method_27852(c.placedAbove.method_26204())) {
                    world.method_8652(c.pos.method_10084(), c.origAbove, FLAGS);
                }
            }
            class_2680 cur = world.method_8320(c.pos);
            if (cur.method_27852(c.placedGround.method_26204())) world.method_8652(c.pos, c.origGround, FLAGS);
            if (fx) {
                world.method_14199(class_2398.field_38004,
                        c.pos.method_10263() + 0.5, c.pos.method_10264() + 1.05, c.pos.method_10260() + 0.5,
                        2, 0.25, 0.05, 0.25, 0.01);
                world.method_8396(null, c.pos, class_3417.field_37359, class_3419.field_15245,
                        0.6f, 1f + RNG.nextFloat() * 0.3f);
            }
        }

        void cleanup() {
            // Reverts silently only the cells still placed, then removes every entity; calling it
            // more than once does no harm.
            for (Cell c : cells) if (c.placed && !c.reverted) revert(c, false);
            if (shadow != null) shadow.method_31472();
            if (fist != null) fist.method_31472();
            for (var c : chains) if (c != null) c.method_31472();
            if (clone != null && clone.method_5805()) clone.method_31472();
        }

        // ---- construction ----

        void buildCells(class_2338 bp) {
            int cx = bp.method_10263(), cz = bp.method_10260();
            Cell center = null;
            // Scans a square and keeps the disc within RADIUS + 0.4, so offsets such as (5, 2)
            // with distance 5.385 are included.
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    double d = Math.hypot(dx, dz);
                    if (d > RADIUS + 0.4) continue;
                    // A column may sit up to 2 blocks above or below the center ground, so the
                    // effect follows uneven terrain; columns with no match are skipped.
                    class_2338 col = findColumn(world, cx + dx, bp.method_10264(), cz + dz);
                    if (col == null) continue;
                    Cell cell = new Cell();
                    cell.pos = col;
                    cell.dist = d;
                    cell.origGround = world.method_8320(col);
                    cell.origAbove = world.method_8320(col.method_10084());
                    cell.placedGround = class_2246.field_37568.method_9564();
                    // A non-empty block above is cleared for the effect's duration; otherwise, off
                    // center, there is a 35 percent chance of a decoration with that property set
                    // to true.
                    if (!cell.origAbove.method_26215()) cell.placedAbove = class_2246.field_10124.method_9564();
                    else if (d > 0.5 && RNG.nextInt(100) < 35) {
                        cell.placedAbove = class_2246.field_37569.method_9564()
                                .method_11657(class_2741.field_12546, true);
                    }
                    cell.appearTick = d == 0 ? SHRIEKER_PLACE : SHRIEK + SPREAD_STEP * (int) Math.ceil(d);
                    cells.add(cell);
                    if (dx == 0 && dz == 0) center = cell;
                }
            }
            // Without a usable center column there is no shrieker, so the block effect is dropped
            // entirely.
            if (center == null) { cells.clear(); return; }
            shriekerCell = center;
            center.placedAbove = class_2246.field_37571.method_9564()
                    .method_11657(class_7268.field_38422, false)
                    .method_11657(class_7268.field_38229, false);

            List<Cell> near = new ArrayList<>();
            for (Cell c : cells) {
                // The sensor goes on a random cell 1 to 2.3 from the center whose space above was
                // empty, and replaces any decoration chosen there.
                if (c != center && c.dist >= 1.0 && c.dist <= 2.3 && c.origAbove.method_26215()) near.add(c);
            }
            if (!near.isEmpty()) {
                sensorCell = near.get(RNG.nextInt(near.size()));
                sensorCell.placedAbove = class_2246.field_28108.method_9564();
            }

            // Sorting by distance makes the last cell the farthest, which gives max and the
            // far-to-near order used by the revert loop.
            cells.sort(Comparator.comparingDouble(x -> x.dist));
            double max = Math.max(1.0, cells.get(cells.size() - 1).dist);
            // nearer cells revert later, so the effect recedes inward
            for (Cell c : cells) {
                // Nearer cells revert later: the farthest reverts from tick 106, the center at 158
                // to 160, with 0 to 2 ticks of random jitter.
                double near1 = 1.0 - c.dist / max;
                c.revertTick = REVERT_START + (int) (near1 * 52.0) + RNG.nextInt(3);
            }
        }

        /**
         * Creates an entity holding the item, places it, gives it its first transformation and a
         * shared tag, then adds it to the world.
         */
        class_8113.class_8122 spawn(class_1792 item, class_243 pos, class_4590 transform) {
            var disp = new class_8113.class_8122(class_1299.field_42456, world);
            disp.method_48897(new class_1799(item));
            disp.method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
            disp.method_48849(transform);
            disp.method_5780("killeffect_warden_requiem");
            world.method_8649(disp);
            return disp;
        }
    }

    // ---- helpers ----

    private static class_4590 xform(Vector3f t, Quaternionf rot, Vector3f scale) {
        // The given rotation is applied together with the scale, and the second rotation is always
        // the identity.
        return new class_4590(t, rot, scale, new Quaternionf());
    }

    private static void update(class_8113.class_8122 disp, class_4590 xform, int duration) {
        disp.method_48849(xform);
        // Sets the new transformation, then its blend duration with a zero start delay, so the
        // change blends over that many ticks starting now.
        disp.method_52524(duration);
        disp.method_52525(0);
    }

    private static class_2338 findGround(class_3218 world, class_243 pos) {
        // Starts 0.2 above the death point and checks at most that block and the two below it,
        // stopping at the world's bottom; the first block whose top face passes the solid-face
        // test is the ground, otherwise the result is null.
        class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
        for (int d = 0; d <= 2; d++) {
            class_2338 p = start.method_10087(d);
            if (p.method_10264() < world.method_31607()) break;
            class_2680 state = world.method_8320(p);
            if (state.method_26206(world, p, class_2350.field_11036)) return p;
        }
        return null;
    }

    private static class_2338 findColumn(class_3218 world, int x, int groundY, int z) {
        // Scans downward from 2 above to 2 below the given height and returns the highest block
        // that qualifies.
        for (int y = groundY + 2; y >= groundY - 2; y--) {
            class_2338 p = new class_2338(x, y, z);
            class_2680 s = world.method_8320(p);
            if (!s.method_26206(world, p, class_2350.field_11036)) continue;
            // Skips blocks with a block entity and blocks that already are the placed ground type,
            // so a second overlapping effect never records another effect's block as the original.
            if (s.method_31709() || s.method_27852(class_2246.field_37568)) continue;
            if (!s.method_26227().method_15769()) continue;
            // Skips fluid-holding blocks and blocks that report negative hardness.
            if (s.method_26214(world, p) < 0) continue;
            class_2680 above = world.method_8320(p.method_10084());
            // The space above must be air or replaceable and hold no fluid, so the placed block
            // above has room.
            if ((above.method_26215() || above.method_45474()) && above.method_26227().method_15769()) return p;
        }
        return null;
    }
}
