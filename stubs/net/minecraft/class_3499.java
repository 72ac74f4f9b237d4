// Stand-in for Minecraft's StructureTemplate (class_3499): a saved box of blocks (size and block list) that places its blocks into a world.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3499 implements net.dallavio.weapontu.mixin.StructureTemplateAccessor {
    private final List<class_5162> blockInfoLists = new ArrayList<>();
    private class_2382 size = new class_2382(0, 0, 0);

    public class_3499() {
    }

    // A template of the given size holding these blocks (positions relative to its corner).
    public class_3499(class_2382 size, List<class_3501> blocks) {
        this.size = size;
        this.blockInfoLists.add(new class_5162(blocks));
    }

    public class_2382 method_15160() {
        return size;
    }

    @Override
    public List<class_5162> weapontu$getBlockInfoLists() {
        return blockInfoLists;
    }

    // Copies the blocks of the box from start (size wide) out of the world; air is left out when ignored is air.
    public void method_15174(class_1937 world, class_2338 start, class_2382 size, boolean includeEntities, class_2248 ignoredBlock) {
        List<class_3501> blocks = new ArrayList<>();
        for (int y = 0; y < size.method_10264(); y++) {
            for (int x = 0; x < size.method_10263(); x++) {
                for (int z = 0; z < size.method_10260(); z++) {
                    class_2338 at = start.method_10069(x, y, z);
                    class_2680 state = world.method_8320(at);
                    if (ignoredBlock != null && state.method_27852(ignoredBlock)) continue;
                    blocks.add(new class_3501(new class_2338(x, y, z), state, null));
                }
            }
        }
        this.blockInfoLists.clear();
        this.blockInfoLists.add(new class_5162(blocks));
        this.size = size;
    }

    // Places the first block list at pos, turned and mirrored about pivot as the placement data says.
    // Returns false when the template holds no blocks.
    public boolean method_15172(class_5281 world, class_2338 pos, class_2338 pivot, class_3492 placementData,
            class_5819 random, int flags) {
        if (blockInfoLists.isEmpty()) return false;
        List<class_3501> blocks = blockInfoLists.get(0).method_27125();
        if (blocks.isEmpty()) return false;
        class_2470 rotation = placementData.method_15113();
        class_2415 mirror = placementData.method_15114();
        for (class_3501 info : blocks) {
            class_2338 target = transform(info.comp_1341(), pos, pivot, rotation, mirror);
            class_2680 state = info.comp_1342().method_26186(rotation);
            world.method_8652(target, state, flags);
            if (info.comp_1343() != null) {
                class_2586 blockEntity = world.method_8321(target);
                if (blockEntity != null) blockEntity.method_58690(info.comp_1343(), world.method_30349());
            }
        }
        return true;
    }

    // Local position -> world position: offset by pos, then mirrored and turned about pivot.
    private static class_2338 transform(class_2338 local, class_2338 pos, class_2338 pivot, class_2470 rotation, class_2415 mirror) {
        int x = local.method_10263();
        int y = local.method_10264();
        int z = local.method_10260();
        // class_2415 values: none, left_right (flips z), front_back (flips x).
        switch (mirror.ordinal()) {
            case 1 -> z = -z;
            case 2 -> x = -x;
            default -> { }
        }
        int px = pivot.method_10263() - pos.method_10263();
        int pz = pivot.method_10260() - pos.method_10260();
        int dx = x - px;
        int dz = z - pz;
        // class_2470 values are quarter turns clockwise (seen from above): none, 90, 180, 270.
        switch (rotation.ordinal()) {
            case 1 -> { x = px - dz; z = pz + dx; }
            case 2 -> { x = px - dx; z = pz - dz; }
            case 3 -> { x = px + dz; z = pz - dx; }
            default -> { }
        }
        return new class_2338(pos.method_10263() + x, pos.method_10264() + y, pos.method_10260() + z);
    }

    // One block of a template: position, state and block entity data (or null).
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }

    // A list of template blocks.
    public static final class class_5162 {
        private final List<class_3501> infos;

        public class_5162(List<class_3501> infos) {
            this.infos = new ArrayList<>(infos);
        }

        public List<class_3501> method_27125() {
            return infos;
        }
    }
}
