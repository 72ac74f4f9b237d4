/*
 * Ships a list of boxes, each an int array of six values, as one payload. The writer sends the
 * list size and then six ints per box. The reader reads the count, then builds one fresh six-int
 * array per entry, so the boxes arrive in their original order.
 */
package net.dallavio.weapontu.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Gửi danh sách các temple box; mỗi box là int[6].
 */
public record TempleSyncPayload(List<int[]> templeBoxes) implements class_8710 {

    public static final class_8710.class_9154<TempleSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("weapontu", "temple_sync"));

    public static final class_9139<class_9129, TempleSyncPayload> CODEC =
            class_8710.method_56484(
                    (value, buf) -> {
                        // The count has to come first because the reader sizes its loop from it.
                        // An empty list writes only a zero and decodes to an empty list.
                        buf.method_10804(value.templeBoxes().size());
                        for (int[] b : value.templeBoxes()) {
                            // Only indices 0 to 5 are written. An array shorter than six throws
                            // ArrayIndexOutOfBoundsException here, and any entries past index 5
                            // are dropped.
                            buf.method_53002(b[0]);
                            buf.method_53002(b[1]);
                            buf.method_53002(b[2]);
                            buf.method_53002(b[3]);
                            buf.method_53002(b[4]);
                            buf.method_53002(b[5]);
                        }
                    },
                    buf -> {
                        int count = buf.method_10816();
                        List<int[]> boxes = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            boxes.add(new int[]{buf.readInt(), buf.readInt(), buf.readInt(),
                                    buf.readInt(), buf.readInt(), buf.readInt()});
                        }
                        return new TempleSyncPayload(boxes);
                    }
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
