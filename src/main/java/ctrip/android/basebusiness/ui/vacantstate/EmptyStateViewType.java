/*
 * Maps attribute integers to states by declaration order and gives the two log strings for a
 * state, both built from the constant's name. Inserting a constant shifts the integer of every
 * constant after it.
 */
package ctrip.android.basebusiness.ui.vacantstate;

/**
 * What an empty-state view says: the vertical (large picture) forms first, then the horizontal
 * (one line) forms. The order is the emptyStateViewType attribute value.
 */
public enum EmptyStateViewType {
    NO_RESULT, NO_NETWORK, ERROR, NO_ORDER, NO_NEWS, NO_RESULT_HORIZONTAL, NO_NETWORK_HORIZONTAL, ERROR_HORIZONTAL;

    /**
     * Out-of-range values fall back to NO_RESULT: 6 gives NO_NETWORK_HORIZONTAL, while 8 or -1
     * gives NO_RESULT.
     */
    public static EmptyStateViewType fromOrdinal(int ordinal) {
        EmptyStateViewType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NO_RESULT;
    }

    /** "horizontal" or "vertical", for the analytics log. */
    public static String getUBTLogLayoutType(EmptyStateViewType type) {
        // A null type is logged as vertical.
        return type != null && type.name().endsWith("_HORIZONTAL") ? "horizontal" : "vertical";
    }

    /** The kind of state without its layout, such as "no_network", for the analytics log. */
    public static String getUBTLogType(EmptyStateViewType type) {
        // ERROR_HORIZONTAL gives error, and a null type gives an empty string.
        return type == null ? "" : type.name().replace("_HORIZONTAL", "").toLowerCase();
    }
}
