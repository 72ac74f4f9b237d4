// Stand-in for Minecraft's GoalSelector (class_1355): holds a mob's goals by priority and runs them each tick.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class class_1355 {
    private final Set<class_4135> goals = new LinkedHashSet<>();

    public class_1355() {
    }

    /** Adds a goal at a priority (lower runs first). */
    public void method_6277(int priority, class_1352 goal) {
        this.goals.add(new class_4135(priority, goal));
    }

    /** Removes a goal (stopping it if it runs). */
    public void method_6280(class_1352 goal) {
        this.method_35113(g -> g == goal);
    }

    /** Removes every goal matching the predicate. */
    public void method_35113(Predicate<class_1352> predicate) {
        for (class_4135 entry : new ArrayList<>(this.goals)) {
            if (predicate.test(entry.method_19058())) {
                if (entry.method_19056()) {
                    entry.setRunning(false);
                    entry.method_19058().method_6270();
                }
                this.goals.remove(entry);
            }
        }
    }

    public Set<class_4135> method_35115() {
        return this.goals;
    }

    /** One AI tick: stops goals that should not continue, starts startable ones whose controls are free, ticks the running ones. */
    public void method_6275() {
        // Goals are tried in priority order here, while Minecraft's selector walks them in the
        // order they were added; the stub also has no set of disabled controls, which in Minecraft
        // keeps goals that use a disabled control from starting.
        List<class_4135> ordered = new ArrayList<>(this.goals);
        ordered.sort((a, b) -> Integer.compare(a.method_19057(), b.method_19057()));
        for (class_4135 entry : ordered) {
            if (entry.method_19056() && !entry.method_19058().method_6266()) {
                entry.setRunning(false);
                entry.method_19058().method_6270();
            }
        }
        Map<class_1352.class_4134, class_4135> owners = new EnumMap<>(class_1352.class_4134.class);
        for (class_4135 entry : ordered) {
            if (entry.method_19056()) {
                for (class_1352.class_4134 control : entry.method_19058().method_6271()) {
                    owners.putIfAbsent(control, entry);
                }
            }
        }
        for (class_4135 entry : ordered) {
            if (entry.method_19056()) {
                continue;
            }
            boolean free = true;
            for (class_1352.class_4134 control : entry.method_19058().method_6271()) {
                class_4135 owner = owners.get(control);
                if (owner != null && owner.method_19056() && (owner.method_19057() <= entry.method_19057() || !owner.method_19058().method_6267())) {
                    free = false;
                    break;
                }
            }
            if (!free || !entry.method_19058().method_6264()) {
                continue;
            }
            for (class_1352.class_4134 control : entry.method_19058().method_6271()) {
                class_4135 owner = owners.get(control);
                if (owner != null && owner.method_19056()) {
                    owner.setRunning(false);
                    owner.method_19058().method_6270();
                }
                owners.put(control, entry);
            }
            entry.setRunning(true);
            entry.method_19058().method_6269();
        }
        for (class_4135 entry : ordered) {
            if (entry.method_19056()) {
                entry.method_19058().method_6268();
            }
        }
    }
}
