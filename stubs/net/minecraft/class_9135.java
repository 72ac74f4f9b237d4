// Stand-in for Minecraft's PacketCodecs (class_9135): codecs of the basic types the mod's payloads use.
package net.minecraft;

public final class class_9135 {
    private class_9135() {
    }

    /** BOOL */
    public static final class_9139<class_2540, Boolean> field_48547 = class_9139.method_56437((buf, v) -> buf.writeBoolean(v), class_2540::readBoolean);
    /** VAR_INT */
    public static final class_9139<class_2540, Integer> field_48550 = class_9139.method_56437((buf, v) -> buf.method_10804(v), class_2540::method_10816);
    /** VAR_LONG */
    public static final class_9139<class_2540, Long> field_48551 = class_9139.method_56437((buf, v) -> buf.method_10791(v), class_2540::method_10792);
    /** FLOAT */
    public static final class_9139<class_2540, Float> field_48552 = class_9139.method_56437((buf, v) -> buf.writeFloat(v), class_2540::readFloat);
    /** DOUBLE */
    public static final class_9139<class_2540, Double> field_48553 = class_9139.method_56437((buf, v) -> buf.writeDouble(v), class_2540::readDouble);
    /** STRING */
    public static final class_9139<class_2540, String> field_48554 = class_9139.method_56437((buf, v) -> buf.method_10814(v), class_2540::method_19772);
    /** INTEGER (four bytes) */
    public static final class_9139<class_2540, Integer> field_49675 = class_9139.method_56437((buf, v) -> buf.writeInt(v), class_2540::readInt);
}
