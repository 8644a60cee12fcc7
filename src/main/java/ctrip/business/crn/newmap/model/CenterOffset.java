/*
 * Holds a pixel offset pair that is set once in the constructor and read back only through the two
 * getters.
 */
package ctrip.business.crn.newmap.model;

/**
 * How far a marker's anchor is moved from its coordinate, in pixels.
 */
public class CenterOffset {
    private int x;
    private int y;

    public CenterOffset(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
