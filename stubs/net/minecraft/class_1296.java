// Stand-in for Minecraft's PassiveEntity (class_1296): a creature with an age (baby or adult).
package net.minecraft;

public class class_1296 extends class_1314 {
    private int breedingAge;

    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    /** The offspring of this and another; none by default. */
    public class_1296 method_5613(class_3218 world, class_1296 entity) {
        return null;
    }

    public int method_5618() {
        return breedingAge;
    }

    public void method_5614(int age) {
        this.breedingAge = age;
    }

    @Override
    public boolean method_6109() {
        return breedingAge < 0;
    }

    public void method_7217(boolean baby) {
        this.breedingAge = baby ? -24000 : 0;
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10569("Age", breedingAge);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        this.breedingAge = nbt.method_10550("Age");
    }
}
