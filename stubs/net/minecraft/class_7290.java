// Stand-in for Minecraft's ShriekParticleEffect (class_7290): a shriek ring particle with its start delay.
package net.minecraft;

public class class_7290 implements class_2394 {
    private static final class_2396<class_7290> TYPE = new class_2396<>(false);

    private final int delay;

    public class_7290(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    @Override
    public class_2396<class_7290> method_10295() {
        return TYPE;
    }
}
