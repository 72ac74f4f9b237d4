// Stand-in for Minecraft's DamageType (class_8110): the message id and exhaustion of a kind of damage.
package net.minecraft;

public record class_8110(String comp_1242, float comp_1243) {

    public class_8110(String msgId) {
        this(msgId, 0.1f);
    }
}
