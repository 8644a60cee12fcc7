// Stand-in for the React-Native host (no JS engine, no layout engine): packs a measured width and
// height into one long.
package com.facebook.yoga;

public class YogaMeasureOutput {
    public static long make(float width, float height) {
        return ((long) Float.floatToRawIntBits(width)) << 32 | (Float.floatToRawIntBits(height) & 0xFFFFFFFFL);
    }
}
