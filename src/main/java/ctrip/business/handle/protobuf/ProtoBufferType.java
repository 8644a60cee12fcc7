/*
 * Lists the protobuf wire types with their numeric codes and decodes the code held in the low bits
 * of a tag. The reader and writer use TAG_TYPE_BITS to split tags and to build them.
 */
package ctrip.business.handle.protobuf;

import java.io.IOException;

/** The protobuf wire types. */
public enum ProtoBufferType {
    VARINT(0),
    FIXED64(1),
    LENGTH_DELIMITED(2),
    START_GROUP(3),
    END_GROUP(4),
    FIXED32(5);

    public static final int TAG_TYPE_BITS = 3;
    /**
     * Equals 7, the mask for the three type bits.
     */
    private static final int TAG_TYPE_MASK = (1 << TAG_TYPE_BITS) - 1;

    private final int value;

    ProtoBufferType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The wire type in the low bits of a tag. */
    public static ProtoBufferType valueOf(int tagAndType) throws IOException {
        // Codes 6 and 7 match no constant and throw, so skipField fails on them.
        int type = tagAndType & TAG_TYPE_MASK;
        for (ProtoBufferType t : values()) {
            if (t.value == type) {
                return t;
            }
        }
        throw new IOException("No ProtoBufferType for value " + type);
    }
}
