// Stand-in for Minecraft's DustColorTransitionParticleEffect (class_5743): dust fading from one colour to another, at a scale.
package net.minecraft;

import org.joml.Vector3f;

public class class_5743 implements class_2394 {
    /**
     * A type private to this stub, not the registered particle type Minecraft returns.
     */
    private static final class_2396<class_5743> TYPE = new class_2396<>(false);

    private final Vector3f fromColor;
    private final Vector3f toColor;
    private final float scale;

    public class_5743(Vector3f fromColor, Vector3f toColor, float scale) {
        this.fromColor = new Vector3f(fromColor);
        this.toColor = new Vector3f(toColor);
        this.scale = scale;
    }

    public Vector3f getFromColor() {
        return new Vector3f(fromColor);
    }

    public Vector3f getToColor() {
        return new Vector3f(toColor);
    }

    public float getScale() {
        return scale;
    }

    @Override
    public class_2396<class_5743> method_10295() {
        return TYPE;
    }
}
