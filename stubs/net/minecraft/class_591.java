// Stand-in for Minecraft's PlayerEntityModel (class_591): the biped model with the player's slim-arms choice.
package net.minecraft;

public class class_591<T extends class_1309> extends class_572<T> {
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root);
        this.thinArms = thinArms;
    }
}
