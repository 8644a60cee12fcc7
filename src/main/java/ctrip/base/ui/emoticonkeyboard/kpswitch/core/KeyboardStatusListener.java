package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;

/**
 * Watches the layouts of a window's content to tell when the soft keyboard shows or hides and how
 * tall it is, and reports both to its handler. A resizing window shows the keyboard by shrinking
 * its content; a full-screen one by a smaller visible frame.
 */
class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final BaseKPSwitchHandler handler;
    private final Window window;
    private final ViewGroup contentView;
    private final boolean isFullScreen;
    private final Rect frame = new Rect();
    private int maxOverlayLayoutHeight;

    KeyboardStatusListener(BaseKPSwitchHandler handler, Window window, ViewGroup contentView, boolean isFullScreen) {
        this.handler = handler;
        this.window = window;
        this.contentView = contentView;
        this.isFullScreen = isFullScreen;
    }

    /** The tallest the content has been laid out, which is its height with no keyboard. */
    int getMaxOverlayLayoutHeight() {
        return maxOverlayLayoutHeight;
    }

    @Override
    public void onGlobalLayout() {
        if (contentView == null) {
            return;
        }
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        int screenHeight = window.getDecorView().getRootView().getHeight();
        int visibleHeight = frame.bottom;
        int layoutHeight = contentView.getHeight();
        if (layoutHeight > maxOverlayLayoutHeight) {
            maxOverlayLayoutHeight = layoutHeight;
        }
        int keyboardHeight;
        if (isFullScreen) {
            keyboardHeight = screenHeight - visibleHeight;
        } else {
            keyboardHeight = maxOverlayLayoutHeight - layoutHeight;
        }
        // A difference below 60dp is a navigation or status bar, not a keyboard.
        boolean shown = keyboardHeight > EmoticonKeyboardUtils.dp2px(contentView.getContext(), 60);
        if (shown && KPSwitchConfig.saveKeyboardHeight(keyboardHeight)) {
            handler.onKeyboardHeightChanged(keyboardHeight);
        }
        handler.setSoftInputShown(shown);
    }
}
