/*
 * Watches selection-marker moves in an Editable and pushes any selection edge that lands inside an
 * AtSpan out to the nearer edge of that span. A second matching move of the end marker within 300
 * ms selects the whole mention, with mClickCount and the delayed reset runnable tracking that
 * window.
 */
package ctrip.base.ui.emoticonkeyboard.input.at;

import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;

import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * @功能描述：监控选择
 */
public class SelectionSpanWatcher implements SpanWatcher {
    private int selStart = 0;
    private int selEnd = 0;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mClickCount = 0;
        }
    };
    private int mClickCount;

    @Override
    public void onSpanAdded(Spannable s, Object what, int st, int en) {
    }

    @Override
    public void onSpanChanged(Spannable s, Object what, int ost, int oen, int st, int en) {
        // Only the two selection markers are handled, and only when their position differs from
        // the last one seen.
        if (what == Selection.SELECTION_START) {
            if (this.selStart == st) {
                return;
            } else {
                this.selStart = st;
            }
        } else {
            if (what != Selection.SELECTION_END) {
                return;
            }
            if (this.selEnd == st) {
                return;
            } else {
                this.selEnd = st;
            }
        }
        if (ost == st && oen == en) {
            return;
        }
        final Spannable spannable = s;
        AtSpan[] spans = spannable.getSpans(st, en, AtSpan.class);
        if (spans == null || spans.length == 0) {
            return;
        }
        int spanStart = spannable.getSpanStart(spans[0]);
        int spanEnd = spannable.getSpanEnd(spans[0]);
        // Nearer edge wins and ties go to the end: for a span at 0..5, a caret at 2 goes to 0 and
        // a caret at 4 goes to 5.
        int targetPoint = Math.abs(st - spanEnd) > Math.abs(st - spanStart) ? spanStart : spanEnd;
        if (what == Selection.SELECTION_START) {
            Selection.setSelection(spannable, targetPoint, Selection.getSelectionEnd(spannable));
            return;
        }
        // The end marker already sits on the target edge: the first such event snaps and opens a
        // 300 ms window, a second one inside it selects the whole mention.
        if (st == Selection.getSelectionStart(spannable) && en == targetPoint) {
            if (this.mClickCount < 1) {
                this.mClickCount++;
                ThreadUtils.postDelayed(this.mRunnable, 300L);//超时后重置点击次数
                Selection.setSelection(spannable, Selection.getSelectionStart(spannable), targetPoint);
                return;
            } else {
                ThreadUtils.removeCallback(this.mRunnable);
                this.mClickCount = 0;
                Selection.setSelection(spannable, spanStart, spanEnd);
                return;
            }
        }
        Selection.setSelection(spannable, Selection.getSelectionStart(spannable), targetPoint);
    }

    @Override
    public void onSpanRemoved(Spannable s, Object what, int st, int en) {
    }
}
