package com.baidu.sguard;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A byte buffer for the packets exchanged with the guard daemon. Numbers are big-endian; byte
 * arrays and strings are a 2-byte length followed by that many bytes.
 */
public class PacketBuffer {
    private byte[] data = new byte[0];
    private int position = 0;

    /**
     * Constructor of an empty PacketBuffer.
     */
    public PacketBuffer() {
    }

    /**
     * Constructor of a PacketBuffer holding the first length bytes of data.
     *
     * @param data   the bytes to hold
     * @param length how many of them
     */
    public PacketBuffer(byte[] data, int length) {
        wrap(data, length);
    }

    /**
     * Replaces the content with the first length bytes of data, and rewinds.
     *
     * @param bytes  the bytes to hold
     * @param length how many of them
     */
    public final void wrap(byte[] bytes, int length) {
        // Pads with zero bytes when length exceeds bytes.length and drops the rest when it is
        // shorter; a negative length throws.
        data = Arrays.copyOf(bytes, length);
        position = 0;
    }

    /**
     * Moves the read position back to the start.
     */
    public final void rewind() {
        position = 0;
    }

    /**
     * Appends one byte.
     *
     * @param b the byte
     */
    public final void putByte(byte b) {
        data = Arrays.copyOf(data, data.length + 1);
        data[data.length - 1] = b;
    }

    /**
     * Puts the 4-byte length of the content in front of it.
     */
    public final void putHeader() {
        // Example: 3 bytes of content become 7, the big-endian int 3 and then the content. A
        // second call adds a second header.
        data = ByteBuffer.allocate(4 + data.length).putInt(data.length).put(data).array();
    }

    /**
     * @return a copy of the content
     */
    public final byte[] toByteArray() {
        return data.clone();
    }

    /**
     * Position moves before the read, so a read past the end still advances it.
     */
    private int take(int count) {
        int at = position;
        position += count;
        return at;
    }

    public final byte getByte() {
        return data[take(1)];
    }

    public final short getShort() {
        return ByteBuffer.wrap(data).getShort(take(2));
    }

    public final int getInt() {
        return ByteBuffer.wrap(data).getInt(take(4));
    }

    public final byte[] getBytes() {
        // The length is read unsigned, so 0xFFFF means 65535 bytes, not -1.
        int start = take(getShort() & 0xffff);
        return Arrays.copyOfRange(data, start, position);
    }

    public final String getString() {
        return new String(getBytes(), StandardCharsets.UTF_8);
    }
}
