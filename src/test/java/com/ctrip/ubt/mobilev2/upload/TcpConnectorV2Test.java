/*
 * Checks how TcpConnectorV2 reads a collector answer: readHeader takes an eight-byte header of two
 * ints, version then body length, and readData then takes exactly that many body bytes using a
 * given buffer size. The trickle streams give back at most three bytes per read, so both readers
 * pass only if they keep reading until every byte has arrived.
 */
package com.ctrip.ubt.mobilev2.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The collector answer framing the sender relies on: [version][length] header, length limit, and
 * bodies that arrive in pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpConnectorV2Test {

    private static byte[] header(int version, int length) {
        // ByteBuffer writes big-endian by default, so header(1, 1200) gives the bytes 00 00 00 01
        // 00 00 04 B0.
        return ByteBuffer.allocate(8).putInt(version).putInt(length).array();
    }

    /** A stream that hands out at most three bytes per read, as a slow socket does. */
    private static InputStream trickle(byte[] data) {
        return new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Capping len at 3 means the eight-byte header arrives in reads of 3, 3 and 2, and
                // the 2500-byte body needs at least 834 reads.
                return super.read(b, off, Math.min(len, 3));
            }
        };
    }

    @Test
    public void headerIsReadAcrossShortReadsAndLimited() {
        TcpConnectorV2 connector = new TcpConnectorV2();
        assertEquals(1200, connector.readHeader(trickle(header(1, 1200))));
        // answers of 10 KB or more are refused
        assertEquals(-1, connector.readHeader(new ByteArrayInputStream(header(1, 10 * 1024))));
        // the server closing the connection mid-header
        assertEquals(-1, connector.readHeader(new ByteArrayInputStream(new byte[]{0, 0, 0})));
    }

    @Test
    public void bodyIsReadInBufferSizedPiecesAndMustBeComplete() {
        TcpConnectorV2 connector = new TcpConnectorV2();
        byte[] body = new byte[2500];
        // The byte values wrap every 256, so a piece copied to the wrong offset changes the array
        // and assertArrayEquals catches it.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        assertArrayEquals(body, connector.readData(trickle(body), body.length, 1024));
        // a body cut short gives no answer rather than a truncated one
        assertNull(connector.readData(new ByteArrayInputStream(body, 0, 2000), body.length, 1024));
        // A requested length of 20, below the buffer size, still needs all 20 bytes: ten bytes
        // followed by end of stream give null.
        assertNull(connector.readData(new ByteArrayInputStream(body, 0, 10), 20, 1024));
    }
}
