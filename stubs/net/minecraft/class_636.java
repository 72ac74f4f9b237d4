// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): the client's player actions toward the server.
package net.minecraft;

public class class_636 {
    /** A creative-mode slot update the game sends to the server; the stand-in client accepts and drops it. */
    public void method_2909(class_1799 stack, int slotId) {
    }

    /** dropCreativeStack: a creative-mode drop the game sends to the server; accepted and dropped here too. */
    public void method_2915(class_1799 stack) {
    }
}
