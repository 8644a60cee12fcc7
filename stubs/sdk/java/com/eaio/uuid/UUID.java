// Stand-in for com.eaio.uuid.UUID (not served by a registry): a time-based (version 1) UUID made
// from the clock, a per-process clock sequence and a random node, with the two constructors the UBT
// SDK calls.
package com.eaio.uuid;

import android.content.Context;

import java.security.SecureRandom;

public class UUID {
    private static final long GREGORIAN_OFFSET = 0x01B21DD213814000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long CLOCK_SEQ_AND_NODE = ((0x8000L | (RANDOM.nextInt() & 0x3FFFL)) << 48)
            | (RANDOM.nextLong() & 0xFFFFFFFFFFFFL) | 0x010000000000L;
    private static long lastTime = Long.MIN_VALUE;

    private final long time;
    private final long clockSeqAndNode;

    public UUID() {
        this.time = createTime();
        this.clockSeqAndNode = CLOCK_SEQ_AND_NODE;
    }

    public UUID(Context context) {
        this();
    }

    /** 100-ns intervals since 1582-10-15, made unique within the process, in the v1 field order. */
    private static synchronized long createTime() {
        long now = System.currentTimeMillis() * 10000L + GREGORIAN_OFFSET;
        if (now <= lastTime) {
            now = lastTime + 1;
        }
        lastTime = now;
        long result = now << 32;
        result |= (now & 0xFFFF00000000L) >>> 16;
        result |= 0x1000L | ((now >>> 48) & 0x0FFFL);
        return result;
    }

    private static void hex(StringBuilder out, long value, int digits) {
        String s = Long.toHexString(value);
        for (int i = s.length(); i < digits; i++) out.append('0');
        out.append(s.length() > digits ? s.substring(s.length() - digits) : s);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(36);
        hex(out, time >>> 32, 8);
        out.append('-');
        hex(out, (time >>> 16) & 0xFFFFL, 4);
        out.append('-');
        hex(out, time & 0xFFFFL, 4);
        out.append('-');
        hex(out, clockSeqAndNode >>> 48, 4);
        out.append('-');
        hex(out, clockSeqAndNode & 0xFFFFFFFFFFFFL, 12);
        return out.toString();
    }
}
