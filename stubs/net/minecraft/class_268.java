// Stand-in for Minecraft's Team (class_268): a scoreboard team with its members (score holder names) and options.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 extends class_270 {
    private final class_269 scoreboard;
    private final String name;
    final Set<String> members = new LinkedHashSet<>();
    private boolean friendlyFire = true;
    private boolean showFriendlyInvisibles = true;
    private class_124 color = class_124.field_1070;
    private class_270.class_271 collisionRule = class_270.class_271.field_1437;

    public class_268(class_269 scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    @Override
    public String method_1197() {
        return name;
    }

    @Override
    public Collection<String> method_1204() {
        return members;
    }

    @Override
    public boolean method_1205() {
        return friendlyFire;
    }

    public void method_1135(boolean allowed) {
        // This only stores the value, while Minecraft's team setters also tell the scoreboard that
        // the team was updated.
        this.friendlyFire = allowed;
    }

    public boolean method_1199() {
        return showFriendlyInvisibles;
    }

    public void method_1143(boolean show) {
        this.showFriendlyInvisibles = show;
    }

    public class_124 method_1202() {
        return color;
    }

    public void method_1141(class_124 color) {
        this.color = color;
    }

    public class_270.class_271 method_1203() {
        return collisionRule;
    }

    public void method_1145(class_270.class_271 rule) {
        this.collisionRule = rule;
    }

    @Override
    public String toString() {
        return "Team[" + name + "]";
    }
}
