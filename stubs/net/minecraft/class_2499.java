// Stand-in for Minecraft's NbtList (class_2499): an ordered list of NBT values of one type.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    public byte method_10601() {
        return items.isEmpty() ? 0 : items.get(0).method_10711();
    }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.items.add(e.method_10707());
        return copy;
    }

    @Override
    public String method_10714() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            class_2520 v = items.get(i);
            sb.append(i == 0 ? "" : ",").append(v instanceof class_2519 ? v.toString() : v.method_10714());
        }
        return sb.append(']').toString();
    }

    @Override
    public String toString() {
        return method_10714();
    }

    private boolean fits(class_2520 e) {
        return e != null && (items.isEmpty() || items.get(0).method_10711() == e.method_10711());
    }

    @Override
    public class_2520 get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // Checks the type only when the list holds more than one element, so a one-element list
        // accepts any tag type, unlike Minecraft's list.
        if (element == null || (items.size() > 1 && items.get(0).method_10711() != element.method_10711())) {
            throw new UnsupportedOperationException("Trying to add tag of type " + (element == null ? "null" : element.method_10711()) + " to list of " + method_10601());
        }
        return items.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        if (!fits(element)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + (element == null ? "null" : element.method_10711()) + " to list of " + method_10601());
        }
        items.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return items.remove(index);
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < items.size() && items.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= items.size()) return "";
        class_2520 e = items.get(index);
        return e.method_10714();
    }

    public float method_10604(int index) {
        // Converts any number tag to float; Minecraft's list returns a value only for float tags
        // and 0 otherwise.
        return index >= 0 && index < items.size() && items.get(index) instanceof class_2514 n ? n.numberValue().floatValue() : 0.0f;
    }

}
