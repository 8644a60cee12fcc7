/*
 * Detects a short tap on a localized text view and opens a translation dialog for that view's
 * text.
 */
package com.ctrip.ibu.localization.shark.sharkeditor;

import android.view.MotionEvent;
import android.widget.TextView;

import com.ctrip.ibu.localization.shark.util.I18nViewUtil;
import com.ctrip.ibu.localization.shark.widget.II18nView;

public class I18nEditEventProxy {

    /**
     * Saved on ACTION_DOWN and compared on the following ACTION_UP.
     */
    private long downTime;
    private float downX;
    private float downY;

    public boolean onTouchEvent(II18nView i18nView, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                final long upTime = System.currentTimeMillis();
                final float endDistanceX = motionEvent.getX() - downX;
                final float endDistanceY = motionEvent.getY() - downY;
                // A tap means under 300 ms and under 20 px on each axis. For example, down at
                // (100,100) and up at (110,95) after 200 ms opens the dialog.
                if (upTime - downTime < 300 && Math.abs(endDistanceX) < 20 && Math.abs(endDistanceY) < 20) {
                    // The view is cast to TextView, so it must be one.
                    I18nViewUtil.getInstance().showTranslateDialog(i18nView.getI18nContext(), (TextView) i18nView, i18nView.getI18nText());
                    // Returns false only after the dialog opens, and true for all other events and
                    // slower or longer gestures.
                    return false;
                }
            }
        }
        return true;
    }

}
