// Stand-in for Minecraft's EntityVelocityUpdateS2CPacket (class_2743): an entity id and the velocity sent to the client.
package net.minecraft;

public class class_2743 implements class_2596<Object> {
    private final int entityId;
    private final class_243 velocity;

    public class_2743(class_1297 entity) {
        this(entity.method_5628(), entity.method_18798());
    }

    public class_2743(int entityId, class_243 velocity) {
        this.entityId = entityId;
        this.velocity = velocity;
    }

    /** getEntityId */
    public int method_11818() {
        return entityId;
    }

    public class_243 getVelocity() {
        return velocity;
    }

    @Override
    public String toString() {
        return "EntityVelocityUpdate[" + entityId + ", " + velocity + "]";
    }
}
