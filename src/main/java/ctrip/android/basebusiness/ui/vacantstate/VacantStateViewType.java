/*
 * Uses the same ordinal mapping as EmptyStateViewType over five states; an integer outside 0 to 4,
 * such as 5, gives NO_RESULT.
 */
package ctrip.android.basebusiness.ui.vacantstate;

/**
 * What a vacant-state view says, in the order of its vacantViewType attribute.
 */
public enum VacantStateViewType {
    NO_RESULT, NO_NETWORK, ERROR, NO_RESULT_HORIZONTAL, ERROR_HORIZONTAL;

    public static VacantStateViewType fromOrdinal(int ordinal) {
        VacantStateViewType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NO_RESULT;
    }
}
