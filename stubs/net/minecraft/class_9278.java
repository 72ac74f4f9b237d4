// Stand-in for Minecraft's ChargedProjectilesComponent (class_9278): the projectiles loaded in a crossbow.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * equals is not overridden here, so two components compare by identity; Minecraft's compares their
 * stacks.
 */
public final class class_9278 {
    public static final class_9278 field_49298 = new class_9278(List.of());

    private final List<class_1799> projectiles;

    private class_9278(List<class_1799> projectiles) {
        this.projectiles = projectiles;
    }

    public static class_9278 method_57441(List<class_1799> projectiles) {
        List<class_1799> copy = new ArrayList<>();
        for (class_1799 stack : projectiles) copy.add(stack.method_7972());
        return new class_9278(List.copyOf(copy));
    }

    public List<class_1799> method_57437() {
        List<class_1799> copy = new ArrayList<>();
        for (class_1799 stack : projectiles) copy.add(stack.method_7972());
        return copy;
    }

    public boolean method_57442() {
        return projectiles.isEmpty();
    }
}
