/*
 * Stand-in for Minecraft's packet buffer (class_2540): the var-int, var-long, string, boolean and
 * UUID writes and reads, on a growing byte array. A string past its limit fails, as in the game.
 */
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bytes go to and come from a plain array that doubles when full, with separate write and read
 * positions, instead of a Netty buffer. A var-int is read as a var-long of up to ten bytes and
 * only then refused above 32 bits, where the game stops after five bytes. Oversized strings throw
 * IllegalArgumentException or IllegalStateException, where the game throws Netty's
 * EncoderException and DecoderException.
 */
public class class_2540 {

    private byte[] data;
    private int written;
    private int read;

    public class_2540() {
        data = new byte[64];
    }

    public class_2540(byte[] bytes) {
        data = bytes.clone();
        written = bytes.length;
    }

    /** The bytes written so far. */
    public byte[] bytes() {
        return Arrays.copyOf(data, written);
    }

    private void put(int b) {
        if (written == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[written++] = (byte) b;
    }

    private int next() {
        if (read >= written) throw new IndexOutOfBoundsException("read past the end of the packet");
        return data[read++] & 0xFF;
    }

    public class_2540 method_10804(int value) {
        return method_10791(value & 0xFFFFFFFFL);
    }

    public int method_10816() {
        long v = method_10792();
        if (v >>> 32 != 0) throw new IllegalStateException("VarInt too big");
        return (int) v;
    }

    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            put((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        put((int) value);
        return this;
    }

    public long method_10792() {
        long v = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            int b = next();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarLong too big");
    }

    public class_2540 method_52964(boolean value) {
        put(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return next() != 0;
    }

    public class_2540 method_10797(UUID id) {
        for (long half : new long[]{id.getMostSignificantBits(), id.getLeastSignificantBits()}) {
            for (int i = 56; i >= 0; i -= 8) put((int) (half >>> i));
        }
        return this;
    }

    public UUID method_10790() {
        long[] halves = new long[2];
        for (int h = 0; h < 2; h++) for (int i = 0; i < 8; i++) halves[h] = halves[h] << 8 | next();
        return new UUID(halves[0], halves[1]);
    }

    public class_2540 method_10788(String s, int maxLength) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (s.length() > maxLength || b.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + s.length()
                    + " characters, max " + maxLength + ")");
        }
        method_10804(b.length);
        for (byte x : b) put(x);
        return this;
    }

    public String method_10800(int maxLength) {
        int n = method_10816();
        if (n > maxLength * 3 || n > written - read) {
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + n);
        }
        String s = new String(data, read, n, StandardCharsets.UTF_8);
        read += n;
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + s.length() + " > " + maxLength + ")");
        }
        return s;
    }
}
