/*
 * Decodes protobuf wire data from one in-memory byte array, keeping a read position and a limit
 * that no read may pass. A caller loops on readTag and, by the tag's wire type, either picks a
 * read method or calls skipField. For an embedded message it calls pushLimit with the length,
 * reads until readTag returns 0, then calls popLimit with the returned value, so pushes and pops
 * must nest. lastTag is the state that checkLastTagWas compares against.
 */
package ctrip.business.handle.protobuf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okio.ByteString;

/** Reads protobuf wire data from a byte array, with nested length limits for embedded messages. */
public final class ProtoBufferInput {
    private final byte[] buffer;
    private int position;
    /**
     * Read end of the current, possibly nested, message: it starts as the whole array, and only
     * pushLimit shrinks it and popLimit restores it.
     */
    private int limit;
    private int lastTag;
    /** Nesting depth of embedded messages being read. */
    public int recursionDepth;

    private ProtoBufferInput(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    public static ProtoBufferInput newInstance(byte[] buffer) {
        return new ProtoBufferInput(buffer);
    }

    /**
     * Undoes zigzag encoding so that 0→0, 1→-1, 2→1 and 3→-2; for 3, (3>>>1) is 1, and 1 ^ -1
     * gives -2.
     */
    public static int decodeZigZag32(int n) {
        return (n >>> 1) ^ -(n & 1);
    }

    public static long decodeZigZag64(long n) {
        return (n >>> 1) ^ -(n & 1);
    }

    public long getPosition() {
        return position;
    }

    /** Limits reading to the next {@code length} bytes; returns the previous limit. */
    public int pushLimit(int length) throws IOException {
        if (length < 0) {
            throw new IOException("Encountered a negative size");
        }
        // Example: at position 10 with limit 50, pushLimit(20) sets the limit to 30 and returns
        // 50, while pushLimit(45) would need 55 and throws.
        int newLimit = position + length;
        int oldLimit = limit;
        if (newLimit > oldLimit) {
            throw new IOException("The input ended unexpectedly in the middle of a field");
        }
        limit = newLimit;
        return oldLimit;
    }

    public void popLimit(int oldLimit) {
        limit = oldLimit;
    }

    /** The next tag, or 0 at the end of the message. */
    public int readTag() throws IOException {
        // Returning 0 at the limit is how a nested read ends: after pushLimit, the caller's loop
        // sees 0 once the embedded bytes are used up, rather than the next outer tag.
        if (position == limit) {
            lastTag = 0;
            return 0;
        }
        // A zero tag read from the data is rejected so that 0 keeps meaning only "end of message".
        lastTag = readVarint32();
        if (lastTag == 0) {
            throw new IOException("Protocol message contained an invalid tag (zero).");
        }
        return lastTag;
    }

    public void checkLastTagWas(int value) throws IOException {
        if (lastTag != value) {
            throw new IOException("Protocol message end-group tag did not match expected tag.");
        }
    }

    private byte readRawByte() throws IOException {
        if (position == limit) {
            throw new IOException("The input ended unexpectedly in the middle of a field");
        }
        return buffer[position++];
    }

    private byte[] readRawBytes(int size) throws IOException {
        if (size < 0 || limit - position < size) {
            throw new IOException("The input ended unexpectedly in the middle of a field");
        }
        byte[] result = new byte[size];
        System.arraycopy(buffer, position, result, 0, size);
        position += size;
        return result;
    }

    /**
     * Keeps only the low 32 bits of the 64-bit value, so a negative int32 written as ten
     * sign-extended bytes comes back as the same int.
     */
    public int readVarint32() throws IOException {
        return (int) readVarint64();
    }

    public long readVarint64() throws IOException {
        long result = 0;
        // Each byte carries seven payload bits, lowest group first, and shifts 0 to 63 allow at
        // most ten bytes. Example: 0xAC 0x02 gives 0x2C | (2 << 7) = 300. A tenth byte that still
        // has the continuation bit set means malformed data.
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = readRawByte();
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("Protocol message contained a malformed varint.");
    }

    public int readFixed32() throws IOException {
        // Little-endian: Java evaluates the operands left to right, so the first byte read lands
        // in the lowest 8 bits.
        return (readRawByte() & 0xff) | ((readRawByte() & 0xff) << 8) | ((readRawByte() & 0xff) << 16) | ((readRawByte() & 0xff) << 24);
    }

    public long readFixed64() throws IOException {
        long result = 0;
        for (int i = 0; i < 8; i++) {
            result |= (long) (readRawByte() & 0xff) << (8 * i);
        }
        return result;
    }

    /**
     * The length prefix is a varint, and readRawBytes rejects a negative or too-long length before
     * copying, so no bytes past the current limit are read.
     */
    public String readString() throws IOException {
        return new String(readRawBytes(readVarint32()), StandardCharsets.UTF_8);
    }

    public ByteString readBytes() throws IOException {
        return ByteString.of(readRawBytes(readVarint32()));
    }

    /** Skips the value of a field this reader does not know. */
    public void skipField(int tagAndType) throws IOException {
        switch (ProtoBufferType.valueOf(tagAndType)) {
            case VARINT:
                readVarint64();
                break;
            case FIXED32:
                readFixed32();
                break;
            case FIXED64:
                readFixed64();
                break;
            case LENGTH_DELIMITED:
                readRawBytes(readVarint32());
                break;
            case START_GROUP:
                // Keeps the field number and swaps the type bits for END_GROUP: for field 5 the
                // start tag is (5<<3)|3 = 43 and the end tag is (5<<3)|4 = 44.
                int endTag = ((tagAndType >>> ProtoBufferType.TAG_TYPE_BITS) << ProtoBufferType.TAG_TYPE_BITS) | ProtoBufferType.END_GROUP.value();
                while (true) {
                    int tag = readTag();
                    // Also stops at tag 0 so that a group cut off by the end of the message does
                    // not loop; nested groups are skipped by the recursive call.
                    if (tag == 0 || tag == endTag) {
                        break;
                    }
                    skipField(tag);
                }
                break;
            // An END_GROUP tag carries no value, so there is nothing to skip.
            case END_GROUP:
                break;
        }
    }
}
