// Stand-in for Minecraft's PrioritizedGoal (class_4135): a goal in a goal selector with its priority and running state.
package net.minecraft;

public class class_4135 {
    private final int priority;
    private final class_1352 goal;
    private boolean running;

    public class_4135(int priority, class_1352 goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public class_1352 method_19058() {
        return this.goal;
    }

    public int method_19057() {
        return this.priority;
    }

    public boolean method_19056() {
        return this.running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }
}
