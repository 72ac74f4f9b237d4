// Stand-in for Minecraft's SpriteBillboardParticle (class_4003): a camera-facing particle drawn with a sprite from
// its sprite provider.
package net.minecraft;

public abstract class class_4003 extends class_703 {
    protected class_4002 sprites;

    protected class_4003(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        super(world, x, y, z, velocityX, velocityY, velocityZ);
    }

    /** Takes its sprite from the provider (sprites are not loaded here). */
    public void method_18140(class_4002 sprites) {
        this.sprites = sprites;
    }
}
