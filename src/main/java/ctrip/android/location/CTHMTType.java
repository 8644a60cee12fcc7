/*
 * getName returns the same text as the constant's name; MACAU, for example, gives "MACAU".
 */
package ctrip.android.location;

/**
 * Whether a coordinate lies in Hong Kong, Macau or Taiwan.
 */
public enum CTHMTType {
    NONE("NONE"),
    HONGKONG("HONGKONG"),
    MACAU("MACAU"),
    TAIWAN("TAIWAN");

    private final String name;

    CTHMTType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
