// Stand-in for Minecraft's ClickableWidget (class_339): a screen widget with position, size, message and focus.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    private final int x;
    private final int y;
    protected int field_22758;
    protected int field_22759;
    private class_2561 message;
    private boolean focused;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public class_2561 method_25369() {
        return message;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** Draws the widget when visible. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /** A typed character reaching this widget (host input). */
    public boolean method_25400(char chr, int modifiers) {
        return false;
    }
}
