// Stand-in for Minecraft's BirdNavigation (class_1407): navigation of a flying mob, moving in three dimensions.
package net.minecraft;

public class class_1407 extends class_1409 {
    public class_1407(class_1308 mob, class_1937 world) {
        super(mob, world);
    }

    @Override
    protected boolean movesVertically() {
        return true;
    }
}
