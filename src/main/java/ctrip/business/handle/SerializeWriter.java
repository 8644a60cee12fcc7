/*
 * Collects output in an in-memory byte stream; each write appends, and size and toByteArr report
 * what has been written so far. Fixed-width writes go through writeRaw, which cuts longer input to
 * the width or fills shorter input with a pad byte. The unsized overloads append the bytes
 * unchanged.
 */
package ctrip.business.handle;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

/**
 * Writes the fixed-width fields that SerializeReader reads: numbers as zero-padded decimal text,
 * strings in the writer's charset padded with spaces (the reader trims them), raw bytes as given.
 */
public class SerializeWriter {
    private final ByteArrayOutputStream out;
    /**
     * Applies to strings only; numbers and raw bytes do not use it.
     */
    private String charsetName;

    public SerializeWriter(int initialSize) {
        // Takes whatever Serialize.charsetName holds at construction time; later changes to it do
        // not affect this writer.
        this(initialSize, Serialize.charsetName);
    }

    public SerializeWriter(int initialSize, String charsetName) {
        // At least one byte of initial capacity, so a zero or negative size does not make
        // ByteArrayOutputStream throw.
        this.out = new ByteArrayOutputStream(Math.max(initialSize, 1));
        this.charsetName = charsetName;
    }

    public String getCharsetName() {
        return charsetName;
    }

    /** The value as decimal text of exactly {@code length} characters, zero-padded on the left. */
    public void writeInt(long value, int length) {
        // Pads on the left with zeros: 42 at width 5 formats to "00042".
        String text = String.format(Locale.ENGLISH, "%0" + length + "d", value);
        // The format only pads and never cuts, so a longer result means overflow: 123456 at width
        // 5 has six characters and is rejected. The sign of a negative value takes one position,
        // so -42 at width 5 becomes "-0042".
        if (text.length() > length) {
            throw new SerializeException("value " + value + " does not fit in " + length + " digits");
        }
        // The "0" pad is never used here, because the formatted text already has exactly length
        // characters.
        writeRaw(text.getBytes(), length, (byte) '0');
    }

    /** The string in this writer's charset, cut or space-padded to {@code length} bytes. */
    public void writeString(String value, int length) throws UnsupportedEncodingException {
        // The width counts encoded bytes, not characters, so a long string is cut at a byte
        // position; null is written as length spaces.
        writeRaw((value == null ? "" : value).getBytes(charsetName), length, (byte) ' ');
    }

    /** The string in this writer's charset, as long as it is. */
    public void writeString(String value) throws UnsupportedEncodingException {
        byte[] bytes = (value == null ? "" : value).getBytes(charsetName);
        out.write(bytes, 0, bytes.length);
    }

    /** The bytes, cut or zero-byte-padded to {@code length}. */
    public void writeByteArr(byte[] data, int length) {
        // null writes length zero bytes.
        writeRaw(data == null ? new byte[0] : data, length, (byte) 0);
    }

    public void writeByteArr(byte[] data) {
        // null writes nothing at all, unlike the sized overload.
        if (data != null) {
            out.write(data, 0, data.length);
        }
    }

    private void writeRaw(byte[] data, int length, byte pad) {
        // Longer input keeps only its first length bytes: "abcdef" at width 4 gives "abcd", while
        // "ab" at width 4 gives "ab" plus two pad bytes. A length of 0 writes nothing.
        if (data.length >= length) {
            out.write(data, 0, length);
        } else {
            out.write(data, 0, data.length);
            byte[] padding = new byte[length - data.length];
            Arrays.fill(padding, pad);
            out.write(padding, 0, padding.length);
        }
    }

    public int size() {
        return out.size();
    }

    public byte[] toByteArr() {
        // Returns a copy, so later writes do not change an array already returned.
        return out.toByteArray();
    }
}
