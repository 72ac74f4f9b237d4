// Stand-in for Minecraft's PacketByteBuf (class_2540): a growable byte buffer with a reader and a writer index
// (takes the place of netty's ByteBuf too: fixed-size ints, VarInts, strings, UUIDs, booleans).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_2540 {
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public class_2540() {
    }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }

    private byte next() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
        return data[readerIndex++];
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public int readerIndex() {
        return readerIndex;
    }

    public int writerIndex() {
        return writerIndex;
    }

    public class_2540 writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        return next();
    }

    public class_2540 writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    /** writeBoolean (PacketByteBuf's chaining form) */
    public class_2540 method_52964(boolean value) {
        return writeBoolean(value);
    }

    public boolean readBoolean() {
        return next() != 0;
    }

    public class_2540 writeInt(int value) {
        ensure(4);
        for (int s = 24; s >= 0; s -= 8) data[writerIndex++] = (byte) (value >>> s);
        return this;
    }

    /** writeInt (PacketByteBuf's chaining form) */
    public class_2540 method_53002(int value) {
        return writeInt(value);
    }

    public int readInt() {
        int v = 0;
        for (int i = 0; i < 4; i++) v = (v << 8) | (next() & 0xFF);
        return v;
    }

    public class_2540 writeLong(long value) {
        ensure(8);
        for (int s = 56; s >= 0; s -= 8) data[writerIndex++] = (byte) (value >>> s);
        return this;
    }

    public long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = (v << 8) | (next() & 0xFF);
        return v;
    }

    public class_2540 writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public class_2540 writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** writeVarInt: 7 bits per byte, high bit set while more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = next();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeVarLong */
    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong */
    public long method_10792() {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new RuntimeException("VarLong too big");
            byte b = next();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** writeString: VarInt byte length, then UTF-8. */
    public class_2540 method_10814(String value) {
        // Nothing limits the length here, unlike Minecraft's writeString, which throws an
        // EncoderException for a string over 32767 characters.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /** readString */
    public String method_19772() {
        int len = method_10816();
        // Only the readable bytes bound the length here, while Minecraft's readString also caps it
        // at 32767 characters and throws a DecoderException.
        if (len < 0 || len > readableBytes()) throw new IndexOutOfBoundsException("String length " + len + " exceeds readable bytes " + readableBytes());
        String s = new String(data, readerIndex, len, StandardCharsets.UTF_8);
        readerIndex += len;
        return s;
    }

    /** writeUuid: most then least significant bits. */
    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        return writeLong(uuid.getLeastSignificantBits());
    }

    /** readUuid */
    public UUID method_10790() {
        return new UUID(readLong(), readLong());
    }
}
