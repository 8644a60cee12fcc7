/*
 * Each of the two buttons is turned on with its click listener and turned off without one.
 */
package ctrip.android.map;

import android.view.View;

/** The review and change buttons of the map tool bar. */
public interface IToolbarBtnController {
    void enableReviewBtn(View.OnClickListener clickListener);

    void disableReviewBtn();

    void enableChangeBtn(View.OnClickListener clickListener);

    void disableChangeBtn();
}
