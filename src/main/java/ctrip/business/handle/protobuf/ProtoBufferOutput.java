/*
 * Encodes protobuf wire data into a byte array the caller supplies, from its start to its end. The
 * static size methods let a caller compute a message's exact byte count before allocating, and the
 * write methods must then produce exactly those bytes. Any write past the end throws an
 * IOException; the array never grows. Sizes and writes must agree, for example int32Size with
 * writeSignedVarint32.
 */
package ctrip.business.handle.protobuf;

import java.io.IOException;

/** Writes protobuf wire data into a byte array of the exact size the message needs. */
public final class ProtoBufferOutput {
    private final byte[] buffer;
    private final int limit;
    private int position;

    private ProtoBufferOutput(byte[] buffer, int offset, int length) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = offset + length;
    }

    public static ProtoBufferOutput newInstance(byte[] buffer) {
        return new ProtoBufferOutput(buffer, 0, buffer.length);
    }

    /**
     * Example: field 1 as LENGTH_DELIMITED gives (1 << 3) | 2 = 10.
     */
    public static int makeTag(int fieldNumber, ProtoBufferType type) {
        return (fieldNumber << ProtoBufferType.TAG_TYPE_BITS) | type.value();
    }

    /**
     * The wire type sits in the low three bits and never changes the tag's varint size, so using
     * VARINT gives the right size for any type.
     */
    public static int varintTagSize(int tag) {
        return varint32Size(makeTag(tag, ProtoBufferType.VARINT));
    }

    /** Negative int32 values take ten bytes, as they are sign-extended to 64 bits. */
    public static int int32Size(int value) {
        // Matches writeSignedVarint32, which writes negative values through writeVarint64.
        return value >= 0 ? varint32Size(value) : 10;
    }

    public static int varint32Size(int value) {
        // Treats the value as unsigned: 300 needs two bytes, and any negative value has its top
        // bits set and needs five.
        if ((value & (0xffffffff << 7)) == 0) return 1;
        if ((value & (0xffffffff << 14)) == 0) return 2;
        if ((value & (0xffffffff << 21)) == 0) return 3;
        if ((value & (0xffffffff << 28)) == 0) return 4;
        return 5;
    }

    public static int varint64Size(long value) {
        int size = 1;
        // The unsigned shift makes a negative long finish after ten bytes instead of looping
        // forever.
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    public static int zigZag32(int n) {
        // Maps signed values to unsigned ones so that small magnitudes stay short: 0→0, -1→1, 1→2,
        // -2→3. decodeZigZag32 in ProtoBufferInput reverses it.
        return (n << 1) ^ (n >> 31);
    }

    public static long zigZag64(long n) {
        return (n << 1) ^ (n >> 63);
    }

    public void writeRawByte(byte value) throws IOException {
        if (position == limit) {
            throw new IOException("Out of space: position=" + position + ", limit=" + limit);
        }
        buffer[position++] = value;
    }

    public void writeRawBytes(byte[] value) throws IOException {
        if (limit - position < value.length) {
            throw new IOException("Out of space: position=" + position + ", limit=" + limit);
        }
        System.arraycopy(value, 0, buffer, position, value.length);
        position += value.length;
    }

    public void writeTag(int fieldNumber, ProtoBufferType type) throws IOException {
        writeVarint32(makeTag(fieldNumber, type));
    }

    public void writeSignedVarint32(int value) throws IOException {
        if (value >= 0) {
            writeVarint32(value);
        } else {
            writeVarint64(value);
        }
    }

    public void writeVarint32(int value) throws IOException {
        // The unsigned shift makes a negative int finish after five bytes. Example: 300 writes
        // 0xAC, then 0x02.
        while ((value & ~0x7F) != 0) {
            writeRawByte((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        writeRawByte((byte) value);
    }

    public void writeVarint64(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            writeRawByte((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        writeRawByte((byte) value);
    }

    /**
     * Little-endian, lowest byte first, as readFixed32 expects.
     */
    public void writeFixed32(int value) throws IOException {
        writeRawByte((byte) value);
        writeRawByte((byte) (value >> 8));
        writeRawByte((byte) (value >> 16));
        writeRawByte((byte) (value >> 24));
    }

    public void writeFixed64(long value) throws IOException {
        for (int i = 0; i < 8; i++) {
            writeRawByte((byte) (value >> (8 * i)));
        }
    }
}
