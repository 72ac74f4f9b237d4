// Stand-in for Minecraft's Angerable (class_5354): a mob that can be angry at an entity for a time.
package net.minecraft;

import java.util.UUID;

public interface class_5354 {
    /** Remaining anger ticks (implementers that keep anger override these four). */
    default int method_29507() {
        return 0;
    }

    default void method_29514(int angerTime) {
    }

    default UUID method_29508() {
        return null;
    }

    default void method_29513(UUID angryAt) {
    }

    void method_5980(class_1309 target);

    void method_6015(class_1309 attacker);

    /** Forgets the anger: no time, no target, no attacker. */
    default void method_29922() {
        this.method_6015(null);
        this.method_29513(null);
        this.method_5980(null);
        this.method_29514(0);
    }
}
