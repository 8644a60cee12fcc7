/*
 * Gives a wheel its row count, each row by index, and the reverse lookup from row to index.
 */
package ctrip.android.basebusiness.ui.wheel;

/**
 * The rows of one wheel.
 */
public interface WheelAdapter {

    int getItemsCount();

    Object getItem(int index);

    int indexOf(Object o);
}
