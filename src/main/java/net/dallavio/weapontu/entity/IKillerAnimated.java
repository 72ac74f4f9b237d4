/*
 * Lets callers read an entity's current attack animation type and its 0..1 progress without
 * knowing the concrete class.
 */
package net.dallavio.weapontu.entity;

public interface IKillerAnimated {
    /** Returns the latest attack animation type (4, 5, or 6). Returns 0 if no animation. */
    int getAttackAnimType();
    /** Returns 0..1 progress of the current animation, with partial tick. */
    float getAttackAnimProgress(float tickDelta);
}
