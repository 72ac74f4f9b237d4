// Stand-in for Minecraft's RegistryEntryList (class_6885): a fixed list of registry entries.
package net.minecraft;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class class_6885<T> implements Iterable<class_6880<T>> {
    private final List<class_6880<T>> entries;

    private class_6885(List<class_6880<T>> entries) {
        this.entries = entries;
    }

    @SafeVarargs
    public static <T> class_6885<T> method_40246(class_6880<T>... entries) {
        return new class_6885<>(List.of(entries));
    }

    public boolean method_40241(class_6880<T> entry) {
        return entries.contains(entry);
    }

    @Override
    public Iterator<class_6880<T>> iterator() {
        return entries.iterator();
    }
}
