/*
 * Each datum carries a name and a number that getName and getValue return; GCJ02, for example,
 * gives "GCJ02" and 2.
 */
package ctrip.android.location;

/**
 * Datum of a located coordinate.
 */
public enum CTCoordinateType {
    UNKNOWN("UNKNOWN", 0),
    WGS84("WGS84", 1),
    GCJ02("GCJ02", 2);

    private final String name;
    private final int value;

    CTCoordinateType(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
