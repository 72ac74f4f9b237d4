// Stand-in for Minecraft's ClientWorld (class_638): the client's view of a world. In the stand-in the client runs
// in the server's process, so it shows the server world's entities, players, blocks and time.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_638 extends class_1937 {
    private final class_1937 source;

    public class_638(class_1937 source) {
        super(source.method_8503(), source.method_27983(), true);
        this.source = source;
    }

    /** Every entity present. */
    public Iterable<class_1297> method_18112() {
        List<class_1297> list = new ArrayList<>();
        for (class_1297 e : source.entities.values()) if (!e.method_31481()) list.add(e);
        return list;
    }

    @Override
    public List<? extends class_1657> method_18456() {
        return source.method_18456();
    }

    @Override
    public class_1297 method_8469(int id) {
        return source.method_8469(id);
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        return source.method_8390(type, box, predicate);
    }

    @Override
    public long method_8510() {
        return source.method_8510();
    }

    @Override
    public long method_8532() {
        return source.method_8532();
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return source.method_8320(pos);
    }
}
