// Stand-in for Minecraft's TrackOwnerAttackerGoal (class_1403): a tamed mob targets whoever attacked its owner.
package net.minecraft;

public class class_1403 extends class_1405 {
    private final class_1321 tameable;

    public class_1403(class_1321 tameable) {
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
        class_1309 attacker = owner.method_6065();
        if (attacker == null || !attacker.method_5805() || attacker == this.tameable) {
            return false;
        }
        // Unlike Minecraft's goal, this skips the new-hit check and the may-attack-with-owner
        // check.
        this.target = attacker;
        return true;
    }
}
