/*
 * Runs a timed 140-tick effect around a point, driven from the shared ACTIVE list. play queues an
 * Instance. Each call to tick advances every queued Instance by one age step and drops those that
 * finish or throw. Each Instance records ground columns within about seven blocks and writes its
 * chosen state to them in rings moving outward. It grows spawned entities (frost, coffin, roses,
 * crystals, bigRose), then writes the recorded states back from the edge inward and discards
 * everything. restoreAll runs cleanup on every queued Instance, so recorded columns get their
 * original states back even if the effect is cut short.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.ArrayList;
import java.util.Collections;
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
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4590;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BlueRoseGardenEffect {
    private static final int RADIUS = 7;
    private static final int ICE_START = 8;
    private static final int RING_STEP = 3;
    private static final int BIG_ROSE_START = 30;
    private static final int BIG_ROSE_BLOOM = 18;
    private static final int REVERT_START = 100;
    private static final int REVERT_SPAN = 30;
    private static final int SHATTER = 124;
    private static final int END = 140;
    private static final int ROSES = 28;
    private static final int CRYSTALS = 14;
    private static final int FLAGS = 18;
    /**
     * Shared by every instance. Because it is a CopyOnWriteArrayList, tick can remove entries
     * while it walks the list, since the iterator sees a snapshot, and play can add entries at the
     * same time.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();
    /**
     * One generator shared by all instances for layout, timing jitter, particles and sound pitch.
     */
    private static final Random RNG = new Random();

    private BlueRoseGardenEffect() {
    }

    /**
     * All setup runs in the constructor, including the ground search, the first entity spawns and
     * the opening sounds, so the first tick an instance sees is age 1.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /**
     * A throwing instance is still cleaned up before removal, so its recorded columns are written
     * back instead of being left in their placed state.
     */
    public static void tick() {
        for (Instance in : ACTIVE) {
            try {
                if (in.tick()) ACTIVE.remove(in);
            } catch (Exception e) {
                in.cleanup();
                ACTIVE.remove(in);
            }
        }
    }

    /**
     * cleanup runs on every instance before the list is cleared, so no instance is dropped without
     * its columns being written back.
     */
    public static void restoreAll() {
        for (Instance in : ACTIVE) in.cleanup();
        ACTIVE.clear();
    }

    /**
     * One ground column. It is placed once when age reaches appear, and reverted once when age
     * reaches revert. isPlaced and reverted stop either write from repeating.
     */
    private static final class Cell {
        class_2338 pos;
        class_2680 origGround;
        class_2680 origAbove;
        class_2680 placed;
        double dist;
        int appear;
        int revert;
        boolean isPlaced;
        boolean reverted;
    }

    /**
     * A rose or crystal whose entity d is spawned lazily at tick start. goneAt stays -1 until the
     * shrink-out begins. gone marks a deco that is finished for good.
     */
    private static final class Deco {
        class_8113.class_8122 d;
        Cell cell;
        double x;
        double y;
        double z;
        float scale;
        float yaw;
        float tilt;
        boolean crystal;
        int start;
        boolean gone;
        int goneAt = -1;
    }

    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final double gx;
        final double gy;
        final double gz;
        final class_2680 groundState;
        final List<Cell> cells = new ArrayList<>();
        final List<Deco> decos = new ArrayList<>();
        class_8113.class_8122 coffin;
        class_8113.class_8122 frost;
        class_8113.class_8122 bigRose;
        int age = 0;

        /**
         * Searches downward from pos.y + 0.2 over four positions, stopping early below
         * method_31607. The first state that passes method_26206 on field_11036 becomes ground,
         * and gy is set one above it. For example, pos.y 64.0 starts at 64, and if 63 passes, gy
         * is 64.0. If nothing passes, gy stays pos.y, groundState keeps its field_10340 default
         * and no cells are built.
         */
        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;
            double y = pos.field_1351;
            class_2680 gs = class_2246.field_10340.method_9564();
            class_2338 ground = null;
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 3; i++) {
                class_2338 p = start.method_10087(i);
                if (p.method_10264() < world.method_31607()) break;
                class_2680 s = world.method_8320(p);
                if (s.method_26206(world, p, class_2350.field_11036)) {
                    y = p.method_10264() + 1.0;
                    gs = s;
                    ground = p;
                    break;
                }
            }
            this.gx = pos.field_1352;
            this.gy = y;
            this.gz = pos.field_1350;
            this.groundState = gs;
            if (clone != null) {
                clone.method_5808(pos.field_1352, y, pos.field_1350, clone.method_36454(), 0.0F);
                clone.method_5875(true);
                clone.method_18800(0.0, 0.0, 0.0);
            }
            // Without a ground position no columns are recorded, so the effect only shows entities
            // and particles.
            if (ground != null) buildCells(ground);
            this.frost = spawn(ModItems.BLUE_ROSE_GARDEN_FROST, new Vector3f((float) this.gx, (float) this.gy + 0.04F, (float) this.gz), BlueRoseGardenEffect.flat(0.2F, 0.0F), 13);
            this.coffin = spawn(ModItems.BLUE_ROSE_GARDEN_COFFIN, new Vector3f((float) this.gx, (float) this.gy + 0.3F, (float) this.gz), BlueRoseGardenEffect.scale3(0.2F, 0.2F, 0.2F), 9);
            world.method_8396(null, class_2338.method_49637(this.gx, this.gy, this.gz), class_3417.field_27853, class_3419.field_15248, 2.0F, 0.6F);
            world.method_8396(null, class_2338.method_49637(this.gx, this.gy, this.gz), class_3417.field_26980, class_3419.field_15248, 2.0F, 1.5F);
        }

        /**
         * Scans a 15 by 15 square around ground and keeps offsets with hypot at most 7.4. For
         * example, (7,1) at about 7.07 is kept, while (7,3) at about 7.62 is dropped. Columns
         * within 2.4 always get field_10384. Farther ones get field_10384 with a 28 in 100 chance
         * and field_10225 otherwise. appear is 6 at the centre and 8 + 3·ceil(d) elsewhere, so d =
         * 1 appears at 11, d ≈ 1.41 at 14 and d ≈ 7.07 at 32.
         */
        void buildCells(class_2338 ground) {
            int cx = ground.method_10263();
            int cz = ground.method_10260();
            for (int dx = -7; dx <= 7; dx++) {
                for (int dz = -7; dz <= 7; dz++) {
                    double d = Math.hypot(dx, dz);
                    if (d > 7.4) continue;
                    class_2338 col = this.findColumn(cx + dx, ground.method_10264(), cz + dz);
                    if (col == null) continue;
                    Cell c = new Cell();
                    c.pos = col;
                    c.dist = d;
                    c.origGround = this.world.method_8320(col);
                    c.origAbove = this.world.method_8320(col.method_10084());
                    c.placed = !(d <= 2.4) && RNG.nextInt(100) >= 28 ? class_2246.field_10225.method_9564() : class_2246.field_10384.method_9564();
                    c.appear = d < 0.5 ? 6 : 8 + 3 * (int) Math.ceil(d);
                    this.cells.add(c);
                }
            }
            if (this.cells.isEmpty()) {
                return;
            }
            // Sorting by distance makes the last cell the farthest. The floor of 1.0 avoids a
            // division by zero when only the centre column exists.
            this.cells.sort(Comparator.comparingDouble(c1 -> c1.dist));
            double max = Math.max(1.0, this.cells.get(this.cells.size() - 1).dist);
            for (Cell c : this.cells) {
                // Revert order runs inward. The farthest cells get 100 to 102, and the centre gets
                // 130 to 132. Since appear never exceeds 32, every cell is placed long before it
                // reverts.
                c.revert = 100 + (int) ((1.0 - c.dist / max) * 30.0) + RNG.nextInt(3);
            }
            // The shuffled copy randomises which columns get decorations while cells keeps its
            // distance order.
            List<Cell> pool = new ArrayList<>(this.cells);
            Collections.shuffle(pool, RNG);
            for (Cell c : pool) {
                // Up to 28 roses, never closer than 1.4 to the centre. Each is jittered by up to
                // ±0.25 and rejected if within 1.0 of an existing decoration. The loop keeps
                // scanning after the cap but adds nothing more.
                if (this.decos.size() >= 28 || c.dist < 1.4) continue;
                double x = c.pos.method_10263() + 0.5 + (RNG.nextDouble() - 0.5) * 0.5;
                double z = c.pos.method_10260() + 0.5 + (RNG.nextDouble() - 0.5) * 0.5;
                boolean ok = true;
                for (Deco o : this.decos) {
                    if (!(Math.hypot(o.x - x, o.z - z) < 1.0)) continue;
                    ok = false;
                    break;
                }
                if (!ok) continue;
                Deco r = new Deco();
                r.cell = c;
                r.x = x;
                r.z = z;
                r.y = c.pos.method_10264() + 1.0;
                r.scale = 0.85F + RNG.nextFloat() * 0.75F;
                r.yaw = (float) (RNG.nextDouble() * 6.28);
                // Roses start two ticks after their column is placed, so they grow on top of the
                // placed block.
                r.start = c.appear + 2;
                this.decos.add(r);
            }
            int crystals = 0;
            for (Cell c : pool) {
                // Up to 14 crystals, at least 1.8 from the centre, jittered by up to ±0.2. They
                // are spaced 0.9 from all roses and earlier crystals, so crystals fill gaps left
                // between roses.
                if (crystals >= 14 || c.dist < 1.8) continue;
                double x = c.pos.method_10263() + 0.5 + (RNG.nextDouble() - 0.5) * 0.4;
                double z = c.pos.method_10260() + 0.5 + (RNG.nextDouble() - 0.5) * 0.4;
                boolean ok = true;
                for (Deco o : this.decos) {
                    if (!(Math.hypot(o.x - x, o.z - z) < 0.9)) continue;
                    ok = false;
                    break;
                }
                if (!ok) continue;
                Deco k = new Deco();
                k.crystal = true;
                k.cell = c;
                k.x = x;
                k.z = z;
                k.y = c.pos.method_10264() + 1.0;
                k.scale = 0.7F + RNG.nextFloat() * 0.9F;
                k.yaw = (float) (RNG.nextDouble() * 6.28);
                // Tilt lies within ±0.2 radians and is applied about Z after the yaw.
                k.tilt = (float) ((RNG.nextDouble() - 0.5) * 0.4);
                // Crystals start one tick after their column, a tick before a rose on the same
                // column would.
                k.start = c.appear + 1;
                this.decos.add(k);
                ++crystals;
            }
        }

        /**
         * Tries heights y+2 down to y-2 and returns the first position that meets every check. It
         * must pass method_26206 upward and fail method_31709. Its fluid must pass method_15769,
         * and method_26214 must not be negative. It must not already be field_10225, field_10384
         * or field_10295. The state above must pass method_26215 or method_45474 and hold an empty
         * fluid. It returns null when no height qualifies, and that column gets no cell.
         */
        class_2338 findColumn(int x, int y, int z) {
            for (int yy = y + 2; yy >= y - 2; --yy) {
                class_2680 above;
                class_2680 s;
                class_2338 p = new class_2338(x, yy, z);
                if (!(s = this.world.method_8320(p)).method_26206(this.world, p, class_2350.field_11036) || s.method_31709() || !s.method_26227().method_15769() || s.method_26214(this.world, p) < 0.0f || s.method_27852(class_2246.field_10225) || s.method_27852(class_2246.field_10384) || s.method_27852(class_2246.field_10295) || !(above = this.world.method_8320(p.method_10084())).method_26215() && !above.method_45474() || !above.method_26227().method_15769()) continue;
                return p;
            }
            return null;
        }

        /**
         * The step order matters. stepCoffin runs shatter at age 124, which discards the clone
         * before stepVictim runs. cleanup at 140 then removes whatever is left before the instance
         * reports itself finished.
         */
        boolean tick() {
            ++this.age;
            this.stepCoffin();
            this.stepFrost();
            this.stepCells();
            this.stepDecos();
            this.stepBigRose();
            this.stepVictim();
            this.stepAmbient();
            if (this.age >= 140) {
                this.cleanup();
                return true;
            }
            return false;
        }

        void stepCoffin() {
            class_8113.class_8122 coffin = this.coffin;
            if (coffin == null || !coffin.method_5805()) {
                return;
            }
            // Scale grows linearly from 0.2 to 1 over the first ten ticks, for example 0.6 at age
            // 5. The y offset of 1.5·g moves with the scale.
            float g = Math.min(1.0f, 0.2f + (float) this.age / 10.0f * 0.8f);
            // At age 124 the coffin is nulled in shatter, so this branch runs only once.
            if (this.age >= 124) {
                this.shatter();
                return;
            }
            coffin.method_5814(this.gx, this.gy + 1.5 * (double) g, this.gz);
            BlueRoseGardenEffect.upd(coffin, BlueRoseGardenEffect.scale3(g * 0.95f, g, g * 0.95f), 1);
            // Particles appear at ages 2, 4, 6, 8 and 10.
            if (this.age < 12 && this.age % 2 == 0) {
                this.world.method_14199(class_2398.field_28013, this.gx, this.gy + 1.0, this.gz, 6, 0.5, 0.8, 0.5, 0.02);
            }
        }

        /**
         * Discards the coffin and the clone, if it is still alive, at the same tick as the burst.
         * The later cleanup then finds nothing left to remove here.
         */
        void shatter() {
            class_2388 ice = new class_2388(class_2398.field_11217, class_2246.field_10384.method_9564());
            this.world.method_14199(ice, this.gx, this.gy + 1.1, this.gz, 90, 0.5, 0.9, 0.5, 0.25);
            this.world.method_14199(class_2398.field_28013, this.gx, this.gy + 1.1, this.gz, 50, 0.5, 0.9, 0.5, 0.2);
            this.world.method_8396(null, class_2338.method_49637(this.gx, this.gy, this.gz), class_3417.field_15081, class_3419.field_15248, 2.0f, 0.7f);
            this.world.method_8396(null, class_2338.method_49637(this.gx, this.gy, this.gz), class_3417.field_26942, class_3419.field_15248, 2.0f, 0.8f);
            if (this.coffin != null) {
                this.coffin.method_31472();
                this.coffin = null;
            }
            if (this.clone != null && this.clone.method_5805()) {
                this.clone.method_31472();
            }
        }

        void stepFrost() {
            class_8113.class_8122 frost = this.frost;
            if (frost == null || !frost.method_5805()) {
                return;
            }
            // Width grows from 0.2 to 0.5 over ages 0 to 7. From 8 to 50 it eases out from 0.5 to
            // 4.5, reaching 3.5 at age 29 because 1 − 0.5² is 0.75. After that it holds at 4.5.
            float s = this.age < 8 ? 0.2f + 0.3f * (float) this.age / 8.0f : (this.age <= 50 ? 0.5f + 4.0f * (float) (1.0 - Math.pow(1.0 - (double) (this.age - 8) / 42.0, 2.0)) : 4.5f);
            if (this.age > 100) {
                // After age 100 the width shrinks linearly over 30 ticks, for example to 2.25 at
                // age 115. It never falls below 2 percent.
                s *= (float) Math.max(0.02, 1.0 - (double) (this.age - 100) / 30.0);
            }
            BlueRoseGardenEffect.upd(frost, BlueRoseGardenEffect.flat(s, (float) this.age * 0.004f), 2);
            // The frost is discarded at 132, after every cell has reverted, since the latest
            // revert tick is 132.
            if (this.age >= 132) {
                this.frost.method_31472();
                this.frost = null;
            }
        }

        void stepCells() {
            for (Cell c : this.cells) {
                // Placement and revert are checked in the same pass. The revert check needs
                // isPlaced, so a cell can never revert before it is placed.
                if (!c.isPlaced && this.age >= c.appear) {
                    this.place(c);
                }
                if (!c.isPlaced || c.reverted || this.age < c.revert) continue;
                this.revert(c);
            }
        }

        void place(Cell c) {
            c.isPlaced = true;
            // The state above is replaced with field_10124 only when it did not already pass
            // method_26215. revert restores it only in that case too.
            this.world.method_8652(c.pos, c.placed, 18);
            if (!c.origAbove.method_26215()) {
                this.world.method_8652(c.pos.method_10084(), class_2246.field_10124.method_9564(), 18);
            }
            double x = (double) c.pos.method_10263() + 0.5;
            double y = (double) c.pos.method_10264() + 1.05;
            double z = (double) c.pos.method_10260() + 0.5;
            this.world.method_14199(class_2398.field_28013, x, y, z, 3, 0.3, 0.05, 0.3, 0.02);
            // Roughly one non-centre placement in three adds coloured particles, and about one in
            // five plays a sound.
            if (c.dist >= 0.5 && RNG.nextInt(3) == 0) {
                this.world.method_14199(new class_2390(new Vector3f(0.45f, 0.8f, 1.0f), 1.2f), x, y + 0.1, z, 2, 0.25, 0.05, 0.25, 0.0);
            }
            if (c.dist >= 0.5 && c.appear == 8 + 3 * (int) Math.ceil(c.dist) && RNG.nextInt(5) == 0) {
                this.world.method_8396(null, c.pos, class_3417.field_14843, class_3419.field_15245, 0.7f, 1.2f + RNG.nextFloat() * 0.5f);
            }
        }

        void revert(Cell c) {
            c.reverted = true;
            class_2680 cur = this.world.method_8320(c.pos);
            // origGround is written back only if the column still holds the placed block. A block
            // changed by something else in the meantime is left alone.
            if (cur.method_27852(c.placed.method_26204())) {
                this.world.method_8652(c.pos, c.origGround, 18);
            }
            // origAbove is restored only when the spot above currently passes method_26215, so
            // nothing put there since is overwritten.
            if (!c.origAbove.method_26215() && this.world.method_8320(c.pos.method_10084()).method_26215()) {
                this.world.method_8652(c.pos.method_10084(), c.origAbove, 18);
            }
            double x = (double) c.pos.method_10263() + 0.5;
            double y = (double) c.pos.method_10264() + 1.05;
            double z = (double) c.pos.method_10260() + 0.5;
            this.world.method_14199(new class_2388(class_2398.field_11217, class_2246.field_10225.method_9564()), x, y, z, 5, 0.3, 0.1, 0.3, 0.05);
            this.world.method_14199(class_2398.field_28013, x, y + 0.2, z, 3, 0.3, 0.2, 0.3, 0.04);
            if (RNG.nextInt(4) == 0) {
                this.world.method_8396(null, c.pos, class_3417.field_15081, class_3419.field_15245, 0.5f, 1.4f + RNG.nextFloat() * 0.4f);
            }
        }

        void stepDecos() {
            for (Deco o : this.decos) {
                if (o.gone) continue;
                // t counts ticks since this decoration's start. Negative values mean it has not
                // begun.
                int t = this.age - o.start;
                if (t < 0) continue;
                // Shrinking starts four ticks before the decoration's column reverts, so the entity
                // has shrunk away by the time the column is written back.
                boolean vanish = this.age >= o.cell.revert - 4;
                if (vanish && o.goneAt < 0) {
                    o.goneAt = this.age;
                }
                float g;
                if (o.goneAt >= 0) {
                    // Shrink-out runs linearly from 1 to 0 over four ticks after goneAt.
                    g = Math.max(0.0f, 1.0f - (float) (this.age - o.goneAt) / 4.0f);
                } else {
                    double u = Math.min(1.0, (double) t / (o.crystal ? 8.0 : 12.0));
                    // A back-out ease over 8 ticks for crystals and 12 for roses. It gives 0 at u
                    // = 0 and 1 at u = 1, and overshoots in between. At u = 0.8 it gives 1 −
                    // 0.0216 + 0.0681 ≈ 1.047.
                    g = (float) (1.0 + 2.70158 * Math.pow(u - 1.0, 3.0) + 1.70158 * Math.pow(u - 1.0, 2.0));
                }
                if (o.d == null) {
                    // A decoration that begins already vanishing is never spawned.
                    if (g <= 0.0f) {
                        o.gone = true;
                        continue;
                    }
                    o.d = this.spawn(o.crystal ? ModItems.BLUE_ROSE_GARDEN_CRYSTAL : ModItems.BLUE_ROSE_GARDEN_ROSE, new Vector3f((float) o.x, (float) o.y, (float) o.z), BlueRoseGardenEffect.scale3(0.05f, 0.05f, 0.05f), o.crystal ? 10 : 12);
                    this.world.method_14199(class_2398.field_28013, o.x, o.y + 0.3, o.z, 6, 0.2, 0.2, 0.2, 0.05);
                }
                // Transforms are only sent while growing, for t up to 14, or while vanishing. In
                // between, the entity keeps its last transform.
                boolean anim = o.goneAt >= 0 || t <= 14;
                if (!anim) continue;
                float sc = o.scale * Math.max(0.001f, g);
                // Crystals are stretched in height by 1 + 0.5·(scale − 0.7). For example, scale
                // 1.6 gives 1.45 times its width.
                float h = o.crystal ? sc * (1.0f + 0.5f * (o.scale - 0.7f)) : sc;
                o.d.method_5814(o.x, o.y + 1.5 * (double) h, o.z);
                Quaternionf q = new Quaternionf().rotationY(o.yaw).rotateZ(o.tilt);
                BlueRoseGardenEffect.upd(o.d, new class_4590(new Vector3f(), q, new Vector3f(sc, h, sc), new Quaternionf()), 1);
                // The burst plays once, on the first vanishing tick.
                if (o.goneAt >= 0 && this.age == o.goneAt) {
                    this.world.method_14199(class_2398.field_28013, o.x, o.y + 0.6, o.z, 16, 0.3, 0.4, 0.3, 0.12);
                    this.world.method_14199(new class_2390(new Vector3f(0.4f, 0.7f, 1.0f), 1.4f), o.x, o.y + 0.6, o.z, 10, 0.3, 0.4, 0.3, 0.05);
                    this.world.method_14199(class_2398.field_11207, o.x, o.y + 0.6, o.z, 5, 0.25, 0.4, 0.25, 0.08);
                }
                // The entity is discarded four ticks after goneAt, when g has reached 0.
                if (o.goneAt < 0 || this.age - o.goneAt < 4) continue;
                o.d.method_31472();
                o.d = null;
                o.gone = true;
            }
        }

        void stepBigRose() {
            if (this.age == 30) {
                this.bigRose = this.spawn(ModItems.BLUE_ROSE_GARDEN_ROSE, new Vector3f((float) this.gx, (float) this.gy + 2.4f, (float) this.gz), BlueRoseGardenEffect.scale3(0.05f, 0.05f, 0.05f), 14);
                this.world.method_8396(null, class_2338.method_49637(this.gx, this.gy + 2.5, this.gz), class_3417.field_43154, class_3419.field_15248, 2.0f, 1.4f);
            }
            class_8113.class_8122 bigRose = this.bigRose;
            if (bigRose == null || !bigRose.method_5805()) {
                return;
            }
            // This is the same back-out ease over 18 ticks, doubled. At age 39, u = 0.5 gives g ≈
            // 1.088, so sc ≈ 2.18.
            double u = Math.min(1.0, (double) (this.age - 30) / 18.0);
            float g = (float) (1.0 + 2.70158 * Math.pow(u - 1.0, 3.0) + 1.70158 * Math.pow(u - 1.0, 2.0));
            float sc = 2.0f * Math.max(0.02f, g);
            // From age 120 it shrinks over six ticks, for example to half at 123, before being
            // removed at 124.
            if (this.age >= 120) {
                sc *= (float) Math.max(0.02, 1.0 - (double) (this.age - 120) / 6.0);
            }
            // Adds a gentle bob of ±0.06 on top of the scale-dependent height.
            this.bigRose.method_5814(this.gx, this.gy + 2.3 + 1.5 * (double) sc + Math.sin((double) this.age * 0.1) * 0.06, this.gz);
            // The transform is sent every other tick with a duration of 2, so each update spans
            // the gap until the next one.
            if (this.age % 2 == 0) {
                BlueRoseGardenEffect.upd(this.bigRose, new class_4590(new Vector3f(), new Quaternionf().rotationY((float) this.age * 0.03f), new Vector3f(sc, sc, sc), new Quaternionf()), 2);
            }
            if (this.age > 30 && this.age % 3 == 0 && this.age < 120) {
                this.world.method_14199(new class_2390(new Vector3f(0.4f, 0.75f, 1.0f), 1.5f), this.gx + (RNG.nextDouble() - 0.5) * 1.6, this.gy + 3.0 + RNG.nextDouble(), this.gz + (RNG.nextDouble() - 0.5) * 1.6, 1, 0.0, 0.0, 0.0, 0.0);
            }
            if (this.age == 124) {
                this.world.method_14199(class_2398.field_28013, this.gx, this.gy + 3.2, this.gz, 70, 1.0, 0.8, 1.0, 0.25);
                this.world.method_14199(class_2398.field_11207, this.gx, this.gy + 3.2, this.gz, 30, 1.0, 0.8, 1.0, 0.2);
                this.bigRose.method_31472();
                this.bigRose = null;
            }
        }

        void stepVictim() {
            if (this.clone != null && this.clone.method_5805()) {
                this.clone.method_18800(0.0, 0.0, 0.0);
                this.clone.method_5814(this.gx, this.gy, this.gz);
                // Given that age starts at 1, this fires only at ages 8 and 16.
                if (this.age % 8 == 0 && this.age < 24) {
                    // The byte 2 is passed as it stands.
                    this.world.method_8421(this.clone, (byte) 2);
                }
            }
        }

        void stepAmbient() {
            // Runs on even ages from 8 to 128.
            if (this.age < 8 || this.age >= 130 || this.age % 2 != 0) {
                return;
            }
            double a = RNG.nextDouble() * 3.141592653589793 * 2.0;
            // The spawn radius cap grows by 0.2 per tick, from 1 at age 8 to the full 7 at age 38.
            double r = RNG.nextDouble() * Math.min(7.0, 1.0 + (double) (this.age - 8) * 0.2);
            this.world.method_14199(class_2398.field_28013, this.gx + Math.cos(a) * r, this.gy + 0.3 + RNG.nextDouble() * 1.5, this.gz + Math.sin(a) * r, 2, 0.1, 0.2, 0.1, 0.01);
            if (RNG.nextInt(3) == 0) {
                this.world.method_14199(class_2398.field_11204, this.gx + Math.cos(a) * r, this.gy + 0.15, this.gz + Math.sin(a) * r, 1, 0.2, 0.02, 0.2, 0.005);
            }
        }

        /**
         * Applies the same guarded write-back as revert, without the effects. Reverted flags and
         * nulled fields make a second call skip the work already done. The clone is discarded only
         * if method_5805 still holds.
         */
        void cleanup() {
            for (Cell c : this.cells) {
                if (!c.isPlaced || c.reverted) continue;
                c.reverted = true;
                class_2680 cur = this.world.method_8320(c.pos);
                if (cur.method_27852(c.placed.method_26204())) {
                    this.world.method_8652(c.pos, c.origGround, 18);
                }
                if (c.origAbove.method_26215() || !this.world.method_8320(c.pos.method_10084()).method_26215()) continue;
                this.world.method_8652(c.pos.method_10084(), c.origAbove, 18);
            }
            for (Deco o : this.decos) {
                if (o.d == null) continue;
                o.d.method_31472();
                o.d = null;
            }
            if (this.coffin != null) {
                this.coffin.method_31472();
                this.coffin = null;
            }
            if (this.frost != null) {
                this.frost.method_31472();
                this.frost = null;
            }
            if (this.bigRose != null) {
                this.bigRose.method_31472();
                this.bigRose = null;
            }
            if (this.clone != null && this.clone.method_5805()) {
                this.clone.method_31472();
            }
        }

        /**
         * Every decoration and prop uses this helper. Light is stored as both "sky" and "block" in
         * a "brightness" compound. That compound is added to the nbt filled by method_5647 and
         * passed back through method_5651. The tag passed to method_5780 is the same on every
         * spawned entity.
         */
        class_8113.class_8122 spawn(class_1792 item, Vector3f at, class_4590 t, int light) {
            class_8113.class_8122 d = new class_8113.class_8122(class_1299.field_42456, this.world);
            d.method_48897(new class_1799(item));
            d.method_5814(at.x, at.y, at.z);
            d.method_48849(t);
            class_2487 nbt = new class_2487();
            d.method_5647(nbt);
            class_2487 br = new class_2487();
            br.method_10569("sky", light);
            br.method_10569("block", light);
            nbt.method_10566("brightness", br);
            d.method_5651(nbt);
            d.method_5780("killeffect_blue_rose_garden");
            this.world.method_8649(d);
            return d;
        }
    }

    /**
     * Applies no translation and no rotation, only per-axis scale.
     */
    private static class_4590 scale3(float x, float y, float z) {
        return new class_4590(new Vector3f(), new Quaternionf(), new Vector3f(x, y, z), new Quaternionf());
    }

    /**
     * Scales x and z by s, keeps y at 1, and rotates rot radians about Y.
     */
    private static class_4590 flat(float s, float rot) {
        return new class_4590(new Vector3f(), new Quaternionf().rotationY(rot), new Vector3f(s, 1.0f, s), new Quaternionf());
    }

    /**
     * Applies the transform, passes dur to method_52524, which is 1 or 2 in this file, and passes
     * 0 to method_52525.
     */
    private static void upd(class_8113.class_8122 d, class_4590 t, int dur) {
        d.method_48849(t);
        d.method_52524(dur);
        d.method_52525(0);
    }
}
