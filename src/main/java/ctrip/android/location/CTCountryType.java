/*
 * A plain enum without fields; callers compare the constants directly.
 */
package ctrip.android.location;

/**
 * Whether a coordinate lies in mainland China, overseas, or is not known.
 */
public enum CTCountryType {
    UNKNOWN,
    Domestic,
    OVERSEA
}
