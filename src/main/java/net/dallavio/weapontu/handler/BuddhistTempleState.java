/*
 * Holds the server's list of known temple areas and saves it in the overworld's saved data under
 * one key, so every dimension reads the same list. Each entry pairs the origin used for block
 * repair with the box used for containment tests. Entries are added only through addTemple, which
 * drops any origin within 4 blocks of an existing one. method_75 writes the entries as NBT and
 * createFromNbt rebuilds them on load.
 */
package net.dallavio.weapontu.handler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_7225;

public class BuddhistTempleState extends class_18 {
    public static class TempleData {
        private final class_2338 origin;
        private final class_3341 box;
        /**
         * This field is not written by method_75, so after a load every entry starts from the load
         * time set in the constructor.
         */
        private long lastCheckTime;

        public TempleData(class_2338 origin, class_3341 box) {
            this.origin = origin;
            this.box = box;
            this.lastCheckTime = System.currentTimeMillis();
        }

        public class_2338 getOrigin() {
            return origin;
        }

        public class_3341 getBox() {
            return box;
        }

        public class_3341 getBoundingBox() {
            return box;
        }

        public long getLastCheckTime() {
            return lastCheckTime;
        }

        public void setLastCheckTime(long lastCheckTime) {
            this.lastCheckTime = lastCheckTime;
        }
    }

    /**
     * A CopyOnWriteArrayList lets callers iterate getTemples while addTemple runs. Each loop sees
     * the list as it was when the loop began.
     */
    private final List<TempleData> temples = new CopyOnWriteArrayList<>();

    /**
     * Pairs the constructor, which makes a fresh empty state, with createFromNbt for saved data.
     */
    public static final class_18.class_8645<BuddhistTempleState> TYPE = new class_18.class_8645<>(
            BuddhistTempleState::new,
            BuddhistTempleState::createFromNbt,
            null
    );

    public static BuddhistTempleState getServerState(class_3218 world) {
        // Dữ liệu luôn lưu ở Overworld
        class_3218 overworld = world.method_8503().method_3847(class_1937.field_25179);
        // Falls back to the given world's storage when the server has no overworld.
        if (overworld == null) overworld = world;
        return overworld.method_17983().method_17924(TYPE, "weapontu_buddhist_temples");
    }

    public synchronized boolean addTemple(class_2338 origin, class_3341 box) {
        // Không thêm trùng lặp toạ độ gần (dưới 4 block)
        for (TempleData existing : temples) {
            // This compares squared distance, so 16.0 means 4 blocks. Origins (0,64,0) and
            // (3,64,0) give 9 and the new one is rejected; (4,64,0) gives 16 and is kept.
            if (existing.getOrigin().method_10262(origin) < 16.0) {
                return false;
            }
        }
        temples.add(new TempleData(origin, box));
        // Called only after a real addition, so a rejected duplicate leaves the state unchanged.
        method_80();
        return true;
    }

    public boolean containsPos(class_2338 pos) {
        for (TempleData data : temples) {
            if (data.getBox().method_14662(pos)) {
                return true;
            }
        }
        return false;
    }

    public List<TempleData> getTemples() {
        // A read-only view over the live list rather than a copy, so later additions show through
        // it.
        return Collections.unmodifiableList(temples);
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (TempleData data : temples) {
            class_2487 c = new class_2487();
            c.method_10569("ox", data.origin.method_10263());
            c.method_10569("oy", data.origin.method_10264());
            c.method_10569("oz", data.origin.method_10260());
            c.method_10569("minX", data.box.method_35415());
            c.method_10569("minY", data.box.method_35416());
            c.method_10569("minZ", data.box.method_35417());
            c.method_10569("maxX", data.box.method_35418());
            c.method_10569("maxY", data.box.method_35419());
            c.method_10569("maxZ", data.box.method_35420());
            list.add(c);
        }
        nbt.method_10566("temples", list);
        return nbt;
    }

    public static BuddhistTempleState createFromNbt(class_2487 nbt, class_7225.class_7874 registries) {
        BuddhistTempleState state = new BuddhistTempleState();
        // 9 = list, 10 = compound
        if (nbt.method_10573("temples", 9)) {
            class_2499 list = nbt.method_10554("temples", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 c = list.method_10602(i);
                class_2338 origin = new class_2338(c.method_10550("ox"), c.method_10550("oy"), c.method_10550("oz"));
                class_3341 box = new class_3341(
                        c.method_10550("minX"), c.method_10550("minY"), c.method_10550("minZ"),
                        c.method_10550("maxX"), c.method_10550("maxY"), c.method_10550("maxZ")
                );
                // Adds directly instead of calling addTemple, so saved entries are restored as
                // they are, without the duplicate check or method_80.
                state.temples.add(new TempleData(origin, box));
            }
        }
        return state;
    }
}
