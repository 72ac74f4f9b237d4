// Stand-in for Minecraft's LimbAnimator (class_8080): limb swing speed and position of a living entity.
package net.minecraft;

public class class_8080 {
    private float prevSpeed;
    private float speed;
    private float pos;

    public void method_48568(float speed) {
        this.speed = speed;
    }

    public void method_48567(float speed, float multiplier) {
        this.prevSpeed = this.speed;
        this.speed += (speed - this.speed) * multiplier;
        this.pos += this.speed;
    }

    public float method_48566() {
        return speed;
    }

    /**
     * Minecraft caps this blended speed at 1; this stub does not.
     */
    public float method_48570(float tickDelta) {
        return prevSpeed + (speed - prevSpeed) * tickDelta;
    }

    public float method_48569() {
        return pos;
    }

    public float method_48572(float tickDelta) {
        return pos - speed * (1.0f - tickDelta);
    }
}
