// Stand-in for Minecraft's BlockPos (class_2338): an integer block position; class_2339 is its mutable form.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 extends class_2382 {

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_243 pos) {
        return method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    // Packs x (26 bits), z (26 bits) and y (12 bits) into a long.
    public long method_10063() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    public static class_2338 method_10092(long packed) {
        int x = (int) (packed >> 38);
        int z = (int) (packed << 26 >> 38);
        int y = (int) (packed << 52 >> 52);
        return new class_2338(x, y, z);
    }

    // Every position of the box between the two corners (inclusive).
    public static Iterable<class_2338> method_10094(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Unlike the game's BlockPos.iterate, which lazily reuses one mutable position and steps
        // x, then y, then z, this stub fills a list of new positions stepping x, then z, then y;
        // for the box 0..1 on each axis, the second entry here is (0,0,1), not (0,1,0).
        List<class_2338> list = new ArrayList<>();
        for (int yy = minY; yy <= maxY; yy++)
            for (int zz = minZ; zz <= maxZ; zz++)
                for (int xx = minX; xx <= maxX; xx++)
                    list.add(new class_2338(xx, yy, zz));
        return list;
    }

    public class_2338 method_10062() {
        return new class_2338(x, y, z);
    }

    public class_243 method_46558() {
        return class_243.method_24953(this);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    public class_2338 method_10081(class_2382 other) {
        return method_10069(other.method_10263(), other.method_10264(), other.method_10260());
    }

    public class_2338 method_10084() { return method_10086(1); }
    public class_2338 method_10086(int n) { return method_10069(0, n, 0); }
    public class_2338 method_10074() { return method_10087(1); }
    public class_2338 method_10087(int n) { return method_10069(0, -n, 0); }

    public class_2338 method_10093(class_2350 dir) {
        return method_10079(dir, 1);
    }

    public class_2338 method_10079(class_2350 dir, int n) {
        return method_10069(dir.method_10148() * n, dir.method_10164() * n, dir.method_10165() * n);
    }

    public class_2338 method_33096(int newY) {
        return new class_2338(x, newY, z);
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public class_2339 method_10098(class_2350 dir) {
            return method_10103(x + dir.method_10148(), y + dir.method_10164(), z + dir.method_10165());
        }
    }
}
