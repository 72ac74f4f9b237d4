// Stand-in for Minecraft's HungerManager (class_1702): a player's food level, saturation and exhaustion.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustion;

    public int method_7586() {
        return foodLevel;
    }

    public void method_7580(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public float method_7589() {
        return saturationLevel;
    }

    public void method_7581(float saturationLevel) {
        this.saturationLevel = Math.max(0.0f, Math.min(saturationLevel, foodLevel));
    }

    /** Adds food and saturation (saturation as given, capped at the food level). */
    public void method_7585(int food, float saturation) {
        method_7580(foodLevel + food);
        this.saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }

    public boolean method_7587() {
        return foodLevel < 20;
    }

    public void method_7583(float exhaustion) {
        this.exhaustion = Math.min(this.exhaustion + exhaustion, 40.0f);
    }

    public float method_35219() {
        return exhaustion;
    }
}
