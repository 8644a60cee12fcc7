/*
 * Captures the new and previous bounds that a view layout-change callback reports and derives
 * position and size from them. Equality and hashing cover all eight coordinates, so two reports
 * with identical bounds compare equal.
 */
package ctrip.android.reactnative.tools;

import android.view.View;

import java.util.Objects;

/**
 * 用于存储 onLayout 信息的工具类
 */
public class LayoutChangeHelper {

    /**
     * Holds the eight edge coordinates in the order the layout-change callback reports them.
     */
    public static class LayoutChangeItem {

        int left;
        int top;
        int right;
        int bottom;

        int oldLeft;
        int oldTop;
        int oldRight;
        int oldBottom;

        public LayoutChangeItem(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.oldLeft = oldLeft;
            this.oldTop = oldTop;
            this.oldRight = oldRight;
            this.oldBottom = oldBottom;
        }

        /**
         * Size is right minus left; for example, left 10 and right 110 give width 100. The old
         * getters apply the same rule to the previous bounds.
         */
        public int getWidth() {
            return right - left;
        }

        public int getHeight() {
            return bottom - top;
        }

        public int getX() {
            return left;
        }

        public int getY() {
            return top;
        }

        public int getOldWidth() {
            return oldRight - oldLeft;
        }

        public int getOldHeight() {
            return oldBottom - oldTop;
        }

        public int getOldX() {
            return oldLeft;
        }

        public int getOldY() {
            return oldTop;
        }

        @Override
        public boolean equals(Object o) {
            // Compares all eight coordinates, so an item that moved but kept the same size is
            // still unequal.
            if (this == o) return true;
            if (!(o instanceof LayoutChangeItem)) return false;
            LayoutChangeItem that = (LayoutChangeItem) o;
            return left == that.left &&
                    top == that.top &&
                    right == that.right &&
                    bottom == that.bottom &&
                    oldLeft == that.oldLeft &&
                    oldTop == that.oldTop &&
                    oldRight == that.oldRight &&
                    oldBottom == that.oldBottom;
        }

        @Override
        public int hashCode() {
            // Hashes the same eight fields that equals compares, so equal items produce equal hash
            // codes.
            return Objects.hash(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        }
    }

    /**
     * The view argument is not used; only the coordinates are copied into a new item.
     */
    public static LayoutChangeItem onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        return new LayoutChangeItem(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
