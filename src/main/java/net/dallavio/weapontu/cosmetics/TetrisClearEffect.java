/*
 * Plays a timed 96-tick finishing animation around a target. play() registers an Instance, and the
 * shared tick() advances every registered Instance once per call, dropping each one after it
 * cleans up. Each Instance puts up two walls, a back board, a flash panel, a text panel and seven
 * falling pieces as item displays, all placed relative to a ground-snapped base and turned to the
 * clone's facing. Every tick it recomputes each pose from its age, squashes and then removes the
 * clone, and spawns particles at fixed ages. From age 72 it throws the landed pieces out under
 * simple gravity, and at 96 it removes every display and any clone still alive.
 */
package net.dallavio.weapontu.cosmetics;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import net.dallavio.weapontu.ModItems;
import net.dallavio.weapontu.entity.CompanionEntity;
import net.minecraft.class_1299;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_5134;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hiệu ứng kết liễu Tetris: khung gồm hai tường và một nền dựng lên quanh quái, 7 khối lần lượt rơi xuống
 * lấp đầy, quái bị nghiền rồi biến mất, khung nháy sáng, các khối vỡ văng ra, chữ hiện lên rồi mọi thứ
 * thu lại.
 *
 * <ol>
 *   <li><b>Timed (96t)</b>: mỗi mốc t 1 sự kiện, tick 1 lần, mọi giá trị là hàm của t.</li>
 *   <li><b>Zero-leak</b>: mọi display bị remove ở cleanup; instance tự xoá khỏi ACTIVE.</li>
 * </ol>
 */
public final class TetrisClearEffect {
    /**
     * Ages run from 1 because Instance.tick() increments before posing, and the tick that reaches
     * 96 still poses once before cleanup, so an instance ends after 96 calls.
     */
    public static final int TOTAL_TICKS = 96;

    /** Mốc t của khối đầu tiên. */
    public static final int T_FIRST_SPAWN = 6;
    /** Cách nhau giữa hai khối thả (tick). */
    public static final int DROP_GAP = 8;
    /** Thời gian khối rơi từ trên xuống chỗ đáp (tick). */
    public static final int DROP_TICKS = 8;
    /** QUÁI BỊ NGHIỀN. */
    public static final int T_CRUSH = 58;
    /** KHỐI CUỐI CHẠM ĐÁY, QUÁI BIẾN MẤT. */
    public static final int T_LAST_LAND = 62;
    /** KHUNG NHÁY SÁNG. */
    public static final int T_FLASH = 64;
    /** CÁC KHỐI VỠ VĂNG RA, CHỮ HIỆN. */
    public static final int T_SHATTER = 72;
    /** KHUNG VÀ CHỮ THU LẠI. */
    public static final int T_COLLAPSE = 88;

    /**
     * Spacing of the particle grid burst at T_SHATTER. Rows sit at 0.25 + row·0.5 and columns at
     * (c − 3)·0.5, so the grid spans −1.5 to +1.5 across the board.
     */
    private static final double CELL = 0.5; // cạnh 1 ô Tetris
    /**
     * Height above the landing point that a piece starts from: at u = 0, stepPiece places it at y
     * + 8.
     */
    private static final double DROP_H = 8;     // xuất phát cao 8 block
    /**
     * Subtracted from vy every tick once a piece is free, so a vy of 0.4 peaks after 5 ticks.
     */
    private static final double G = 0.08;          // gia tốc rơi (block/t²)

    /**
     * Copy-on-write, so tick() can remove a finished instance while iterating. The loop walks a
     * snapshot, so an instance added by play() during a pass is first advanced on the next call.
     */
    private static final List<Instance> ACTIVE = new CopyOnWriteArrayList<>();

    private TetrisClearEffect() {
    }

    /**
     * clone may be null: the board still plays, but nothing is crushed, and since cleared is never
     * set, the pieces never shatter.
     */
    public static void play(class_3218 world, class_243 pos, CompanionEntity clone) {
        ACTIVE.add(new Instance(world, pos, clone));
    }

    /**
     * Each call advances every instance by one age step, so the timeline's tick counts hold only
     * if this runs once per game tick.
     */
    public static void tick() {
        for (Instance instance : ACTIVE) {
            if (instance.tick()) {
                ACTIVE.remove(instance);
            }
        }
    }

    private static float clamp01(double v) {
        return (float) Math.max(0, Math.min(1, v));
    }

    /**
     * Smoothstep on the clamped input: 0 → 0, 0.5 → 0.5, 0.75 → 0.84375, and anything ≥ 1 → 1. The
     * clamp lets callers pass negative phases, e.g. (age − T_COLLAPSE)/6 before age 88 gives 0.
     */
    private static float smooth(double v) {
        float x = clamp01(v);
        return x * x * (3 - 2 * x);
    }

    /**
     * Một khối đang rơi / đang vỡ vụn.
     */
    private static final class Piece {
        /**
         * Assigned by Instance.spawn after all Pieces are built. stepPiece and put then work on it
         * every tick.
         */
        class_8113.class_8122 display;

        final double x;          // chỗ đáp, block ngang tính từ tâm
        final double y;          // độ cao chỗ đáp, block trên đất
        /**
         * Age at which the fall begins. The constructor uses 6 + 8·i, so the last piece lands at
         * 54 + 8 = 62 = T_LAST_LAND.
         */
        final int spawn;
        final float rot0;        // góc xoay ban đầu (rad)
        final double dx0;        // lệch ngang lúc bay (block)
        final Vector3f color;

        /**
         * Makes onLand fire once per piece, while the squash keeps running every tick after
         * land().
         */
        boolean landed = false;

        // Vật lý khi vỡ vụn.
        boolean free = false;
        /**
         * px, py, pz are offsets from base on world axes, not board axes, and vx..vz are their
         * per-tick change. rx..rz are Euler angles applied after the board turn, with wx..wz added
         * each tick.
         */
        double px, py, pz, vx, vy, vz;
        float rx, ry, rz, wx, wy, wz;

        Piece(class_1792 item, class_3218 world, double x, double y, int spawn, float rot0, double dx0, Vector3f color) {
            this.x = x;
            this.y = y;
            this.spawn = spawn;
            this.rot0 = rot0;
            this.dx0 = dx0;
            this.color = color;
        }

        /**
         * Tick on which u reaches 1 and h equals y; e.g. spawn 6 lands at 14.
         */
        int land() {
            return spawn + DROP_TICKS;
        }
    }

    private static final Vector3f CYAN = new Vector3f(0.20f, 0.90f, 1.00f);
    private static final Vector3f YELLOW = new Vector3f(1.00f, 0.90f, 0.20f);
    private static final Vector3f ORANGE = new Vector3f(1.00f, 0.55f, 0.10f);
    private static final Vector3f BLUE = new Vector3f(0.25f, 0.40f, 1.00f);

    /**
     * Một lần chạy hiệu ứng: trạng thái, toàn bộ display và clone của quái.
     */
    private static final class Instance {
        final class_3218 world;
        final CompanionEntity clone;
        final class_243 base;
        final Random rng = new Random();

        /**
         * Unit facing vector from the clone's yaw: yaw 0 gives (0, 1), and yaw 90 gives (−1, 0).
         */
        final double fx, fz;     // hướng nhìn của clone
        /**
         * atan2(−sin yaw, cos yaw), i.e. the yaw negated in radians: yaw 90 gives −π/2.
         */
        final float angle;       // góc quay thùng
        /**
         * (cos angle, −sin angle) is perpendicular to the facing: yaw 0 gives (1, 0), and yaw 90
         * gives (0, 1).
         */
        final double rightX, rightZ; // trục ngang của thùng

        final Piece[] pieces = new Piece[7];
        final class_1792[] items = new class_1792[7];
        class_8113.class_8122 wallL, wallR, field, flash, text;
        /**
         * Incremented before each pose, so the constructor's pose runs at 0 and the first tick()
         * at 1.
         */
        int age = 0;
        /**
         * Set only by victim() at T_LAST_LAND, and only if the clone is alive then; shattering
         * waits on it.
         */
        boolean cleared = false;

        Instance(class_3218 world, class_243 pos, CompanionEntity clone) {
            this.world = world;
            this.clone = clone;

            double y = pos.field_1351;
            // Probes this block and the two reached by method_10087(1) and (2). The first that
            // passes the face test puts base y at that block's y + 1; if none passes, base keeps
            // pos's height.
            class_2338 start = class_2338.method_49637(pos.field_1352, pos.field_1351 + 0.2, pos.field_1350);
            for (int i = 0; i <= 2; i++) {
                class_2338 probe = start.method_10087(i);
                class_2680 state = world.method_8320(probe);
                if (state.method_26206(world, probe, class_2350.field_11036)) {
                    y = probe.method_10264() + 1;
                    break;
                }
            }
            this.base = new class_243(pos.field_1352, y, pos.field_1350);

            float yawDeg = clone != null ? clone.method_36454() : 0;
            double yawRad = Math.toRadians(yawDeg);
            this.fx = -Math.sin(yawRad);
            this.fz = Math.cos(yawRad);
            this.angle = (float) Math.atan2(fx, fz);
            this.rightX = Math.cos(angle);
            this.rightZ = -Math.sin(angle);

            if (clone != null) {
                // Moves the clone onto the snapped base with the same yaw and zero pitch, so it
                // stands where the walls and pieces are built.
                clone.method_5808(base.field_1352, base.field_1351, base.field_1350, yawDeg, 0);
                clone.method_5875(true);
            }

            // 7 khối cố định: I O L O J I I
            items[0] = ModItems.TETRIS_I;
            // Landing spots are in board units, with x along right and y above base. The walls sit
            // at ±1.8125, so pieces span −1.5 to +1.5, and the spawn ages 6, 14 … 54 are one
            // DROP_GAP apart.
            pieces[0] = new Piece(items[0], world, -1.5, 1, 6, (float) (Math.PI / 2), +1.5, CYAN);
            items[1] = ModItems.TETRIS_O;
            pieces[1] = new Piece(items[1], world, -0.75, 0.5, 14, 0, -1, YELLOW);
            items[2] = ModItems.TETRIS_L;
            pieces[2] = new Piece(items[2], world, +0.75, 0.75, 22, (float) Math.PI, +1.5, ORANGE);
            items[3] = ModItems.TETRIS_O;
            pieces[3] = new Piece(items[3], world, -0.75, 1.5, 30, 0, +1, YELLOW);
            items[4] = ModItems.TETRIS_J;
            pieces[4] = new Piece(items[4], world, +0.75, 1.25, 38, (float) (-Math.PI / 2), -1.5, BLUE);
            items[5] = ModItems.TETRIS_I;
            pieces[5] = new Piece(items[5], world, +1.5, 1, 46, (float) (Math.PI / 2), -1.5, CYAN);
            items[6] = ModItems.TETRIS_I; // khối chìa khoá giữa
            pieces[6] = new Piece(items[6], world, 0, 1, 54, 0, 0, CYAN);

            // Every display starts at base with 0.001 scale; the pose() call below gives each its
            // first real transform.
            wallL = spawn(ModItems.TETRIS_WALL);
            wallR = spawn(ModItems.TETRIS_WALL);
            field = spawn(ModItems.TETRIS_FIELD);
            flash = spawn(ModItems.TETRIS_FLASH);
            for (int i = 0; i < 7; i++) {
                pieces[i].display = spawn(items[i]);
            }
            text = spawn(ModItems.TETRIS_TEXT);

            pose();
        }

        class_8113.class_8122 spawn(class_1792 item) {
            // All displays share base as their entity position, so later transforms only change
            // the translation relative to base.
            class_8113.class_8122 display = new class_8113.class_8122(class_1299.field_42456, world);
            display.method_48897(new class_1799(item));
            display.method_5814(base.field_1352, base.field_1351, base.field_1350);
            display.method_48849(new class_4590(new Vector3f(), new Quaternionf(),
                    new Vector3f(0.001f, 0.001f, 0.001f), new Quaternionf()));
            display.method_5780("killeffect_tetris_clear");
            world.method_8649(display);
            return display;
        }

        void putBoard(class_8113.class_8122 d, double offRight, double offUp, double offFwd, Quaternionf rot, float sx, float sy, float sz) {
            // offUp tính từ base.y (đáy thùng); offRight dọc trục right;
            // offFwd dương lùi về phía sau (ngược hướng nhìn).
            double wx = base.field_1352 + rightX * offRight + (-fx) * offFwd;
            double wz = base.field_1350 + rightZ * offRight + (-fz) * offFwd;
            put(d, wx, base.field_1351 + offUp, wz, rot, sx, sy, sz);
        }

        /**
         * Takes world coordinates and turns them into a translation from base, since every display
         * sits at base.
         */
        void put(class_8113.class_8122 d, double wx, double wy, double wz, Quaternionf rot, float sx, float sy, float sz) {
            // Scales are floored at 0.001, so a zero or negative scale, such as the text's at age
            // 72 or a wall's at open = 0, becomes 0.001.
            d.method_48849(new class_4590(new Vector3f((float) (wx - base.field_1352), (float) (wy - base.field_1351),
                    (float) (wz - base.field_1350)), rot, new Vector3f(Math.max(0.001f, sx), Math.max(0.001f, sy), Math.max(0.001f, sz)), new Quaternionf()));
            d.method_52524(1);
            d.method_52525(0);
        }

        /** Bước một tick trong timeline kết liễu. Trả true khi đã cleanup. */
        boolean tick() {
            // pose() runs before victim(), so cleared set at age 62 is first seen by pose() at 63.
            // The crush at 62 also comes after piece 6 lands in the same tick.
            age++;
            pose();
            victim();
            particles();

            // By 96 the last pose has already scaled the walls, text and pieces to 0.001.
            if (age >= TOTAL_TICKS) {
                cleanup();
                return true;
            }
            return false;
        }

        void pose() {
            Quaternionf boardRot = new Quaternionf().rotationY(angle);
            // Khung mở ra trong 8t đầu rồi thu lại từ T_COLLAPSE.
            float open = smooth(age / 8.0) * (1.0F - smooth((age - T_COLLAPSE) / 6.0));

            // Hai tường hai bên.
            put2(wallL, -1.8125, open, boardRot);
            // The walls stand at ±1.8125 on the right axis and rise 4.5 above base with height
            // scale 3 when open is 1.
            put2(wallR, 1.8125, open, boardRot);
            // Nền phía sau các khối.
            putBoard(field, 0, 4.5 * open, 0.30, boardRot, 1.1666666F, 3F * open, 1F);

            for (int i = 0; i < 7; i++) {
                stepPiece(pieces[i], boardRot);
            }

            // Lóe sáng: chỉ trong [T_FLASH, T_SHATTER), bật/tắt mỗi 2 tick.
            boolean flashOn = age >= T_FLASH && age < T_SHATTER && ((age - T_FLASH) / 2) % 2 == 0;
            putBoard(flash, 0, 1.0, 0, boardRot,
                    flashOn ? 3.56F : 0.001F, flashOn ? 2.06F : 0.001F, flashOn ? 0.6F : 0.001F);

            // Chữ bật lên trong 6t từ T_SHATTER, tan trong 8t từ T_COLLAPSE.
            if (age >= T_SHATTER) {
                // u runs 0 → 1 over ages 72–78 and passes 1 after that; splat is pinned to 1 from
                // u = 1.
                double u = (age - T_SHATTER) / 6.0;
                // easeOutBack: phóng to vượt quá rồi về 1.
                double c1 = 1.70158;
                double c3 = c1 + 1.0;
                // u = 0 gives 1 − 2.70158 + 1.70158 = 0, and u = 0.5 gives about 1.088, so the
                // text overshoots before settling at 1.
                double splat = u >= 1.0 ? 1.0 : 1.0 + c3 * Math.pow(u - 1.0, 3) + c1 * Math.pow(u - 1.0, 2);
                // f(t) = 1 - smooth((t - T_COLLAPSE) / 8): text tan trong 8t cuối pha kết liễu.
                double off = 1.0F - smooth((age - T_COLLAPSE) / 8.0);
                // At age 75, s ≈ 1.40 × 1.088 ≈ 1.52. At 92, off = 0.5 gives s = 0.7, and at 96 s
                // reaches 0.
                float s = (float) (1.40 * splat * off);
                // Bobs ±0.05 around 3.30 with a period of about 21 ticks.
                putBoard(text, 0, 3.30 + 0.05 * Math.sin(age * 0.30), 0, boardRot, s, s, s);
            }
        }

        void put2(class_8113.class_8122 d, double offRight, float open, Quaternionf rot) {
            putBoard(d, offRight, 4.5 * open, 0, rot, 1F, 3F * open, 2F);
        }

        void stepPiece(Piece piece, Quaternionf boardRot) {
            // A piece not yet spawned keeps the constructor's 0.001-scale transform at base.
            if (age < piece.spawn) {
                return;
            }

            if (!piece.free) {
                // Pha rơi: hạ xuống chỗ đáp, khi chạm đáy nhún theo cosine tắt dần.
                double t = (age - piece.spawn) / (double) DROP_TICKS;
                double u = Math.min(1, t);
                double h = piece.y + DROP_H * (1 - u * u); // parabol: chậm rồi tăng tốc về đích
                // smooth(u·2.2) reaches 1 at u ≈ 0.45, so the spin is gone after about 3.6 of the
                // 8 drop ticks.
                float ang = piece.rot0 * (1 - smooth(u * 2.2)); // xoay về 0
                // The offset dx0 is gone by u = 0.5, four ticks into the drop.
                double dx = piece.dx0 * (1 - smooth(u * 2.0)); // gập vào đúng ô trong nửa đầu
                float sy = 1F, sxz = 1F;
                if (age >= piece.land()) {
                    int since = age - piece.land();
                    // Damped bounce: since = 0 gives sq = 1 (sy 0.88, sxz 1.05), and since = 2
                    // gives about −0.36 (sy ≈ 1.04). It fades within about ten ticks.
                    double sq = Math.exp(-0.5 * since) * Math.cos(1.5 * since);
                    sy = (float) (1.0 - 0.12 * sq);
                    sxz = (float) (1.0 + 0.05 * sq);
                    if (!piece.landed) {
                        piece.landed = true;
                        onLand(piece);
                    }
                }
                // Turned about Z after the board's Y turn, so rot0 spins the piece within the
                // board's plane.
                putBoard(piece.display, piece.x + dx, h, 0, new Quaternionf(boardRot).rotateZ(ang), sxz, sy, 1F);
            } else {
                // Gravity is applied before the position update; all motion is on world axes
                // relative to base.
                piece.vy -= G;
                piece.px += piece.vx;
                piece.py += piece.vy;
                piece.pz += piece.vz;
                piece.rx += piece.wx;
                piece.ry += piece.wy;
                piece.rz += piece.wz;
                // A hit faster than 0.10 reverses at 40% (vy −0.5 → 0.2) and damps drift and spin.
                // A slower hit stops vertically, so pieces come to rest at py 0.25.
                if (piece.py < 0.25 && piece.vy < 0) { // dội — đáy khối luôn ở 0.25
                    piece.py = 0.25;
                    if (Math.abs(piece.vy) > 0.10) {
                        piece.vy = -piece.vy * 0.40;
                        piece.vx *= 0.70;
                        piece.vz *= 0.70;
                        piece.wx *= 0.60;
                        piece.wy *= 0.60;
                        piece.wz *= 0.60;
                        // Bụi màu chỉ khi dội mạnh.
                        world.method_14199(new class_2390(piece.color, 0.80F),
                                base.field_1352 + piece.px, base.field_1351 + 0.10, base.field_1350 + piece.pz,
                                6, 0.20, 0.05, 0.20, 0);
                    } else {
                        piece.vy = 0;
                        piece.vx *= 0.60;
                        piece.vz *= 0.60;
                        piece.wx *= 0.60;
                        piece.wy *= 0.60;
                        piece.wz *= 0.60;
                    }
                }
                // f(t) = smooth((t - (COLLAPSE - 4)) / 8): thu nhỏ trong 8t cuối cùng trước khi despawn.
                float s = 1F;
                // Shrinking starts 4 ticks before T_COLLAPSE: scale is 0.5 at age 88, then floored
                // from 92.
                if (age >= T_COLLAPSE - 4) {
                    s = 1F - smooth((age - (T_COLLAPSE - 4)) / 8.0);
                }
                put(piece.display, base.field_1352 + piece.px, base.field_1351 + piece.py, base.field_1350 + piece.pz,
                        new Quaternionf(boardRot).rotateXYZ(piece.rx, piece.ry, piece.rz), s, s, s);
            }

            // Checked after the pose, so the shattering tick still draws the landed piece and
            // physics starts next tick. It needs cleared, so with no live clone at 62 the pieces
            // stay put until cleanup.
            if (!piece.free && cleared && age >= T_SHATTER) {
                shatter(piece, boardRot);
            }
        }

        void shatter(Piece piece, Quaternionf boardRot) {
            // Starts from the landing spot on world axes; no dx or squash carries over.
            piece.free = true;
            // Bắt đầu từ chỗ đáp của khối.
            double x = piece.x;
            double y = piece.y;
            piece.px = rightX * x;
            piece.pz = rightZ * x;
            piece.py = y;
            // Văng ra hai bên theo vị trí ngang, thêm chút ngẫu nhiên.
            double outward = 0.14 * (x / 1.5) + (rng.nextDouble() - 0.5) * 0.08;
            // Đẩy về phía sau.
            piece.vx = rightX * outward - fx * (0.06 + rng.nextDouble() * 0.12);
            piece.vz = rightZ * outward - fz * (0.06 + rng.nextDouble() * 0.12);
            // Bật lên.
            piece.vy = 0.25 + rng.nextDouble() * 0.25;
            piece.wx = (rng.nextFloat() - 0.5f) * 0.50f;
            piece.wy = (rng.nextFloat() - 0.5f) * 0.50f;
            piece.wz = (rng.nextFloat() - 0.5f) * 0.50f;
        }

        void onLand(Piece piece) {
            double wx = base.field_1352 + rightX * piece.x;
            double wz = base.field_1350 + rightZ * piece.x;
            // Floor dust goes to pieces 0, 1, 2, 5 and 6, whose landing heights are below 1.10;
            // pieces 3 and 4 are also excluded by identity.
            boolean floor = piece.y < 1.10 && piece != pieces[3] && piece != pieces[4];
            world.method_14199(new class_2390(piece.color, 1.00F), wx, base.field_1351 + piece.y - 0.40, wz,
                    10, 0.30, 0.10, 0.10, 0);
            if (floor) { // chạm hàng đáy — bụi trên sàn
                world.method_14199(class_2398.field_11203, wx, base.field_1351 + 0.10, wz,
                        6, 0.30, 0.02, 0.20, 0.03);
            }
            world.method_14199(class_2398.field_11207, wx, base.field_1351 + piece.y, wz,
                    3, 0.25, 0.30, 0.10, 0.02);
            // Every landing except piece 6's sends byte 2 to the live clone. Piece 6 lands at 62,
            // the tick victim() removes the clone.
            if (clone != null && clone.method_5805() && piece != pieces[6]) { // khối cuối thì không gửi hiệu ứng bị đánh
                world.method_8421(clone, (byte) 2);
            }
        }

        void victim() {
            if (clone == null || !clone.method_5805()) {
                return;
            }
            // f(x) = 1 - 0.85·smooth((age - T_CRUSH) / 4): scale giảm tới 15% trong 4t — quái bẹp rồi XẸP.
            if (age >= T_CRUSH && age < T_LAST_LAND) {
                class_1324 scale = clone.method_5996(class_5134.field_47760);
                if (scale != null) {
                    scale.method_6192(1.0 - 0.85 * smooth((age - T_CRUSH) / 4.0));
                }
            }
            // Removes the clone, then sets cleared so the pieces can shatter from T_SHATTER.
            if (age == T_LAST_LAND) {
                clone.method_31472();
                // Vết bẹp trên sàn.
                world.method_14199(class_2398.field_11203, base.field_1352, base.field_1351 + 0.5, base.field_1350,
                        15, 0.3, 0.4, 0.3, 0.05);
                cleared = true;
            }
        }

        /**
         * Rebuilds the six-colour palette on every call; each block below fires at fixed ages,
         * independent of pose().
         */
        void particles() {
            // Bảng màu cho hạt.
            class_2390[] rainbow = {
                    new class_2390(new Vector3f(1f, 0.2f, 0.2f), 1F), new class_2390(CYAN, 1F),
                    new class_2390(YELLOW, 1F), new class_2390(new Vector3f(0.3f, 1f, 0.3f), 1F),
                    new class_2390(ORANGE, 1F), new class_2390(BLUE, 1F)
            };
            // Hai vệt hạt chạy lên theo hai tường khi khung mở.
            if (age < DROP_GAP) {
                // age < 8 covers ages 1–7. The height 9·smooth(age/8) reaches 4.5 at age 4,
                // tracing the walls at ±1.81 as they open.
                double h = 9.0 * smooth(age / 8.0);
                world.method_14199(class_2398.field_11207, base.field_1352 + rightX * 1.81, base.field_1351 + h, base.field_1350 + rightZ * 1.81, 2, 0.02, 0.02, 0.02, 0);
                world.method_14199(class_2398.field_11207, base.field_1352 - rightX * 1.81, base.field_1351 + h, base.field_1350 - rightZ * 1.81, 2, 0.02, 0.02, 0.02, 0);
            }
            if (age == T_FLASH) {
            }
            // Hạt lấp lánh trong lúc khung nháy sáng.
            if (age >= T_FLASH && age < T_SHATTER && age % 2 == 0) {
                // Bursts on the even ages 64–70, four in all, matching the flash window.
                world.method_14199(class_2398.field_11207, base.field_1352, base.field_1351 + 1.0, base.field_1350, 6, 1.6, 0.9, 0.1, 0.02);
            }
            if (age == T_SHATTER) {
                // A 4×7 grid of bursts over the board, coloured (row + c) mod 6 for diagonal
                // stripes.
                for (int row = 0; row < 4; row++) {
                    double y = 0.25 + row * CELL;
                    for (int c = 0; c < 7; c++) {
                        double x = (c - 3) * CELL;
                        world.method_14199(rainbow[(row + c) % rainbow.length], base.field_1352 + rightX * x, base.field_1351 + y, base.field_1350 + rightZ * x, 4, 0.2, 0.2, 0.15, 0);
                    }
                }
                world.method_14199(class_2398.field_11248, base.field_1352, base.field_1351 + 1.0, base.field_1350, 40, 1.2, 0.8, 0.3, 0.15);
                world.method_14199(class_2398.field_11207, base.field_1352, base.field_1351 + 1.0, base.field_1350, 30, 1.2, 0.8, 0.3, 0.2);
            }
            // Hạt màu quanh chữ từ T_SHATTER tới T_COLLAPSE.
            if (age >= T_SHATTER && age < T_COLLAPSE && age % 3 == 0) {
                // Random x in [−1.8, 1.8) along right, every third age from 72 to 87, near the
                // text's height.
                double x = (rng.nextDouble() - 0.5) * 3.6;
                world.method_14199(rainbow[rng.nextInt(rainbow.length)], base.field_1352 + rightX * x, base.field_1351 + 3.3 + rng.nextDouble() * 0.5, base.field_1350 + rightZ * x, 2, 0.10, 0.10, 0.05, 0);
            }
            if (age == T_COLLAPSE) {
                // One dust burst at each wall foot as the frame starts closing.
                world.method_14199(class_2398.field_11203, base.field_1352 + rightX * 1.8, base.field_1351 + 0.3, base.field_1350 + rightZ * 1.8, 8, 0.1, 0.3, 0.1, 0.03);
                world.method_14199(class_2398.field_11203, base.field_1352 - rightX * 1.8, base.field_1351 + 0.3, base.field_1350 - rightZ * 1.8, 8, 0.1, 0.3, 0.1, 0.03);
            }
        }

        void cleanup() {
            // Skips null entries, then removes the seven piece displays and the five board
            // displays.
            for (Piece p : pieces) {
                if (p != null && p.display != null) {
                    p.display.method_31472();
                }
            }
            for (class_8113.class_8122 d : new class_8113.class_8122[]{wallL, wallR, field, flash, text}) {
                if (d != null) {
                    d.method_31472();
                }
            }
            // Removes the clone if it is still alive, so none stays behind after age 96.
            if (clone != null && clone.method_5805()) {
                clone.method_31472();
            }
        }
    }
}
