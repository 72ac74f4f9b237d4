// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection; keeps the packets sent to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    /** player */
    public class_3222 field_14140;
    private final List<class_2596<?>> sent = new ArrayList<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    /** sendPacket: recorded in order. */
    public void method_14364(class_2596<?> packet) {
        sent.add(packet);
    }

    /** The packets sent to this player so far. */
    public List<class_2596<?>> getSentPackets() {
        return sent;
    }

    /** The player; same as field_14140. */
    public class_3222 method_32311() {
        return field_14140;
    }
}
