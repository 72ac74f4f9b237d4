// Stand-in for Minecraft's AbstractTeam (class_270): a team's name, members and friendly-fire rule; class_271 is the collision rule.
package net.minecraft;

import java.util.Collection;

public abstract class class_270 {
    public abstract String method_1197();

    public abstract Collection<String> method_1204();

    public abstract boolean method_1205();

    public boolean method_1206(class_270 other) {
        return other != null && this == other;
    }

    public enum class_271 {
        field_1437,
        field_1434,
        field_1440,
        field_1435
    }
}
