/*
 * Builds the list of oriented, scaled block pieces that form an ice dome of radius R, centred on
 * the sphere's centre with y pointing toward the apex. build derives a thickness factor k from R.
 * It then appends, in this order, the rim, ribs, rings and panels, the optional clusters and
 * towers, and the spire, each reading its counts and angles from the IceDomainQuality preset.
 * Every shape ends in segment or box, which turn a centre, a quaternion stored as {x, y, z, w} and
 * sizes into a Piece.
 */
package net.dallavio.weapontu.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * IceCastleDomainShape — "Pháo Đài Băng Vĩnh Cửu".
 *
 * Vòm thành băng: vành, các sườn cung dọc, các vòng ngang nhiều tầng, tấm tường băng
 * giữa các sườn, các cụm pha lê nhô ra khỏi bề mặt, các tháp trên mỗi sườn và ngọn
 * cột băng trên đỉnh vòm.
 *
 * Tọa độ tương đối tâm cầu (đơn vị block), y hướng LÊN ĐỈNH.
 * Mọi entry: {blockId, cx, cy, cz, translation, leftRotation(quatf), scale}.
 */
public final class IceCastleDomainShape {
    private static final float[] IDENT = {0, 0, 0, 1};

    public static final String BRICK   = "icedomain:frost_brick";
    public static final String GLASS   = "icedomain:frost_glass";
    public static final String RIM     = "icedomain:frost_rim";
    public static final String RUNE    = "icedomain:rune_ice";
    public static final String SNOW    = "icedomain:snow_cap";
    public static final String CRYSTAL = "icedomain:crystal_shard";
    public static final String ICICLE  = "icedomain:icicle";

    /**
     * t is the translation, q the rotation quaternion and s the per-axis size; box fills them so
     * the piece is centred on (x, y, z).
     */
    public record Piece(String block, double x, double y, double z,
                        float[] t, float[] q, float[] s) {}

    private IceCastleDomainShape() {}

    /** Mặc định: gọi entry-point có IceDomainQuality.HIGH. */
    public static List<Piece> build(double R) { return build(R, IceDomainQuality.HIGH); }

    /**
     * k scales thickness with the radius but is floored at 0.6: R = 15 gives 0.6, and R = 60 gives
     * 2.0. The spire is built for every preset, while clusters and towers depend on the preset
     * flags.
     */
    public static List<Piece> build(double R, IceDomainQuality q) {
        List<Piece> out = new ArrayList<>();
        double k = Math.max(0.6, R / 30.0);          // tỉ lệ độ dày theo kích cỡ
        buildRim(out, R, q);
        buildRibs(out, R, k, q);
        buildRings(out, R, k, q);
        buildPanels(out, R, q);
        if (q.clusters) buildCrystalClusters(out, R, k, q);
        if (q.towers)   buildTowers(out, R, k, q);
        buildTopSpire(out, R, k);
        return out;
    }

    // ============================================================
    // Viền ngoài bằng băng/kính + răng băng rũ xuống + khối rune ở chân mỗi sườn
    // ============================================================
    private static void buildRim(List<Piece> out, double R, IceDomainQuality q) {
        // The segment count keeps each rim piece about 4 blocks long: R = 30 gives ceil(188.5 / 4)
        // = 48 segments.
        int n = (int) Math.ceil(2 * Math.PI * R / 4.0);
        // The fixed seed repeats the icicle sizes on every build. Values are drawn only when an
        // icicle is placed, so changing icicleStride changes which sizes land where.
        Random rnd = new Random(1234);
        for (int i = 0; i < n; i++) {
            double[] a = ringPoint(R, 0.0, i, n);
            double[] b = ringPoint(R, 0.0, i + 1, n);
            // A thick band (1.4 tall, 0.35 deep) runs along the equator, and a thin glass strip
            // sits 0.8 above the segment centre.
            segment(out, RIM,   a, b, 1.4, 0.35, 0.0);
            segment(out, "minecraft:light_blue_stained_glass", a, b, 0.2, 0.5, 0.8);
            // The stride > 0 test guards the modulo. Icicles hang at segment midpoints with length
            // in [1.3, 4.2) and width in [0.6, 0.95), and each one's top edge is always at y =
            // -0.7.
            if (q.icicleStride > 0 && i % q.icicleStride == 0) {
                double len = 1.3 + rnd.nextDouble() * 2.9;
                double w = 0.6 + rnd.nextDouble() * 0.35;
                double mx = (a[0] + b[0]) / 2, mz = (a[2] + b[2]) / 2;
                // răng băng treo xuống dưới vành
                box(out, ICICLE, mx, -0.7 - len / 2.0, mz, IDENT, w, len, w);
            }
        }
        for (int r = 0; r < q.ribs; r++) {
            double az = 2 * Math.PI * r / q.ribs;
            // Turning about y by -(az + π/2) lays the rune's 1.5 local x along the rim tangent and
            // its 0.7 local z along the radius.
            float[] qq = qAxis(0, 1, 0, -(az + Math.PI / 2));
            box(out, RUNE, R * Math.cos(az), 0.0, R * Math.sin(az), qq, 1.5, 1.5, 0.7);
        }
    }

    // ============================================================
    // Sườn cung dọc: từ vành (elev 0) lên đỉnh vòm (elev 90)
    // ============================================================
    private static void buildRibs(List<Piece> out, double R, double k,
                                  IceDomainQuality q) {
        for (int r = 0; r < q.ribs; r++) {
            double az = 2 * Math.PI * r / q.ribs;
            for (int i = 0; i < q.ribSteps; i++) {
                double e0 = Math.toRadians(90.0 * i / q.ribSteps);
                double e1 = Math.toRadians(90.0 * (i + 1) / q.ribSteps);
                // Each rib is ribSteps straight chords from 0 to 90 degrees that thin upward: with
                // 12 steps the thickness runs from 0.95k down to 0.5375k on the last chord. The
                // lowest three chords use blue_ice.
                double t = (0.95 - 0.45 * i / q.ribSteps) * k;
                String mat = i < 3 ? "minecraft:blue_ice" : "minecraft:packed_ice";
                segment(out, mat, sph(R, az, e0), sph(R, az, e1), t, t, 0.0);
            }
        }
    }

    // ============================================================
    // Vòng ngang nhiều tầng theo các vĩ độ ringElev
    // ============================================================
    private static void buildRings(List<Piece> out, double R, double k,
                                   IceDomainQuality q) {
        for (int ri = 0; ri < q.ringElev.length; ri++) {
            double e = Math.toRadians(q.ringElev[ri]);
            // Ring radius and height follow the latitude: R = 30 at 36 degrees gives rr ≈ 24.27, y
            // ≈ 17.63 and ceil(38.1) = 39 segments. Small rings still get at least 8 segments.
            double rr = R * Math.cos(e), y = R * Math.sin(e);
            int n = (int) Math.max(8, Math.ceil(2 * Math.PI * rr / 4.0));
            String mat = ri % 2 == 0 ? "minecraft:packed_ice" : "minecraft:blue_ice";
            for (int i = 0; i < n; i++)
                segment(out, mat, ringPoint(rr, y, i, n), ringPoint(rr, y, i + 1, n),
                        0.65 * k, 0.65 * k, 0.0);
        }
    }

    // ============================================================
    // Các tấm khép kín giữa các vòng: tường băng lấp từng dải vòm
    // ============================================================
    private static void buildPanels(List<Piece> out, double R,
                                    IceDomainQuality q) {
        // The band edges are 0, each ringElev value, then 90, so HIGH gives 0/18/36/54/72/90 and
        // five bands. This relies on ringElev being ascending within 0..90.
        double[] edges = new double[q.ringElev.length + 2];
        edges[0] = 0; for (int i = 0; i < q.ringElev.length; i++) edges[i + 1] = q.ringElev[i];
        edges[edges.length - 1] = 90;
        for (int b = 0; b < edges.length - 1; b++) {
            double e0 = Math.toRadians(edges[b]), e1 = Math.toRadians(edges[b + 1]);
            double em = (e0 + e1) / 2, de = e1 - e0;
            // The panel count shrinks with latitude. For HIGH, the lowest band (centred at 9
            // degrees) gets round(32 × 0.988) = 32 panels, while the top band (centred at 81
            // degrees) would get 5 and is raised to the minimum of 6.
            int n = Math.max(6, (int) Math.round(q.panelsAround * Math.cos(em)));
            double widthRef = Math.cos(e0 + de * 0.30);   // độ rộng tham chiếu lấy gần mép dưới dải
            for (int j = 0; j < n; j++) {
                double az = 2 * Math.PI * (j + 0.5) / n;
                // The tilt about z is applied first: it turns local x along the meridian and local
                // y (0.12 thick) onto the surface normal at elevation em. The yaw by -az then
                // carries the panel to its azimuth, which sits half a step between divisions.
                float[] qq = qMul(qAxis(0, 1, 0, -az),
                                  qAxis(0, 0, 1, -(Math.PI / 2 - em)));
                double[] c = sph(R * 0.985, az, em);
                // The length is the band's arc length trimmed by 1%: R = 30 over an 18 degree band
                // gives 30 × 0.314 × 0.99 ≈ 9.33. The width divides the circumference at the
                // reference latitude among n panels.
                double lenMeridian = R * de * 0.99;
                double width = 2 * Math.PI * R * widthRef / n * 0.99;
                String mat = (j + b) % 3 == 0 ? "minecraft:light_blue_stained_glass" : GLASS;
                box(out, mat, c[0], c[1], c[2], qq, lenMeridian, 0.12, width);
            }
        }
    }

    // ============================================================
    // Cụm pha lê nhô ra khỏi bề mặt tại một số điểm trụ
    // ============================================================
    private static void buildCrystalClusters(List<Piece> out, double R, double k,
                                             IceDomainQuality q) {
        int[] ringIdx = q == IceDomainQuality.HIGH ? new int[]{1, 2} : new int[]{1};
        for (int ri : ringIdx) {
            if (ri >= q.ringElev.length) continue;
            double e = Math.toRadians(q.ringElev[ri]);
            for (int r = 0; r < q.ribs; r++) {
                double az = 2 * Math.PI * r / q.ribs;
                double[] n = sph(1.0, az, e);
                double sy = 1.9 * k, sw = 1.1 * k;
                // The shard's local y is turned onto the outward normal, and its centre is pushed
                // out by half its height so its base rests on the sphere surface.
                float[] qq = fromTo(new double[]{0, 1, 0}, n);
                double[] p = sph(R * 1.0, az, e);
                box(out, CRYSTAL, p[0] + n[0] * sy * 0.5, p[1] + n[1] * sy * 0.5,
                    p[2] + n[2] * sy * 0.5, qq, sw, sy, sw);
            }
        }
    }

    // ============================================================
    // Mốc tháp xếp tầng gồ lên trên mỗi sườn (silhouette pháo đài)
    // ============================================================
    private static void buildTowers(List<Piece> out, double R, double k,
                                    IceDomainQuality q) {
        double[] w = {2.7, 2.0, 1.4}, h = {3.4, 3.2, 3.0};
        String[] mat = {BRICK, BRICK, RUNE};
        for (int r = 0; r < q.ribs; r++) {
            double az = 2 * Math.PI * r / q.ribs;
            float[] qq = qAxis(0, 1, 0, -az);
            // Tháp đặt tại chân mỗi sườn, các tầng nhỏ dần lên trên.
            double x = R * Math.cos(az), z = R * Math.sin(az);
            // Tiers stack upward from y = -0.8. With k = 1, the heights 3.4 + 3.2 + 3.0 put the
            // top at 8.8; snow caps follow only the first two tiers, and the 4.6-tall crystal is
            // centred at 11.1.
            double y = -0.8;
            for (int i = 0; i < 3; i++) {
                double hh = h[i] * k, ww = w[i] * k;
                box(out, mat[i], x, y + hh / 2.0, z, qq, ww, hh, ww);
                y += hh;
                if (i < 2) box(out, SNOW, x, y + 0.15, z, qq, ww * 1.15, 0.32, ww * 1.15);
            }
            double sy = 4.6 * k, sw = 1.5 * k;
            box(out, CRYSTAL, x, y + sy / 2.0, z, IDENT, sw, sy, sw); // tinh thể đỉnh
        }
    }

    // ============================================================
    // Ngọn thượng: cột băng trên đỉnh vòm + 2 khối băng xoay chéo
    // ============================================================
    private static void buildTopSpire(List<Piece> out, double R, double k) {
        double[] w = {3.4, 2.6, 1.8, 1.2};
        String[] m = {BRICK, BRICK, RUNE, BRICK};
        // Four tiers of 2.8k each rise 11.2k in total. Snow caps sit on tiers 1 and 3, and the
        // crystal's base starts at the top of the stack.
        double y = R - 1.0 * k;     // bắt đầu ngay dưới đỉnh vòm
        for (int i = 0; i < w.length; i++) {
            double hh = 2.8 * k, ww = w[i] * k;
            box(out, m[i], 0, y + hh / 2.0, 0, IDENT, ww, hh, ww);
            y += hh;
            if (i == 1 || i == 3) box(out, SNOW, 0, y + 0.15, 0, IDENT, ww * 1.15, 0.32, ww * 1.15);
        }
        double sy = 7.0 * k, sw = 2.0 * k;
        box(out, CRYSTAL, 0, y + sy / 2.0, 0, IDENT, sw, sy, sw); // đỉnh pha lê
        // A yaw of 45 degrees applied after a 45 degree roll gives the diagonal cubes. They are
        // placed at ±2.8k on x, at 1.2k and 2.0k below the top of the stack.
        float[] dq = qMul(qAxis(0, 1, 0, Math.PI / 4), qAxis(0, 0, 1, Math.PI / 4));
        double d = 1.1 * k;
        box(out, "minecraft:blue_ice", 2.8 * k, y - 1.2 * k, 0, dq, d, d, d);
        box(out, "minecraft:blue_ice", -2.8 * k, y - 2.0 * k, 0, dq, d, d, d);
    }

    // ============================================================
    // Hàm hình học
    // ============================================================
    private static double[] sph(double r, double az, double el) {
        // Azimuth turns from +x toward +z, and elevation is measured up from the horizontal plane,
        // so el = 90 degrees yields (0, r, 0).
        return new double[]{r * Math.cos(el) * Math.cos(az),
                            r * Math.sin(el),
                            r * Math.cos(el) * Math.sin(az)};
    }

    private static double[] ringPoint(double r, double y, int i, int n) {
        // i = n gives an angle of 2π, the same point as i = 0, which closes the ring on its last
        // segment.
        double a = 2 * Math.PI * i / n;
        return new double[]{r * Math.cos(a), y, r * Math.sin(a)};
    }

    private static void segment(List<Piece> out, String block, double[] a, double[] b,
                                double sy, double sz, double yOff) {
        double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len < 1e-6) return;
        // Local x is turned onto the a→b direction and stretched 4% past the chord so that
        // adjacent segments overlap at joints. The earlier length test keeps this division from
        // being by zero, and yOff shifts only the height of the centre.
        float[] q = fromTo(new double[]{1, 0, 0},
                           new double[]{dx / len, dy / len, dz / len});
        box(out, block, (a[0] + b[0]) / 2, (a[1] + b[1]) / 2 + yOff, (a[2] + b[2]) / 2,
            q, len * 1.04, sy, sz);
    }

    /** Hộp cục bộ (sx×sy×sz) xoay bằng q, TÂM TẠI (cx,cy,cz). */
    private static void box(List<Piece> out, String block, double cx, double cy, double cz,
                            float[] q, double sx, double sy, double sz) {
        // The translation is minus the rotated half-extent. A box spanning 0..s on its local axes,
        // rotated by q and then shifted by t, therefore has its centre at (cx, cy, cz).
        double[] half = rot(q, new double[]{sx / 2, sy / 2, sz / 2});
        out.add(new Piece(block, cx, cy, cz,
                new float[]{(float) -half[0], (float) -half[1], (float) -half[2]}, q,
                new float[]{(float) sx, (float) sy, (float) sz}));
    }

    // ====== quaternion + toán học ======
    private static float[] qAxis(double ax, double ay, double az, double angle) {
        double h = angle / 2; double s = Math.sin(h);
        return new float[]{(float) (ax * s), (float) (ay * s), (float) (az * s), (float) Math.cos(h)};
    }

    private static float[] qMul(float[] a, float[] b) {
        // This is the Hamilton product a·b; the resulting rotation applies b first, then a.
        return new float[]{
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    private static double[] rot(float[] q, double[] v) {
        double qx = q[0], qy = q[1], qz = q[2], qw = q[3];
        // Rotates v by the unit quaternion q as v + w·t + q×t, with t = 2(q×v), without building a
        // matrix.
        double tx = 2 * (qy * v[2] - qz * v[1]), ty = 2 * (qz * v[0] - qx * v[2]), tz = 2 * (qx * v[1] - qy * v[0]);
        return new double[]{v[0] + qw * tx + (qy * tz - qz * ty),
                            v[1] + qw * ty + (qz * tx - qx * tz),
                            v[2] + qw * tz + (qx * ty - qy * tx)};
    }

    private static float[] fromTo(double[] a, double[] b) {
        // Computes the shortest-arc rotation from unit a to unit b as (a×b, 1 + a·b), normalised.
        // Nearly opposite vectors make that vanish, so a half turn about x is returned instead.
        double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        if (dot < -0.99999) return qAxis(1, 0, 0, Math.PI);
        double cx = a[1] * b[2] - a[2] * b[1], cy = a[2] * b[0] - a[0] * b[2], cz = a[0] * b[1] - a[1] * b[0];
        double w = 1 + dot, n = Math.sqrt(cx * cx + cy * cy + cz * cz + w * w);
        return new float[]{(float) (cx / n), (float) (cy / n), (float) (cz / n), (float) (w / n)};
    }
}
