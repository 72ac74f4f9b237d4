// Stand-in for Minecraft's AttackWithOwnerGoal (class_1406): a tamed mob targets what its owner attacks.
package net.minecraft;

public class class_1406 extends class_1405 {
    private final class_1321 tameable;

    public class_1406(class_1321 tameable) {
        super(tameable, false);
        this.tameable = tameable;
    }

    @Override
    public boolean method_6264() {
        if (!this.tameable.method_6181() || this.tameable.method_24345()) {
            return false;
        }
        class_1309 owner = this.tameable.method_35057();
        if (owner == null) {
            return false;
        }
        class_1309 attacking = owner.method_6052();
        if (attacking == null || !attacking.method_5805() || attacking == this.tameable) {
            return false;
        }
        // Unlike Minecraft's goal, this skips the new-attack check and the may-attack-with-owner
        // check.
        this.target = attacking;
        return true;
    }
}
