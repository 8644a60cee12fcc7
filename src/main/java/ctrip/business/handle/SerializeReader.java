/*
 * Sequential cursor over a byte array for fixed-width fields. Each read starts at currentIndex and
 * moves it past the bytes consumed, so fields must be read in the order they were written. Text
 * fields are decoded with the reader's charset and trimmed, and numbers are read as decimal text
 * of a given width.
 */
package ctrip.business.handle;

import ctrip.business.comm.CommLogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class SerializeReader {
    private static final String searialize_tag ="searialize_tag";
    private byte[] data = null;
    /**
     * Position of the next unread byte; every read and skip moves it forward, and setCurrentIndex
     * can move it anywhere.
     */
    private int currentIndex = 0;
    private String charsetName = "";


    public SerializeReader(byte[] data) {
        this.data = data;
        charsetName = Serialize.charsetName;
    }

    public SerializeReader(byte[] data,String charsetName) {
        this.data = data;
        this.charsetName = charsetName;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public byte[] getData() {
        return data;
    }

    public byte readByte() {
        // There is no bounds check, so reading past the end throws ArrayIndexOutOfBoundsException.
        byte temp = data[currentIndex++];
        return temp;
    }

    public byte[] readByteArr(int length) {
        byte[] retByteArr = new byte[length];
        System.arraycopy(data, currentIndex, retByteArr, 0, length);
        currentIndex += length;
        return retByteArr;
    }

    /**
     * Example: a 4-byte field " 42 " is trimmed to "42" and returns 42; an all-blank field returns
     * 0, and non-digit text throws NumberFormatException.
     */
    public int readInt(int length) {
        int result = 0;
        String intStr = readString(length);
        if (!StringUtil.emptyOrNull(intStr)) {
            result = Integer.parseInt(intStr);
        }
        return result;
    }

    /**
     * Returns null, not an empty array, when no bytes are left; otherwise it consumes everything
     * to the end.
     */
    public byte[] readRemainingByte() {
        byte[] result;
        int count = data.length - currentIndex;
        if (count <= 0) {
            return null;
        }
        result = readByteArr(count);
        return result;
    }

    public String readString(int length) {
        String result = "";
        try {
            result = new String(data, currentIndex, length, charsetName);
            result = result.trim();
        } catch (UnsupportedEncodingException e) {
            CommLogUtil.e(searialize_tag, "UnsupportedEncodingException: "+ e);
        }
        // The cursor moves even when decoding failed, so later fields stay aligned and this field
        // reads as an empty string.
        currentIndex += length;
        return result;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Advances the cursor without checking bounds; a too-large skip surfaces only at the next
     * read.
     */
    public void skip(int length) {
        currentIndex += length;
    }
}
