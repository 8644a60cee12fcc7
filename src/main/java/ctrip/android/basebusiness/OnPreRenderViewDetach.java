/*
 * Single callback with no arguments and no return value.
 */
package ctrip.android.basebusiness;

/**
 * A view kept in an activity's pre-render group; told when that activity is destroyed.
 */
public interface OnPreRenderViewDetach {
    void onPreRenderViewDetach();
}
