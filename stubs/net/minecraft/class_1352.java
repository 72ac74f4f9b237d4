// Stand-in for Minecraft's Goal (class_1352): an AI task a goal selector starts, ticks and stops; the controls it claims.
package net.minecraft;

import java.util.EnumSet;

public abstract class class_1352 {
    private final EnumSet<class_4134> controls = EnumSet.noneOf(class_4134.class);

    /** Whether the goal can start now. */
    public abstract boolean method_6264();

    /** Whether a running goal keeps running; by default while it could start. */
    public boolean method_6266() {
        return this.method_6264();
    }

    /** Whether a higher-priority goal may interrupt this one. */
    public boolean method_6267() {
        return true;
    }

    public void method_6269() {
    }

    public void method_6270() {
    }

    public void method_6268() {
    }

    public void method_6265(EnumSet<class_4134> controls) {
        this.controls.clear();
        this.controls.addAll(controls);
    }

    public EnumSet<class_4134> method_6271() {
        return this.controls;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /** What a goal controls: move, look, jump, target. */
    public enum class_4134 {
        field_18405,
        field_18406,
        field_18407,
        field_18408
    }
}
